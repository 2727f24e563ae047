/*
 * Turns a search module's free-text query into Lucene criteria. It collects the field names to
 * search, sets them on the module and builds a parser over them. It then stores a SHOULD criterion
 * for the raw query and a MUST criterion for its learning form. The module is both input and
 * output: its query is replaced and its search fields are set along the way.
 */
package com.lorlator.core.index;

import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.stripToNull;
import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractLearningSearch;
import com.lorlator.appl.search.SearchModuleBase;
import com.lorlator.appl.search.SearchQueryParser;
import com.lorlator.core.index.analysis.IndexAnalyzer;
import com.lorlator.core.index.query.criterion.FieldCriterion;
import com.lorlator.core.index.query.criterion.ParsedCriterion;
import com.lorlator.view.ViewContext;

import java.util.Set;

import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;

/**
 * This class builds Lucene queries for search modules.
 *
 */
public class QueryBuilder {

    /**
     * Builds the query.
     *
     * @param moduleData
     *            part of the model representing the query filter.
     * @param fields
     *            the fields to search in.
     * @param criteria
     *            receives the criteria of the query.
     */
    public static void buildQuery(final SearchModuleBase moduleData, FieldDef[] fields,
            final Multimap<Occur, FieldCriterion> criteria) {
        // Field names are resolved first, so case sensitivity picks the names before the parser is
        // built over them.
        buildQueryForFields(moduleData, searchFields(moduleData, fields), criteria);
    }

    public static void buildQueryForFields(final SearchModuleBase moduleData, final String[] searchFields,
            final Multimap<Occur, FieldCriterion> criteria) {
        moduleData.setSearchFields(searchFields);
        final MultiFieldQueryParser queryParser = new SearchQueryParser(new IndexAnalyzer(true), searchFields);
        // With case-insensitive search, the classic parser lowercases the terms it expands itself,
        // such as wildcard, prefix, fuzzy and range terms.
        queryParser.setLowercaseExpandedTerms(!moduleData.isCaseSensitive());
        // A null, empty or whitespace-only query becomes "*"; for example "  " strips to null and
        // then defaults to "*".
        final String query = defaultString(stripToNull(moduleData.getQuery()), "*");
        // Match-all adds no criteria and only writes "*" back to the module.
        if ("*".equals(query)) {
            moduleData.setQuery(query);
            return;
        }
        // This criterion is built from the query before setQuery overwrites the module's copy.
        criteria.put(SHOULD, new ParsedCriterion(queryParser, query));
        final String learningQuery = AbstractLearningSearch.toLearningQuery(query);
        // After this the module holds the learning form, so calling this again on the same module
        // converts that form, not the user's text.
        moduleData.setQuery(learningQuery);
        criteria.put(MUST, new ParsedCriterion(queryParser, learningQuery));
    }

    private static String[] searchFields(final SearchModuleBase moduleData, FieldDef[] fields) {
        // A HashSet drops duplicate names, for example a field listed twice, and gives no order in
        // the returned array.
        final Set<String> collectedFields = Sets.newHashSet();
        ViewContext[] pages = TableUtils.getPages();

        for (FieldDef field : fields) {


            // Case-sensitive modules search each field's case-sensitive variant, otherwise its
            // plain name; an empty fields array yields an empty array.
            collectedFields.add(moduleData.isCaseSensitive() ? field.getCaseSensitiveName() : field.getName());
            // without pages only the first field is collected
            if (pages == null) {
                break;
            }
        }
        return collectedFields.toArray(new String[collectedFields.size()]);
    }
}
