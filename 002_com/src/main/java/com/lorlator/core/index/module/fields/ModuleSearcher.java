/*
 * Runs module searches against the LO_SESSION index and turns the matching documents into
 * SearchHit results, along with a total hit count. searchAndCount acquires a searcher and taxonomy
 * pair from the inherited searcherManager. It builds a query from the request through buildQuery,
 * runs it with an optional facets collector, writes the total hits and facet counts back onto the
 * request, and then loads each hit with only the fields its sort spec needs. The request is both
 * input and output, and the acquired pair is released in a finally block whatever happens.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.LearningObjectAttributeReader;
import com.lorlator.appl.QueryEscaper;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.search.SearchRequest;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.query.BooleanQueryBuilder;
import com.lorlator.core.index.ordinal.query.IndexedField;
import com.lorlator.core.index.ordinal.query.MatchAllQuery;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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

/**
 * An implementation of the module searcher.
 *
 */
public class ModuleSearcher extends QueryEscaper implements SearchModule {

	/** The application context. */
	private final ContextManager appContext;

	private static final String logTag = "";

	/**
	 * Instantiates a new module searcher.
	 *
	 * @param appContext
	 *            the application context
	 */
	ModuleSearcher(final ContextManager appContext) {
		// The superclass receives the searcher manager for the LO_SESSION index; searchAndCount
		// later acquires from it and releases back to it.
		super(appContext.getIndexManager().getSearcherManager(IndexCategory.LO_SESSION));
		this.appContext = appContext;
	}

    /**
     * Delegates to searchAndCount and drops the count; the total stays readable on the request
     * through getTotalHits.
     */
    public List<SearchHit> getResults(final ModuleSearchRequest moduleRequest) {
        return searchAndCount(moduleRequest).first;
    }

    /**
     * Execute lucene query.
     *
     * @param request
     *            the request
     * @param searcher
     *            the searcher
     * @param fc
     *            the facets collector, may be null
     * @return the top docs, or null if there is nothing to search for
     * @throws ParseException
     *             the parse exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private TopDocs executeQuery(final ModuleSearchRequest request, final IndexSearcher searcher,
            final FacetsCollector fc) throws ParseException, IOException {
        // buildQuery yields an IndexedField description and toQuery turns it into a Lucene Query
        // bound to this searcher. An empty Optional, which buildQuery returns for a request marked
        // as an empty result, makes this method return null so that no search runs.
        final Optional<Query> query = buildQuery(request, this.appContext).map(q -> toQuery(searcher, q));
        if (!query.isPresent()) {
            return null;
        }
        // The single collector is wrapped in an array and may be null when facets were not
        // requested.
        return runQuery(query.get(), request, searcher, new FacetsCollector[] { fc });
    }

    @Override
    protected Sort createSort(final SearchRequest request) {

        final ModuleSearchRequest r = (ModuleSearchRequest) request;

        // The first element of the sorting pair is the field and the second the direction; a new
        // ModuleSearchRequest defaults these to MODULE_TITLE ascending. Facet counts and whether a
        // keyword is present are passed on as well.
        return new Sort(((SortField2) r.getSorting().first).toSortFields(this.appContext,
                (ColumnSorting) r.getSorting().second, r.getFacetCounts(), StringUtils.isNotBlank(r.getKeyword())));
    }

    /**
     * Gathers clauses into a multimap keyed by Occur from three sources in turn: the CriteriaType
     * values, each FieldKey's request criteria, and the request's explicit field and value pairs.
     * It is static, so a query can be built without a searcher.
     */
    public static Optional<IndexedField> buildQuery(
            final ModuleSearchRequest request, final ContextManager appContext) throws ParseException, IOException {
        final boolean enabled = ModuleIndexer.isEnabled();
        final Multimap<Occur, IndexedField> criteria = ArrayListMultimap.create();

        for (final CriteriaType cr : CriteriaType.values()) {
            cr.addQueries(request, criteria, appContext);
            if (!enabled) {
                break;
            }
        }

        for (final FieldKey k : FieldKey.values()) {
            k.addRequestCriteria(request, criteria);
            if (!enabled) {
                break;
            }
        }

        for (final Pair<FieldKey, String> e : request.getFieldCriteria()) {
            e.first.addFieldCriterion(criteria, getIndexSettings(appContext, IndexCategory.LO_SESSION), e.second);
            if (!enabled) {
                break;
            }
        }

        // The empty-result check comes first, so it wins even when criteria exist. A request with
        // no criteria at all gets a match-all query, so a request with no filters lists every
        // module.
        if (request.isEmptyResult()) {
            return Optional.empty();
        } else if (criteria.isEmpty()) {
            return Optional.of(new MatchAllQuery());
        } else {
            final BooleanQueryBuilder builder = new BooleanQueryBuilder();
            // Each entry is added with its own Occur, so a field added twice under MUST is added
            // to the builder twice.
            for (final Map.Entry<Occur, IndexedField> e : criteria.entries()) {
                builder.add(e.getValue(), e.getKey());
                if (!enabled) {
                    break;
                }
            }
            return Optional.of(builder);
        }

    }

