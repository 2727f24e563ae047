/*
 * Builds the text-search clauses for a query and puts them into the caller's multimap, keyed by
 * BooleanClause.Occur. Field names come from the given specs, picking the case-sensitive or plain
 * name according to params. A SearchQueryParser over those fields parses the query text. The
 * params object is read and also rewritten: its search fields and query text are set as side
 * effects.
 */
package com.lorlator.core.index;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractLuceneSearch;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.appl.search.SearchQueryParser;
import com.lorlator.core.index.analysis.CjkAnalyzer;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.QueryTermClause;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.BooleanClause;

public class FieldQueryBuilder
{
  public static void addQueryClauses(BaseSearchParams params, FieldSpec[] specs, Multimap<BooleanClause.Occur, QueryClause> queryList)
  {
    String[] fields = collectFieldNames(params, specs);
    addFieldQueryClauses(params, fields, queryList);
  }
  
  public static void addFieldQueryClauses(BaseSearchParams params, String[] fields, Multimap<BooleanClause.Occur, QueryClause> queryList)
  {
    // The fields are stored on params even when no clause is added afterwards.
    params.setSearchFields(fields);
    int c = BaseIndexer.flowFlag();
    
    SearchQueryParser queryParser = new SearchQueryParser(new CjkAnalyzer(true), fields);
    // For case-sensitive searches, expanded terms such as wildcards and prefixes are not
    // lowercased, so they match the case-sensitive fields.
    queryParser.setLowercaseExpandedTerms(!params.isCaseSensitive());
    
    int b = c;
    // Null or blank text becomes "*"; for example "   " strips to null and defaults to "*".
    String text = StringUtils.defaultString(StringUtils.stripToNull(params.getQueryText()), "*");
    // an empty query matches everything and adds no clauses
    if ("*".equals(text))
    {
      params.setQueryText(text);
      // When the flag is zero the method returns here; otherwise "*" still goes on to the clauses
      // below.
      if (b == 0) {
        return;
      }
    }
    // The raw text becomes an optional SHOULD clause before normalizing; the normalized text
    // becomes a required MUST clause, and params ends up holding that normalized form.
    queryList.put(BooleanClause.Occur.SHOULD, new QueryTermClause(queryParser, text));
    
    text = AbstractLuceneSearch.normalizeQuery(text);
    params.setQueryText(text);
    
    queryList.put(BooleanClause.Occur.MUST, new QueryTermClause(queryParser, text));
  }
  
  private static String[] collectFieldNames(BaseSearchParams params, FieldSpec[] specs)
  {
    // The set drops duplicates, so two specs with the same name give one entry; the array order
    // follows the HashSet, not the specs.
    Set<String> names = Sets.newHashSet();
    int i = BaseIndexer.loopFlag();
    FieldSpec[] arrayOfFieldSpec;
    int j = (arrayOfFieldSpec = specs).length;
    
    for (int k = 0; k < j; k++)
    {
      FieldSpec spec = arrayOfFieldSpec[k];
      names.add(params.isCaseSensitive() ? spec.caseSensitiveFieldName() : spec.fieldName());
      // The loop goes on to the next spec only while the loopFlag value is nonzero.
      if (i == 0) {
        break;
      }
    }
    return (String[])names.toArray(new String[names.size()]);
  }
}
