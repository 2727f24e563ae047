/*
 * Builds the text-query clauses of a search. Field names come from descriptors, are set on the
 * search, and feed a multi-field parser. Non-blank text adds a SHOULD clause on the raw text and a
 * MUST clause on its escaped form to the caller's multimap. The search keeps the escaped text.
 */
package com.lorlator.core.index;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.FieldList;
import com.lorlator.core.index.a.TextAnalyzer;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.core.index.query.clause.TermQueryClause;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;

/**
 * Abstraction of the {@link Query} object creation.
 * 
 */
public class QueryClauseBuilder {

    /**
     * Names are resolved first, so both entry points share one clause path.
     */
    public static void addClauses(AbstractSearch search, FieldDescriptor[] fieldList, Multimap<Occur, QueryClause> clauses) {
        String[] fieldNames = fieldNames(search, fieldList);
        addFieldClauses(search, fieldNames, clauses);
    }

    public static void addFieldClauses(AbstractSearch search, String[] fieldNames, Multimap<Occur, QueryClause> clauses) {
        search.setFields(fieldNames);

        MultiFieldQueryParser parser = new FieldList(new TextAnalyzer(true), fieldNames);
        // Expanded terms are lowercased only when the search's cache is off.
        parser.setLowercaseExpandedTerms(!search.isCacheEnabled());

        // The text is read from getSortField(). stripToNull turns "" or "  " into null, which
        // defaultString maps to "*", while "  red " becomes "red".
        String queryText = StringUtils.defaultString(StringUtils.stripToNull(search.getSortField()), "*");
        // blank query text falls back to the match-all wildcard and adds no clauses
        if ("*".equals(queryText)) {
            search.setQueryText(queryText);
            return;
        }

        TermQueryClause soft = new TermQueryClause(parser, queryText);
        clauses.put(Occur.SHOULD, soft);

        // Only the MUST clause and the stored query text use the escaped form.
        String escaped = AbstractSearcher2.escape(queryText);

        search.setQueryText(escaped);
        TermQueryClause hard = new TermQueryClause(parser, escaped);
        clauses.put(Occur.MUST, hard);
    }

    private static String[] fieldNames(AbstractSearch search, FieldDescriptor[] fieldList) {
        Set<String> fieldSet = Sets.newHashSet();
        String state = IndexState.current();

        for (FieldDescriptor field : fieldList) {
            // With the cache on, the alternate name is used. The HashSet drops repeats and gives
            // no fixed order.
            fieldSet.add(search.isCacheEnabled() ? field.getAlternateFieldName() : field.getFieldName());
            // without an index state only the first field is taken
            if (state == null) {
                break;
            }
        }

        return fieldSet.toArray(new String[fieldSet.size()]);
    }

}