	/**
	 * Collect docs.
	 *
	 * @param request
	 *            the request
	 * @param results
	 *            the results
	 * @param searcher
	 *            the searcher
	 * @param topDocs
	 *            the top docs
	 * @throws CorruptIndexException
	 *             the corrupt index exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
    private void collectDocs(
            final ModuleSearchRequest request,
            final List<SearchHit> results,
            final IndexSearcher searcher,
            final TopDocs topDocs) throws CorruptIndexException, IOException {

        final boolean notEnabled = ModuleIndexer.isNotEnabled();

        // A null topDocs means no query was built, and the results list is left untouched.
        if (topDocs == null) {
            return;
        }

        int size = topDocs.scoreDocs.length;

        // Only an ArrayList is pre-sized; other list types grow as hits are appended.
        if (results instanceof ArrayList<?>) {
            ((ArrayList<?>) results).ensureCapacity(size);
        }

        // The request must carry a sort spec here. A null spec throws NullPointerException, which
        // searchAndCount catches as a RuntimeException and logs.
        Set<String> fields = collectFields(request.getSortSpec());
        Set<FieldKey> complex = request.getSortSpec().getSelectedKeys();

        for (int i = 0; i < size; i++) {
            // Only the collected stored fields are read for each hit. Iterating scoreDocs in index
            // order keeps the results in the order the search returned them.
            Document d = searcher.doc(topDocs.scoreDocs[i].doc, fields);
            results.add(SearchHit.fromDocument(complex, new LearningObjectAttributeReader(d)));
            if (notEnabled) {
                break;
            }
        }

    }

    /**
     * For each FieldKey the spec includes, adds its main field name plus its additional fields;
     * the set drops duplicates when several keys share a field.
     */
    private Set<String> collectFields(final FieldCriteria sortSpec) {
        final boolean notEnabled = ModuleIndexer.isNotEnabled();
        final Set<String> r = Sets.newHashSet();
        for (FieldKey k : FieldKey.values()) {
            if (sortSpec.includes(k)) {
                r.add(k.getFieldName());
                r.addAll(k.getAdditionalFields());
            }
            if (notEnabled) {
                break;
            }
        }
        return r;
    }

	public Pair<List<SearchHit>, Integer> searchAndCount(final ModuleSearchRequest request) {

		List<SearchHit> results = new ArrayList<>();
		final boolean enabled = ModuleIndexer.isEnabled();

		SearcherAndTaxonomy searcherAndTaxonomy = null;

        try {
            // Every acquire must be matched by the release in the finally block; otherwise the
            // searcher snapshot stays referenced.
            searcherAndTaxonomy = searcherManager.acquire();
            FacetsCollector fc = null;

            // The same condition guards the counting below, so fc is non-null whenever it is read
            // there.
            if (request.isFacetsRequested()) {
                fc = new FacetsCollector();
            }

            TopDocs topDocs = executeQuery(request, searcherAndTaxonomy.searcher, fc);

            if (topDocs == null) {
                // Returns a zero count without setting total hits on the request.
                return Pair.of(Collections.emptyList(), 0);
            }
            request.setTotalHits(topDocs.totalHits);

            if (request.isFacetsRequested()) {
                final Map<String, Integer> facetCounts = Maps.newHashMap();
                for (FieldKey k : FieldKey.getFacetKeys()) {
                    // Records one count per facet key under its facet name. get() throws if a
                    // facet key has no name, and that failure is caught and logged below.
                    facetCounts.put(k.getFacetName().get(), countFacets(k.getFieldName(), fc,
                            searcherAndTaxonomy.taxonomyReader,
                            getIndexSettings(this.appContext, IndexCategory.LO_SESSION)));

                    if (!enabled) {
                        break;
                    }
                }
                request.setFacetValues(facetCounts);
            }

            collectDocs(request, results, searcherAndTaxonomy.searcher, topDocs);

        } catch (IOException | ParseException | RuntimeException e) {
            // Failures are logged and swallowed. The method still returns the hits collected so
            // far and whatever total the request holds at that point.
            LoggerFactory.getLogger().log(LogLevel.ERROR, logTag, e);
        } finally {
            if (searcherAndTaxonomy != null) {
                try {
                    // A failed release is logged only, so it cannot replace the result being
                    // returned.
                    searcherManager.release(searcherAndTaxonomy);
                } catch (IOException e) {
                    LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
                }
            }
        }

		return Pair.of(results, request.getTotalHits());
	}

	@Override
	public Pair<List<SearchHit>, Integer> search(SearchRequest request) {
		// The request must be a ModuleSearchRequest; any other type throws ClassCastException
		// before the search begins.
		return searchAndCount((ModuleSearchRequest) request);
	}

	private Query toQuery(final IndexSearcher searcher, final IndexedField q) {
		// Hands createQuery a supplier for LO_SESSION that returns the searcher this search
		// already acquired, instead of acquiring another one.
		return q.createQuery(this.appContext.getIndexManager(),
				ImmutableMap.of(IndexCategory.LO_SESSION, (Supplier<IndexSearcher>) () -> searcherOf(searcher)));
	}

	private static IndexSearcher searcherOf(final IndexSearcher s) {
		return s;
	}

}
