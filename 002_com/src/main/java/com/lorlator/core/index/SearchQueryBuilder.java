/*
 * Turns a SearchRequest's free-text query into Lucene query clauses over a chosen set of fields.
 * addQueryClauses first picks the case-sensitive or plain name of each indexable field.
 * addFieldQueryClauses then writes those names back onto the request and parses the query with an
 * n-gram analyzer. It puts a SHOULD clause for the raw text and a MUST clause for the escaped text
 * into the caller's multimap. The request is changed along the way: both its fields and its query
 * are overwritten.
 */
package com.lorlator.core.index;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.QueryEscaper;
import com.lorlator.appl.search.HighlightQuery;
import com.lorlator.appl.search.SearchRequest;
import com.lorlator.core.index.ngram.NgramAnalyzer;
import com.lorlator.core.index.ordinal.query.IndexedField;
import com.lorlator.core.index.ordinal.query.ParsedQueryClause;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;

public class SearchQueryBuilder {
    
    public static void addQueryClauses(SearchRequest searchRequest,
                                       IndexableField2<?>[] fields,
                                       Multimap<Occur, IndexedField> queryClauses) {
        String[] fieldNames = collectFieldNames(searchRequest, fields);
        addFieldQueryClauses(searchRequest, fieldNames, queryClauses);
    }
    
    /**Cleanses a user query for Lucene parsing and adds MUST and SHOULD query clauses to the given multimap using the given field names. */
    public static void addFieldQueryClauses(SearchRequest searchRequest,
                                            String[] fields,
                                            Multimap<Occur, IndexedField> queryClauses) {
        searchRequest.setFields(fields);
        MultiFieldQueryParser q = new HighlightQuery(new NgramAnalyzer(true), fields);
        // For case-sensitive requests, wildcard and prefix terms are not lowercased, so they keep
        // the casing the user typed.
        q.setLowercaseExpandedTerms(! searchRequest.isCaseSensitive());
        // A null, empty or whitespace-only query becomes "*". For example, "  " strips to null and
        // defaults to "*", which is stored on the request and adds no clauses.
        String query = StringUtils.defaultString(StringUtils.stripToNull(searchRequest.getQuery()), "*");
        if ("*".equals(query)) {
            searchRequest.setQuery(query);
            return;
        }
        // The unescaped text goes in as an optional clause first. Only after that is the query
        // escaped, stored back on the request and added as the required clause.
        queryClauses.put(BooleanClause.Occur.SHOULD, new ParsedQueryClause(q, query));
        query = QueryEscaper.escape(query);
        searchRequest.setQuery(query);
        queryClauses.put(BooleanClause.Occur.MUST, new ParsedQueryClause(q, query));
    }
    
    private static String[] collectFieldNames(SearchRequest searchRequest, IndexableField2<?>[] fields) {
        // A HashSet keeps two fields that share a name as one entry, and the resulting array order
        // is unspecified.
        Set<String> fieldNameSet = Sets.newHashSet();
        for (IndexableField2<?> field : fields)
            fieldNameSet.add(searchRequest.isCaseSensitive() ? field.getCaseSensitiveFieldName() : field.getFieldName());
        return fieldNameSet.toArray(new String[fieldNameSet.size()]);
    }
}
