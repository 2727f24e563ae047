/*
 * Turns a search result's facets into a tree of Bucket content for the view, and hands item lists
 * and label formatting to a FacetCollector built from the query's page size and the result user's
 * id. buildFacets walks the result's facets in order and, for each visible group that applies to
 * the query's scope, emits one bucket of per-value counts, refreshing those counts from the host's
 * facet info when the result is incomplete. Subclasses supply the summary bucket.
 */
package com.lorlator.view.facets;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.search.layout.FacetInfo;
import com.lorlator.appl.search.layout.Facet;
import com.lorlator.appl.search.layout.FacetGroup;
import com.lorlator.appl.search.layout.SearchEntry;
import com.lorlator.appl.search.layout.SearchItem;
import com.lorlator.appl.search.layout.SearchTemplate;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.content.Bucket;
import com.lorlator.content.Content;
import com.lorlator.util.text.EscapeUtil;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

public abstract class AbstractFacetBuilder<Item extends SearchItem, Template extends SearchTemplate<Item>, Value extends FacetValue> {
	private static final String rootLabel = "";
	private final FacetCollector<Item, Template, Value> contentBuilder;
	private final LearningObjectFilter user;
	private final SearchTemplate<Item> searchResult;
	protected final FacetHost<Item, Template, Value> parent;
	private final Item query;

	public AbstractFacetBuilder(Item query, FacetHost<Item, Template, Value> parent,
			SearchTemplate<Item> searchResult, List<Value> list, Optional<Integer> page) {
		this.query = query;
		final int itemsPerPage = query.getItemsPerPage();
		this.searchResult = searchResult;
		user = searchResult.getUser();
		// The result's user is read before the collector exists, so a result with no user fails
		// here, before parent is even stored.
		this.contentBuilder = new FacetCollector<Item, Template, Value>(page, user.getId(), parent, list, itemsPerPage);
		this.parent = parent;
	}

	/**
	 * Items, labels, header and value text all come from the collector, so this class holds no
	 * display state of its own.
	 */
	public List<Value> getItems() {
		return contentBuilder.getValues();
	}

	public SearchTemplate<Item> getSearchResult() {
		return searchResult;
	}

	public String formatLabel(ViewContext pageContext) {
		return contentBuilder.formatLabel(pageContext);
	}

	public String formatHeader(ViewContext pageContext) {
		return contentBuilder.formatHeader(pageContext);
	}

	public String formatValue(ViewContext pageContext) {
		return contentBuilder.formatValue(pageContext);
	}

	public abstract Bucket buildSummary() throws IOException;

	public Bucket buildFacets() throws IOException {
		List<Bucket> facetBuckets = Lists.newLinkedList();
		for (Facet facet : getSearchResult().getFacets()) {
			if (facet.appliesTo(query.getScope()) && facet.isVisible()) {
				// Only FacetGroup instances produce a bucket; other visible, applicable facets are
				// skipped silently.
				if (facet instanceof FacetGroup) {
					List<Bucket> valueBuckets = Lists.newLinkedList();
					FacetGroup facetGroup = (FacetGroup) facet;
					Map<String, MutableInt> map = facetGroup.getCounts();
					if (map != null) {
						// copy the counts from the host's facet info into the group's map
						if (!searchResult.isComplete()) {
							if (facetGroup.getKey() != null) {
								FacetInfo facetInfo = parent.findFacetInfo(facetGroup.getKey());
								if (facetInfo != null) {
									// Only keys already in the group's map are updated, so host
									// entries never add new values to the group.
									for (SearchEntry entry : facetInfo.getEntries()) {
										MutableInt count = map.get(entry.key);
										if (count != null) {
											count.setValue(entry.count);
										}
									}
								}
							}
						}
						for (Map.Entry<String, MutableInt> entry : map.entrySet()) {
							// Null and non-positive counts are dropped, so counts {a=3, b=0} yield
							// a single value bucket for a.
							if (entry.getValue() != null
									&& entry.getValue().intValue() > 0) {
								valueBuckets.add(new Bucket(EscapeUtil.escape(facetGroup.getName() + "" + entry.getKey()),
										Content.ofNumber(entry.getValue())));
							}
						}
					}
					// A group whose counts map is null still gets a bucket, holding an empty list.
					facetBuckets.add(Bucket.of(facet.getName(), Content.ofList(valueBuckets)));
				}
			}
		}
		// All group buckets are wrapped under one root bucket, in the order the result lists its
		// facets.
		return new Bucket(rootLabel, Content.ofList(facetBuckets));
	}

	public FacetHost<Item, Template, Value> getParent() {
		return parent;
	}
}
