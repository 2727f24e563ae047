/*
 * Runs job profile searches against a Solr server. search adds the mode's field names to the
 * SolrQuery and gets one clause from the Lucene searcher's static buildQuery. It turns that clause
 * into Solr parameters, executes the query and converts each returned document into a
 * CIndexResult. The same clause is also turned into a Lucene query, so field hits can be gathered
 * as in the Lucene searcher.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.ComponentResultPopulator;
import com.lorlator.appl.FieldHit;
import com.lorlator.appl.ResultFilterC;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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

public class JobProfileSolrSearcher extends AbstractSearcher<CIndexResult, JobProfileSearchRequest>
    implements SearchProvider<CIndexResult, JobProfileSearchRequest> {
    /**
     * Used only as the descending sort field when the request names a sort field.
     */
    private static final String sortFieldName;
    private final ResultFilterC resultBuilder =
        new ResultFilterC();

    // decodes the relevance sort field name at class load
    static {
        // Fills sortFieldName when the class loads. It rewrites the characters of a literal in
        // place, one position per pass, with the key and a salt that depends on the position, and
        // then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 68;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int mask = key;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int currentMask = mask;
                    char ch = source[position];
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 31;
                            break;
                        case 1:
                            salt = 238;
                            break;
                        case 2:
                            salt = 184;
                            break;
                        case 3:
                            salt = 203;
                            break;
                        case 4:
                            salt = 190;
                            break;
                        case 5:
                            salt = 53;
                            break;
                        default:
                            salt = 106;
                            break;
                    }
                    target[targetPosition] = (char) (ch ^ (currentMask ^ salt));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    mask = key;
                    source = buffer;
                    position = key;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] bufferCopy = buffer;
            int keyCopy = key;
            limit = remaining;
            // The loop ends once the index reaches the length, and the interned buffer becomes the
            // final value.
            if (remaining <= index) {
                String decoded = new String(buffer).intern();
                int limitCopy = limit;
                sortFieldName = decoded;
                break;
            }
            state = 0;
        }
    }

    JobProfileSolrSearcher(ContextManager appContext, String url, Map<IndexType, String> fieldMap) {
        super(appContext, url, fieldMap);
    }

    @Override
    protected IndexType getIndexType() {
        return IndexType.JOBPROFILE;
    }

    @Override
    public Pair<List<CIndexResult>, Integer> search(SolrQuery query, JobProfileSearchRequest request) {
        String locale = JobProfileIndexField.getLocale();
        Iterator fieldIterator = request.getMode().getIndexFields().iterator();

        while(fieldIterator.hasNext()) {
            CIndexField indexField = (CIndexField) fieldIterator.next();
            query.addField(indexField.getFieldName() + (indexField.isMultiValued() ? "" : ""));
            if (locale == null) {
            	break;
            }
        }

        // Adds a fallback field entry when the mode's fields produced none.
        if (StringUtils.isBlank(query.getFields())) {
            query.addField("");
        }

        try {
            Optional<QueryClause> optional = JobProfileLuceneSearcher.buildQuery(request);
            // A failed-over request returns an empty result without contacting Solr.
            if (!optional.isPresent()) {
                return JobProfileLuceneSearcher.emptyResult();
            }
            QueryClause queryClause = (QueryClause)optional.get();
            // The parameters are built with the field map given at construction. query.set
            // replaces any earlier value under the same key.
            Map<String, String> params = queryClause.toParams(this.getFieldMap());
            Iterator paramIterator = params.entrySet().iterator();

        
            while(paramIterator.hasNext()) {
                Entry<String, String> entry = (Entry)paramIterator.next();
                query.set((String)entry.getKey(), new String[]{(String)entry.getValue()});
                if (locale == null) {
                	break;
                }
            }

            QueryResponse queryResponse = this.executeQuery(query);
            // An empty searcher map is passed, so no other index is resolved here. The Lucene form
            // is only used to extract field hits in collectResults.
            Query query1 = queryClause.toQuery(this.context.getIndexManager(), Collections.emptyMap());
            return this.collectResults(queryResponse, request, query1);
        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            // Checked failures are wrapped, so callers see an unchecked exception. The Lucene
            // searcher instead logs them and returns an empty result.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected List<SortClause> buildSortClauses(JobProfileSearchRequest request) {
        SortClause sortClause;
        // A non-blank sort field sorts by the relevance field descending; otherwise results are
        // sorted by title ascending.
        if (StringUtils.isNotBlank(request.getSortField())) {
            sortClause = new SortClause(sortFieldName, ORDER.desc);
        } else {
            sortClause = new SortClause(CIndexField.TITLE.getSortFieldName(), ORDER.asc);
        }

        return Lists.newArrayList(new SortClause[]{sortClause});
    }

    private Pair<List<CIndexResult>, Integer> collectResults(QueryResponse queryResponse, JobProfileSearchRequest request, Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
        String locale = JobProfileIndexField.getLocale();
        SolrDocumentList solrDocumentList = queryResponse.getResults();
        // With no hits, the result is an empty immutable list and a count of zero.
        if (solrDocumentList.getNumFound() <= 0L) {
            return Pair.of(Collections.emptyList(), 0);
        } else {
            List<CIndexResult> result = Lists.newArrayList();
            List<FieldHit<CIndexField>> fields = Lists.newArrayList();
            if (query instanceof BooleanQuery) {
                fields = this.resultBuilder.collectFieldClauses((BooleanQuery)query, CIndexField.NAME_TO_INDEXFIELD);
            }

            // Records the inherited field names on the request, as the Lucene searcher does.
            request.setFieldNames(this.fieldNames);
            Iterator documentIterator = solrDocumentList.iterator();

            while(documentIterator.hasNext()) {
                SolrDocument solrDocument = (SolrDocument)documentIterator.next();
                // Every result receives the same mode, paging values and user from the request.
                CIndexResult indexResult = CIndexResult.create(fields, request.getMode(), request.getLimit(), request.getStart(), request.getUser(), this.resultBuilder, new ComponentResultPopulator(solrDocument));
                result.add(indexResult);
                if (locale == null) {
                	break;
                }
            }

            // The long hit count is converted through its decimal text. A count above
            // Integer.MAX_VALUE would throw NumberFormatException.
            return Pair.of(result, Integer.parseInt(Long.toString(solrDocumentList.getNumFound())));
        }
    }
}
