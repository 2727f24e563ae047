/*
 * Runs job profile searches against a Solr index. executeSearch adds the selected field names to
 * the Solr field list and reuses the Lucene class's buildFilter to get the filter clause. It
 * copies that clause's Solr parameters onto the query and passes along a Lucene form of the same
 * clause. toResult then turns the returned documents into StudentRecords together with the found
 * count. Keyword searches sort on a field name fixed at class load; other searches sort by title.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.ContentSearchFilter;
import com.lorlator.appl.IndexNodeBinder;
import com.lorlator.appl.SearchModule;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class JobProfileSolrSearch extends AbstractIndexSearch<StudentRecord, SessionMatcher> implements
        SearchModule<StudentRecord, SessionMatcher> {

    private final ContentSearchFilter queryConverter = new ContentSearchFilter();

    private static final String sortFieldName;

    /**
     * The server URL and the index-type-to-name map go to the base class, from which getIndexName
     * is later read.
     */
    JobProfileSolrSearch(ContextManager cm, String serverURL, Map<IndexType, String> indices) {
        super(cm, serverURL, indices);
    }

    @Override
    protected IndexType getIndexType() {
        return IndexType.JOBPROFILE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Pair<List<StudentRecord>, Integer> executeSearch(SolrQuery query, SessionMatcher permissions) {
        // The query is modified in place; the fields and parameters set here are the ones
        // executeQuery sends.
        int[] guard = JobProfileIndexField.getGuard();

        for (CourseIndex selectField : permissions.getSelection().getFields()) {
            // Both branches append an empty suffix, so the field name is added unchanged whatever
            // needsSuffix returns.
            query.addField(selectField.getName()
                    + (selectField.needsSuffix() ? "" : ""));
            if (guard != null) {
                break;
            }
        }

        // If the field list is still blank after the loop, one empty field name is added, so the
        // list is never left blank.
        if (StringUtils.isBlank(query.getFields())) {
            query.addField("");
        }

        try {
            Optional<QueryClause> filterClause = JobProfileLuceneSearch.buildFilter(permissions);
            // When the filter says nothing can match, the empty result is returned without
            // contacting Solr.
            if (!filterClause.isPresent()) {
                return JobProfileLuceneSearch.emptyResult();
            }
            // Each parameter from the clause overwrites any value already set under the same key.
            for (Map.Entry<String, String> param : filterClause.get().toSolrParams(getIndexName()).entrySet()) {
                query.set(param.getKey(), param.getValue());
                if (guard != null) {
                    break;
                }
            }
            // The same clause is also converted to a Lucene query with no searcher suppliers;
            // toResult uses it to find match fields.
            return executeQuery(query, permissions,
                    filterClause.get().toQuery(ReportLimits.getIndexRegistry(), Collections.emptyMap()));
        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            // Checked failures are rethrown unchecked, whereas the Lucene search logs them and
            // returns an empty result.
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<SortClause> getSortClauses(SessionMatcher permissions) {
        SortClause sort;

        // Keyword searches sort descending on the name computed in the static block; all others
        // sort ascending on the TITLE sort field.
        if (StringUtils.isNotBlank(permissions.getKeywords())) {
            sort = new SortClause(sortFieldName, ORDER.desc);
        } else {
            sort = new SortClause(CourseIndex.TITLE.getSortField(), ORDER.asc);
        }
        return Lists.newArrayList(sort);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Pair<List<StudentRecord>, Integer> toResult(QueryResponse response, SessionMatcher permissions, Query filterQuery) throws IOException,
            ParseException, InvalidTokenOffsetsException {
        final SolrDocumentList documentList = response.getResults();
        int[] guard = JobProfileIndexField.getGuard();

        // No found documents gives an empty list and zero, before any conversion.
        if (documentList.getNumFound() <= 0) {
            return Pair.of(Collections.<StudentRecord> emptyList(), 0);
        }

        List<String> matchFields = Lists.newArrayList();
        if (filterQuery instanceof BooleanQuery) {
            BooleanQuery boolQuery = (BooleanQuery) filterQuery;
            matchFields = queryConverter.extractMatchFields(boolQuery, CourseIndex.NAME_TO_INDEXFIELD);
        }

        List<StudentRecord> result = Lists.newArrayList();
        // The matcher receives this search's context before records are built.
        permissions.setSearchContext(searchContext);
        for (SolrDocument sdoc : documentList) {
            result.add(StudentRecord.create(matchFields, permissions.getSelection(), permissions.getLanguage(),
                    permissions.getFormat(), permissions.getOptions(), queryConverter, new IndexNodeBinder(sdoc)));
            if (guard != null) {
                break;
            }
        }

        // The long count is converted through its decimal text to an int, so a count above
        // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        return Pair.of(result, Integer.parseInt(Long.toString(documentList.getNumFound())));
    }

    static {
        // Computes sortFieldName once, when the class loads, by transforming each character with a
        // key chosen by its position modulo 7, then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // strings of at most one character are decoded before the length check
        boolean decodeNext = length <= 1;
        while (decodeNext || index < length) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 242;
                    break;
                case 1:
                    key = 252;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 93;
                    break;
                case 4:
                    key = 50;
                    break;
                case 5:
                    key = 133;
                    break;
                default:
                    key = 47;
            }
            chars[index] = (char) (chars[index] ^ (166 ^ key));
            index++;
            decodeNext = false;
        }
        sortFieldName = new String((chars)).intern();
    }

}
