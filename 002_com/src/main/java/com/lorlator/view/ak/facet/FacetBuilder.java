/*
 * Builds the facet view of a page of search results. The constructor hands the criteria's result
 * offset, the optional requested page size and the paging mode's page size to a FacetResolver, and
 * the item and form-input getters delegate to it. getFacetsJson keeps the enabled value facets
 * that apply to the criteria's search type, can refresh their counts from the owner context, and
 * emits their positive-count values as JSON. Subclasses supply toJson.
 */
package com.lorlator.view.ak.facet;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.search.model.FacetCounts;
import com.lorlator.appl.search.model.FacetValue;
import com.lorlator.appl.search.model.Facet;
import com.lorlator.appl.search.model.SearchItem;
import com.lorlator.appl.search.model.SearchResults;
import com.lorlator.appl.search.model.ValueFacet;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.json.JsonElement2;
import com.lorlator.json.JsonEntry;
import com.lorlator.util.text.NameNormalizer;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

public abstract class FacetBuilder<T extends SearchItem, D extends SearchResults<T>, R extends BundledItem> {

	private final FacetResolver<T, D, R> resolver;
	private final PagingMode pagingMode;
	private final SearchResults<T> results;
	protected final FacetContext<T, D, R> owner;
	private final T criteria;
	private static final String rootName = "";

	public FacetBuilder(T criteria, FacetContext<T, D, R> owner, SearchResults<T> results,
			List<R> items, Optional<Integer> pgSize) {
		this.criteria = criteria;
		int resultOffset = criteria.getResultOffset();
		this.results = results;
		this.pagingMode = results.getPagingMode();
		// Both the requested page size and the paging mode's page size are passed on, and this
		// constructor does not choose between them.
		this.resolver = new FacetResolver<T, D, R>(pgSize, pagingMode.getPageSize(), owner, items,
				resultOffset);
		this.owner = owner;
	}

	public List<R> getItems() {
		return resolver.getItems();
	}

	public SearchResults<T> getResults() {
		return results;
	}

	public String getOffsetInput(ViewContext ctx) {
		return resolver.getOffsetInput(ctx);
	}

	public String getFacetFilterInput(ViewContext ctx) {
		return resolver.getFacetFilterInput(ctx);
	}

	public String getPagingInput(ViewContext ctx) {
		return resolver.getPagingInput(ctx);
	}

	public JsonEntry getFacetsJson() throws IOException {
		List<JsonEntry> searchFacets = Lists.newLinkedList();
		List<JsonEntry> facetValues;
		for (Facet f : getResults().getFacets()) {
			if (!f.appliesTo(criteria.getSearchType())) {
				continue;
			}
			if (!f.isEnabled()) {
				continue;
			}
			// A facet that is not a ValueFacet adds no entry. A ValueFacet whose count map is null
			// still adds an entry with an empty value list.
			if (f instanceof ValueFacet) {
				facetValues = Lists.newLinkedList();
				ValueFacet valuedFacet = (ValueFacet) f;
				Map<String, MutableInt> fvs = valuedFacet.getValueCounts();
				if (fvs != null) {
					// update searched facets with currently counted facets, if facets were counted
					if (!results.hasFacetCounts() && valuedFacet.getCountKey() != null) {
						// This runs only when the results carry no counts of their own. Owner
						// counts overwrite the facet's MutableInts in place, so the facet's map
						// itself changes. Names missing from the map are skipped, not added.
						FacetCounts curFacetCounts = owner.getFacetCounts(valuedFacet.getCountKey());
						if (curFacetCounts != null) {
							for (FacetValue fv : curFacetCounts.getValues()) {
								MutableInt mI = fvs.get(fv.name);
								if (mI != null) {
									mI.setValue(fv.count);
								}
							}
						}
					}
					// determine what to display
					for (Map.Entry<String, MutableInt> e : fvs.entrySet()) {
						// Null, zero and negative counts are left out. The key joins the facet
						// name and the value key before normalizing, so facet "color" with value
						// "Red" becomes normalize("colorRed").
						if (e.getValue() != null && e.getValue().intValue() > 0) {
							facetValues.add(new JsonEntry(NameNormalizer
									.normalize(valuedFacet.getName() + "" + e.getKey()),
									JsonElement2.ofNumber(e.getValue())));
						}
					}
				}
				searchFacets.add(JsonEntry.create(f.getName(),
						JsonElement2.ofEntryIterable(facetValues)));
			}
		}
		return new JsonEntry(rootName,
				JsonElement2.ofEntryIterable(searchFacets));
	}

	public abstract JsonEntry toJson() throws IOException;

	public FacetContext<T, D, R> getOwner() {
		return owner;
	}

}
