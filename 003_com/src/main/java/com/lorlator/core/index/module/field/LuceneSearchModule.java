/*
 * Runs learning-object searches directly against the local Lucene session index. buildQuery
 * collects query clauses from every ClauseBuilder, every IndexField and the criteria's explicit
 * field filters into one composite clause. The Solr module also reuses that method. executeSearch
 * acquires a searcher, runs the query with an optional facet collector, records the total count
 * and facet readers on the criteria, and loads only the selected stored fields into
 * LearningObjectRecords. The searcher is always released, whether the search succeeds or fails.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.ModuleBResultPopulator;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.MatchAllClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;

public class LuceneSearchModule extends AbstractSearcher2 implements SearchProvider
{
    private final ContextManager context;
    
    /**
     * Binds the parent searcher to the LO_SESSION index taken from the context's index manager.
     * The context is kept for building queries, sorts and field contexts later.
     */
    LuceneSearchModule(ContextManager context)
    {
        super(context.getIndexManager().getIndex(IndexType.LO_SESSION));
        this.context = context;
    }
    
    /**
     * Returns only the records. The total count is still written to the criteria by executeSearch.
     */
    public List<LearningObjectRecord> search(ModuleSearchCriteria criteria)
    {
        return executeSearch(criteria).first;
    }

    /**
     * A null result means the criteria asked for an empty result, so no query was run.
     * executeSearch turns this into an empty list with a count of 0.
     */
    private TopDocs searchTopDocs(ModuleSearchCriteria criteria, IndexSearcher is, FacetsCollector fc) throws ParseException, IOException {
        Optional<Query> q = buildQuery(criteria, context).map(qc -> toLuceneQuery(is, qc));
        TopDocs documents = null;
        if (!q.isPresent()) {
            return documents;
        }
        return runQuery(q.get(), criteria, is, fc);
    }

    /**
     * The sort comes from the criteria's sort pair. Its first element builds the sort fields from
     * the second element, the weights and whether a non-blank keyword is present. Passing criteria
     * of any other type throws ClassCastException.
     */
    @Override
    protected Sort createSort(AbstractSearch criteria) {
        ModuleSearchCriteria c = (ModuleSearchCriteria) criteria;
        return new Sort(c.getSortCriteria().first.toSortFields(context, c.getSortCriteria().second, c.getWeights(), StringUtils.isNotBlank(c.getKeyword())));
        
    }

    /**
     * Clauses are grouped by Lucene Occur in insertion order. The empty-result flag is checked
     * only after all builders have run. With no clauses at all, the query matches every document.
     * Otherwise each clause is added with its own Occur, so for example a MUST keyword clause plus
     * a FILTER field clause produce one boolean query that has both.
     */
    public static Optional<QueryClause> buildQuery(ModuleSearchCriteria criteria, ContextManager context) throws ParseException,
            IOException {

        Multimap<Occur, QueryClause> clauses = ArrayListMultimap.create();

        for (ClauseBuilder builder : ClauseBuilder.values()) {
            builder.buildClauses(criteria, clauses, context);
            
        }
        for (IndexField field : IndexField.values()) {
            field.addSearchClauses(criteria, clauses);
        }

        //field search
        for (Pair<IndexField, Object> entry : criteria.getFieldCriteria()) {
            // Each explicit field criterion adds its filter using a field context for the
            // LO_SESSION index, with the criterion's value as the operand.
            entry.first.addFilterField(clauses, createFieldContext(context,IndexType.LO_SESSION), entry.second);
        }

        if (criteria.isEmptyResult()) {
            return Optional.<QueryClause>empty();
        }

        if (clauses.isEmpty()) {
            return Optional.<QueryClause>of(new MatchAllClause());
        }

        CompositeClause and = new CompositeClause();

        for (Entry<Occur, QueryClause> entry : clauses.entries()) {
            and.add(entry.getValue(), entry.getKey());
        }

        return Optional.<QueryClause>of(and);
    }

   
   

    /**
     * Loads each hit with only the stored fields the selector asks for, plus their aliases, so
     * unselected fields are not read from the index. Records are appended in score-doc order,
     * which is the order of the sort or score.
     */
    private void collectDocuments(ModuleSearchCriteria criteria, List<LearningObjectRecord> resultList,
        IndexSearcher is, TopDocs docs) throws CorruptIndexException, IOException {
        if (docs == null) {
            return;
        }
        int len = docs.scoreDocs.length;
        // Pre-sizing only applies when the list is an ArrayList. Any other List grows normally.
        if (resultList instanceof ArrayList) {
            ((ArrayList) resultList).ensureCapacity(len);
        }

        Set<String> fields = collectFieldNames(criteria.getFieldSelector());
        Set<IndexField>  fieldSet = criteria.getFieldSelector().getFields();

        for (int i = 0; i < len; i++) {
            Document doc = is.doc(docs.scoreDocs[i].doc, fields);
            LearningObjectRecord bean = LearningObjectRecord.createFromSet(fieldSet, new ModuleBResultPopulator(doc));

            resultList.add(bean);
        }
    }

    /**
     * Returns the index field names and all their aliases for every IndexField that the selector
     * contains. An empty selector yields an empty set.
     */
    private Set<String> collectFieldNames(ReportModule selector) {
        Set<String> fields = Sets.newHashSet();
        for (IndexField field : IndexField.values()) {
            if (selector.contains(field)) {
                fields.add(field.getFieldName());
                fields.addAll(field.getAliases());
            }
        }
        return fields;
    }

    /**
     * Runs the whole Lucene search and returns the records with the total count stored on the
     * criteria. On an IO, parse or runtime error, the error is logged and whatever records were
     * collected are returned, together with the count the criteria holds at that point.
     */
    public Pair<List<LearningObjectRecord>, Integer> executeSearch(ModuleSearchCriteria criteria) {
        List<LearningObjectRecord> resultList = new ArrayList<>();

        SearcherAndTaxonomy searcher = null;
        try {
            searcher = searcherManager.acquire();
            FacetsCollector fc = null;
            // The facet collector exists only for faceted criteria. Facets are read below under
            // the same check, so fc is never null when it is used.
            if (criteria.isFaceted()) {
                fc = new FacetsCollector();
            }
            TopDocs docs = searchTopDocs(criteria, searcher.searcher, fc);

            if (docs == null) {
                return Pair.of( Collections.<LearningObjectRecord>emptyList() , 0);
            }

            criteria.setTotalCount(docs.totalHits);

            if (criteria.isFaceted()) {
                Map<String, FacetReader> facetResults = Maps.newHashMap();
                // Builds one facet reader per facet field over the hits in the collector. Each
                // reader is keyed by the field's key supplier, not by its index field name.
                for (IndexField facet : IndexField.facetFields()) {
                    facetResults.put(facet.getKeySupplier().get(),
                            buildFacet(facet.getFieldName(), fc, searcher.taxonomyReader,
                                    createFieldContext(context, IndexType.LO_SESSION)));
                }
                criteria.setFacetResults(facetResults);
            }
            collectDocuments(criteria, resultList, searcher.searcher, docs);
        } catch (IOException | ParseException | RuntimeException e) {

            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, errorMessage, e);
        } finally {
            // The searcher is released only if acquire succeeded. Every acquire must be paired
            // with a release, or the searcher manager cannot close old searchers.
            if (searcher != null) {
                try {
                    searcherManager.release(searcher);
                } catch (IOException e) {
                    BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
                }
            }
        }

        return Pair.of(resultList, criteria.getTotalCount());
    }

    
    
    /**
     * Raw-typed entry point for callers that hold a generic AbstractSearch. Anything other than
     * ModuleSearchCriteria throws ClassCastException.
     */
    @Override
    public Pair search(AbstractSearch criteria) {
        return executeSearch((ModuleSearchCriteria) criteria);
    }

    /**
     * Clauses resolve the LO_SESSION index through a supplier that returns the searcher already
     * acquired, so query building and execution use the same point-in-time view.
     */
    private Query toLuceneQuery(IndexSearcher searcher, QueryClause qc) {
        return qc.toQuery(context.getIndexManager(), ImmutableMap.of(IndexType.LO_SESSION, (Supplier<IndexSearcher>) ()->unwrapSearcher(searcher)));
    }

    private static IndexSearcher unwrapSearcher(IndexSearcher searcher) {
        return searcher;
    }
    /**
     * Message logged with the exception when executeSearch fails. It is set once by the static
     * initializer below.
     */
    private static final String errorMessage;

    // decodes the constant from its encoded form
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        char[] buffer = chars;
        int seed = 238;
        int mode;
        if (length <= 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        while (true) {
            if (mode == 0) {
                int key = seed;
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 255;
                            break;
                        case 1:
                            mask = 199;
                            break;
                        case 2:
                            mask = 157;
                            break;
                        case 3:
                            mask = 244;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 176;
                            break;
                        default:
                            mask = 90;
                            break;
                    }
                    target[position] = (char) (c ^ (key ^ mask));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    key = seed;
                    target = buffer;
                    position = seed;
                }
                mode = 1;
                continue;
            }
            if (length <= index) {
                errorMessage = new String(buffer).intern();
                break;
            }
            mode = 0;
        }
    }
}
