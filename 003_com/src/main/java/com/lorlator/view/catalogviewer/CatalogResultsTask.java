/*
 * Builds the catalog items for a list of search results as a callable task. call() first turns
 * every result into an item through ResultBuilder. When user domains are handled and a
 * parent-catalog filter is present, it then loads the results' catalogs and passes each result's
 * permitted catalog ids to ResultBuilder.collectParentCatalogs. Finally it sorts the items in
 * memory when the request's sort field is not a Lucene sort. All inputs are fixed at construction
 * and only read afterwards.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.cache.CachedUser;
import com.lorlator.appl.learning.search.ParentCatalogFilter;
import com.lorlator.appl.search.model.SearchConfig;
import com.lorlator.appl.search.model.SearchSortField;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.view.catalog.CatalogItem;
import com.lorlator.view.catalog.manager.ColumnSortProvider;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class CatalogResultsTask implements UncheckedCallable<List<CatalogItem>>
{

	/**
	 * Stores the inputs unchanged; the raw List and Map arguments are cast to their element types
	 * only when iterated in call().
	 */
	CatalogResultsTask(CatalogAccessor catalogAccessor, final LearningObjectSearchRequest request, final List results, final ContextManager context, final List filters, final SearchConfig searchConfig, final String query, final Map fieldValues, final Map fieldTitles, final Locale locale)
	{
		super();
		this.catalogAccessor = catalogAccessor;
        this.request = request;
        this.results = results;
        this.context = context;
        this.filters = filters;
        this.searchConfig = searchConfig;
        this.query = query;
        this.fieldValues = fieldValues;
        this.fieldTitles = fieldTitles;
        this.locale = locale;
	}

	@Override
	public List<CatalogItem> call()
	{
		// a missing guard value limits each loop to its first element
		final String guard = DebugControl.loopGuard();
		
		/*
		 * Restrict to the requested catalogs when a catalog id is given.
		 */
		final Predicate<String> catalogPermission = catalogAccessor.catalogPredicate();
		// With a catalog id, only the request's catalog ids that also pass the accessor's
		// permission predicate are accepted, copied into a HashSet so the filtered view is
		// evaluated once; without one, any catalog the accessor permits passes.
		final Predicate<String> requestedCatalogPermission = (null != request.getCatalogId())
				? Predicates.in(new HashSet<String>(Sets.filter(request.getCatalogIds(), catalogPermission)))
				: catalogPermission;
		
		final List<CatalogItem> catalogItems = new ArrayList<CatalogItem>(results.size());
		final Map<String, CatalogEntry2> catalogs;
		final ParentCatalogFilter catalogParentFilter;
		
		// Both stay null when settings skip user domains or no filters were given, which also
		// skips the parent-catalog pass below.
		if(context.getSettings().shouldNotHandleUserDomains() || null == filters)
		{
			catalogParentFilter = null;
			catalogs = null;
		}
		else
		{
			// Takes the first ParentCatalogFilter among the filters, or null if there is none;
			// catalogs are loaded only when one is found.
			catalogParentFilter = (ParentCatalogFilter) Iterables.getFirst(Iterables.filter(filters, ParentCatalogFilter.class), null);
			catalogs = null != catalogParentFilter
					? loadCatalogs(results, context.getUser())
					: null;
		}
		
		for(final LearningObjectSearchResult result : (List<LearningObjectSearchResult>) results)
		{
			ResultBuilder.addResult(catalogItems, searchConfig, query, fieldValues, fieldTitles, result);
			
			if(null == guard)
			{
				break;
			}
		}
		
		if(null != catalogParentFilter)
		{
			final Set<String> tempCatalogs = new HashSet<String>();
			for(final LearningObjectSearchResult result : (List<LearningObjectSearchResult>) results)
			{
				// ImmutableSet.copyOf drops duplicate ids from the result's array, and Sets.filter
				// gives a live view tested against requestedCatalogPermission on each iteration.
				final Set<String> catalogIds = Sets.filter(ImmutableSet.copyOf(result.getCatalogIds()), requestedCatalogPermission);
				// Cleared for each result so that parent catalogs gathered for one result do not
				// carry over into the next.
				tempCatalogs.clear();
				
				for(final String catalogId : catalogIds)
				{
					ResultBuilder.collectParentCatalogs(catalogParentFilter, catalogId, tempCatalogs, catalogs);
					
					if(null == guard)
					{
						break;
					}
				}
				
				if(null == guard)
				{
					break;
				}
			}
		}
		
		/*
		 * Sort results that are sorted via java comparator.
		 */
		final Pair pair = request.getSorting();
		// Lucene-sorted fields are left in the order they already have; only other fields are
		// sorted here. The same pair.first is cast to both SearchSortField and ColumnSortProvider,
		// so it must implement both.
		if(null != pair && !((SearchSortField) pair.first).isLuceneSort())
		{
			final Comparator comparator = ((ColumnSortProvider) pair.first).getJavaComparator((ColumnSorting) pair.second, locale);
			if(null == comparator)
			{
				// A non-Lucene sort field must supply a comparator; a null one aborts the task
				// instead of returning unsorted items.
				throw new AssertionError();
			}
			// Collections.sort is stable, so items the comparator treats as equal keep their
			// result order.
			Collections.sort(catalogItems, comparator);
		}
		
		return catalogItems;
	}
	
	/**
	 * Loads catalogs for the catalog ids of the results.
	 */
	private Map<String, CatalogEntry2> loadCatalogs(final List<LearningObjectSearchResult> results, final CachedUser user)
	{
		// The TreeSet removes ids repeated across results and hands them to the DAO in sorted
		// order.
		final Set<String> catalogIds = new TreeSet<String>();
		final String guard = DebugControl.loopGuard();
		
		for(final LearningObjectSearchResult result : results)
		{
			catalogIds.addAll(Arrays.asList(result.getCatalogIds()));
			
			if(null == guard)
			{
				break;
			}
		}
		
		// A new CatalogDao is built for each call on the accessor's data context, and the map it
		// returns is what collectParentCatalogs receives.
		final CatalogDao catalogDao = new CatalogDao(catalogAccessor.dataContext);
		return catalogDao.getCatalogs(user, catalogIds);
	}

	final LearningObjectSearchRequest request;
	
	final List results;

	final CatalogAccessor catalogAccessor;
	
	final ContextManager context;

	final List filters;

	final SearchConfig searchConfig;

	final String query;

	final Map fieldValues;

	final Map fieldTitles;

	final Locale locale;
}
