/*
 * Runs job profile searches against the local Lucene index. searchItems takes a searcher from the
 * taxonomy manager. buildQuery gathers filter clauses from every job profile field, every
 * CIndexField and the request's sort clauses into one composite clause, which is turned into a
 * Lucene query and executed. collectItems then builds one CIndexResult per hit, loading only the
 * stored fields the search mode needs. The Solr searcher also calls the static buildQuery and
 * emptyResult methods.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.ComponentResultPopulator;
import com.lorlator.appl.FieldHit;
import com.lorlator.appl.ResultFilterC;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.MatchAllClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortField.Type;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class JobProfileLuceneSearcher extends AbstractSearcher2 implements SearchProvider {
    private final ContextManager context;
    private final ResultFilterC resultBuilder = new ResultFilterC();
    /**
     * Set once by the static block below. buildQuery later writes it into the shared locale.
     */
    private static final String defaultLocale;

    // decodes the locale value at class load
    static {
        // Fills defaultLocale when the class loads. It rewrites the characters of a literal in
        // place, one position per pass, by xoring each with the key and a salt that depends on the
        // position, and then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 126;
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
                            salt = 81;
                            break;
                        case 1:
                            salt = 210;
                            break;
                        case 2:
                            salt = 228;
                            break;
                        case 3:
                            salt = 150;
                            break;
                        case 4:
                            salt = 244;
                            break;
                        case 5:
                            salt = 174;
                            break;
                        default:
                            salt = 190;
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
            // Once the index reaches the length, every character has been rewritten, the buffer
            // becomes the final value and the loop ends.
            if (remaining <= index) {
                String decoded = new String(buffer).intern();
                int limitCopy = limit;
                defaultLocale = decoded;
                break;
            }
            state = 0;
        }
    }

    JobProfileLuceneSearcher(ContextManager appContext) {
        // The searcher is bound to the job profile index connection when it is constructed.
        super(appContext.getIndexManager().getConnection(IndexType.JOBPROFILE));
        this.context = appContext;
    }

    private TopDocs searchTopDocs(JobProfileSearchRequest request, IndexSearcher searcher) throws ParseException, IOException {
        // buildQuery returns empty for a failed-over request. In that case no query runs, and the
        // null return tells searchItems there are no hits.
        Optional localOptional = buildQuery(request).map((queryClause) -> {
            return this.buildLuceneQuery(searcher, queryClause);
        });
        return !localOptional.isPresent() ? null : this.executeQuery((Query)localOptional.get(), request, searcher);
    }

    @Override
    protected Sort buildSort(AbstractSearch request) {
        // A non-blank sort field selects relevance order. Otherwise results are sorted ascending
        // by the title sort field.
        return StringUtils.isNotBlank(request.getSortField()) ? Sort.RELEVANCE : new Sort(new SortField(CIndexField.TITLE.getSortFieldName(), Type.STRING, false));
    }

    public static Optional<QueryClause> buildQuery(JobProfileSearchRequest request) throws ParseException, IOException {
        // Clauses are grouped by Occur, and several clauses with the same Occur can coexist.
        Multimap<Occur, QueryClause> filterFields = ArrayListMultimap.create();
        String locale = JobProfileIndexField.getLocale();
        JobProfileIndexFields[] jobProfileFields = JobProfileIndexFields.values();
        int count = jobProfileFields.length;

        int index;
        for(index = 0; index < count; ++index) {
            JobProfileIndexFields jndexField = jobProfileFields[index];
            // These field loops must run before the sort-clause loop, because addFilters can
            // append pairs to the request's sort clauses, as CatalogIdIndexField does.
            jndexField.addFilters(request, filterFields);
            if (locale == null) {
            	break;
            }
        }

        CIndexField[] indexFields = CIndexField.values();
        count = indexFields.length;

        for(index = 0; index < count; ++index) {
            CIndexField clindexField = indexFields[index];
            clindexField.addFilters(request, filterFields);
            if (locale == null) {
            	break;
            }
        }

        // Each pair's field receives the filter map and its stored value through addClause.
        Iterator clauseIterator = request.getSortClauses().iterator();

        while(clauseIterator.hasNext()) {
            Pair<CIndexField, Object> pair = (Pair)clauseIterator.next();
            ((CIndexField)pair.first).addClause(filterFields, pair.second);
            if (locale == null) {
            	break;
            }
        }

        // A failed-over request yields no clause at all, so callers return an empty result.
        if (request.isFailedOver()) {
            return Optional.empty();
        } else if (filterFields.isEmpty()) {
            // With no filters, the query matches every document.
            return Optional.of(new MatchAllClause());
        } else {
            CompositeClause compositeClause = new CompositeClause();
            Iterator entryIterator = filterFields.entries().iterator();

            while(entryIterator.hasNext()) {
                Entry<Occur, QueryClause> entry = (Entry)entryIterator.next();
                compositeClause.addClause((QueryClause)entry.getValue(), (Occur)entry.getKey());
                if (locale == null) {
                	break;
                }
            }

            Optional<QueryClause> optionalQueryClause = Optional.of(compositeClause);
            // When a view context is current, the shared static locale is replaced with
            // defaultLocale. The change affects every later search in the process, not just this
            // one.
            if (ViewContext.getCurrent() != null) {
                JobProfileIndexField.setLocale(defaultLocale);
            }

            return optionalQueryClause;
        }
    }

    /**
     * Returns zero hits and an empty, immutable list.
     */
    public static Pair<List<CIndexResult>, Integer> emptyResult() {
        return Pair.of(Collections.emptyList(), 0);
    }

    public Pair<List<CIndexResult>, Integer> searchItems(JobProfileSearchRequest request) {
        // createAll passes null filter values, but its unrestricted flag short-circuits this
        // check, so isEmpty is never called on null. A filtered request with no values returns
        // nothing.
        if (request.isUnrestricted() || !request.getFilterValues().isEmpty()) {
            SearcherAndTaxonomy searcherAndTaxonomy = null;

            try {
                searcherAndTaxonomy = (SearcherAndTaxonomy)this.taxonomyManager.acquire();
                IndexSearcher searcher = searcherAndTaxonomy.searcher;
                TopDocs docs = this.searchTopDocs(request, searcher);
                return docs == null ? emptyResult() : this.collectItems(searcher, docs, request, request.getQuery());
            } catch (Exception e) {
                BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
            } finally {
                // The finally block releases the searcher whenever acquire succeeded, including
                // after a failure.
                if (searcherAndTaxonomy != null) {
                    try {
                        this.taxonomyManager.release(searcherAndTaxonomy);
                    } catch (IOException e) {
                        BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
                    }
                }

            }

            return emptyResult();
        } else {
            return emptyResult();
        }
    }

    private Pair<List<CIndexResult>, Integer> collectItems(IndexSearcher searcher, TopDocs docs, JobProfileSearchRequest request, Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
        String locale = JobProfileIndexField.getLocale();
        if (docs.totalHits <= 0) {
            return emptyResult();
        } else {
            List<FieldHit<CIndexField>> fields = Lists.newArrayList();
            // Field hits are only taken from boolean queries; any other query type leaves the list
            // empty.
            if (query instanceof BooleanQuery) {
                fields = this.resultBuilder.collectFieldClauses((BooleanQuery)query, CIndexField.NAME_TO_INDEXFIELD);
            }

            Set<String> fieldNames = this.collectFieldNames(request.getMode());
            List<CIndexResult> result = Lists.newArrayList();
            // The request receives the inherited fieldNames. The local set only limits which
            // stored fields each document load reads.
            request.setFieldNames(this.fieldNames);

            for(int i = 0; i < docs.scoreDocs.length; ++i) {
                // Each hit loads only the stored fields the mode needs.
                Document document = searcher.doc(docs.scoreDocs[i].doc, fieldNames);
                // Every result receives the same mode, paging values and user from the request.
                CIndexResult jobResult = CIndexResult.create(fields, request.getMode(), request.getLimit(), request.getStart(), request.getUser(), this.resultBuilder, new ComponentResultPopulator(document));
                result.add(jobResult);
                if (locale == null) {
                	break;
                }
            }

            // The count is the total hit count, which can be larger than the number of results
            // built from scoreDocs.
            return Pair.of(result, docs.totalHits);
        }
    }

    /**
     * Collects the union of the field names of the mode's index fields. The set drops names that
     * two fields share.
     */
    private Set<String> collectFieldNames(SearchMode mode) {
        Set<String> fieldNames = Sets.newHashSet();
        String locale = JobProfileIndexField.getLocale();
        Iterator fieldIterator = mode.getIndexFields().iterator();

        while(fieldIterator.hasNext()) {
            CIndexField field = (CIndexField)fieldIterator.next();
            fieldNames.addAll(field.getFieldNames());
            if (locale == null) {
            	break;
            }
        }

        return fieldNames;
    }

    @Override
    public Pair search(AbstractSearch searchRequest) {
        return this.searchItems((JobProfileSearchRequest)searchRequest);
    }

    private Query buildLuceneQuery(IndexSearcher searcher, QueryClause clause) {
        // A clause that needs a searcher for IndexType.COMPETENCY is given the job profile
        // searcher already used for this search.
        return clause.toQuery(this.context.getIndexManager(), ImmutableMap.of(IndexType.COMPETENCY, (Supplier<IndexSearcher>) () -> {
            return asSearcher(searcher);
        }));
    }

    private static IndexSearcher asSearcher(IndexSearcher searcher) {
        return searcher;
    }

}
