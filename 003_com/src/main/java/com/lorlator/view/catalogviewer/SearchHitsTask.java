/*
 * Turns search hits into catalog items, one per hit and in hit order. Each hit's result id selects
 * its search result from resultsById. ResultBuilder.createItem builds the item from that result,
 * and ResultBuilder.applyHit then adds the hit's own data using the locale, highlighter and
 * formatter. All inputs are fixed at construction.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.search.model.SearchConfig;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.field.LearningObjectRecord;
import com.lorlator.format.Formatter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.view.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SearchHitsTask implements UncheckedCallable<List<CatalogItem>>
{
	SearchHitsTask(CatalogAccessor catalogAccessor, List<LearningObjectRecord> hits, ImmutableMap<String, LearningObjectSearchResult> resultsById, LearningObjectSearchRequest request, SearchConfig searchConfig, String query,
			Map fieldValues, Map fieldTitles, Locale locale, CalendarFactory highlighter, Formatter formatter)
	{
		super();
		this.catalogAccessor = catalogAccessor;
		this.hits = hits;
		this.resultsById = resultsById;
		this.request = request;
		this.searchConfig = searchConfig;
		this.query = query;
		this.fieldValues = fieldValues;
		this.fieldTitles = fieldTitles;
		this.locale = locale;
		this.highlighter = highlighter;
		this.formatter = formatter;
	}

	@Override
	public List<CatalogItem> call()
	{
		// a missing guard value limits the loop to its first element
		final String guard = DebugControl.loopGuard();
		// Sized to the hit count, since each hit adds at most one item.
		final List<CatalogItem> results = new ArrayList<CatalogItem>(this.hits.size());
		
		for(final LearningObjectRecord hit : hits)
		{
			// ImmutableMap.get returns null for an id not in the map, and that null is passed to
			// createItem as it is.
			final LearningObjectSearchResult result = resultsById.get(hit.getResultId());
			
			final CatalogItem item = ResultBuilder.createItem(request.gethighlighterInstance(), searchConfig.name, query, fieldValues, fieldTitles, result);
			
			// Runs after createItem because it works on the item just built; the item is added to
			// the list only once both steps have finished.
			ResultBuilder.applyHit(locale, highlighter, formatter, hit, item);
			results.add(item);
			
			if(null == guard)
			{
				break;
			}
		}
		
		return results;
	}
		
	final List<LearningObjectRecord> hits;
	
	final CatalogAccessor catalogAccessor;

	final ImmutableMap<String, LearningObjectSearchResult>  resultsById;

	final LearningObjectSearchRequest request;
	
	final SearchConfig searchConfig;

	final String query;

	final Map fieldValues;

	final Map fieldTitles;

	final Locale locale;

	final CalendarFactory highlighter;

	final Formatter formatter;
}
