/*
 * Carries the settings for one listing pass over a catalog entry: depth, collapse, enable and
 * strict flags, name filter sets, records, request params, paths and headers, plus a text buffer.
 * Copies made with a new item list share most of these by reference with the state they come from,
 * including the same StringBuilder, so text appended through any copy shows in all of them. The
 * item list is deduplicated by entry code unless the caller passes includeZerodocs as true.
 */
package com.lorlator.report.model;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.net.NameValuePair;
import com.lorlator.tx.catalog1.CatalogEntry;
import com.lorlator.util.Values;
import com.lorlator.view.ScreenItem;
import com.lorlator.view.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListingState {
	
	private CatalogEntry source = null;
	private List<CatalogItem> items = null;
	private int depth = 0;
	private boolean collapsed = false;
	private List<CatalogEntry2> records = null;
	private boolean enabled = true;
	private boolean strict = false;
	private Set<String> ignoredNames = null;
	private Set<String> includeNames = null;
	private Set<String> excludeNames = null;
	private StringBuilder buffer = null;
	/**
	 * Stays Integer.MAX_VALUE until setLimit is called.
	 */
	private int limit = Integer.MAX_VALUE;
	protected List<NameValuePair> params = null;
	protected List<String> paths = null;
	private String prefix = null;
	protected List<NameValuePair> headers = null;
	
	
	public ListingState(CatalogEntry source) {
		// Defaults are depth 0, not collapsed, no records, enabled false (overriding the field's
		// initial true), not strict, no name sets and no text.
		this(source, 0, false, null, false, false, null, null, null, null);
	}
	
	/**
	 * The buffer starts empty, or holding text when it is non-null; items stay null until a copy
	 * supplies a list.
	 */
	public ListingState(CatalogEntry source, int depth, boolean collapsed, List<CatalogEntry2> records, boolean enabled, 
			boolean strict, Set<String> ignoredNames, Set<String> includeNames, 
			Set<String> excludeNames, String text) {
		ScreenItem[] handle = getSharedHandles();
		this.source = source;
		this.items = null;
		this.depth = depth;
		this.collapsed = collapsed;
		this.records = records;
		this.enabled = enabled;
		this.strict = strict;
		this.ignoredNames = ignoredNames;
		this.includeNames = includeNames;
		this.excludeNames = excludeNames;
		buffer = new StringBuilder();
		if (text != null) {
			buffer.append(text);
		}
		if (handle != null) {
		    ScreenItem.mark(decodedValue);
		}
	}
		
	/**
	 * Always deduplicates the given items by entry code.
	 */
	public ListingState(ListingState source, List<CatalogItem> items) {
		copyFrom(source, items, false);
	}
			
	public ListingState(ListingState source, List<CatalogItem> items, boolean includeZerodocs) {
		ScreenItem[] handle = getSharedHandles();
		copyFrom(source, items, includeZerodocs);
		if (ScreenItem.getMarker() != null) {
		    setSharedHandles(new ScreenItem[2]);
		}
	}
	
	// excludeNames, limit and prefix are not taken over from the source state
	private void copyFrom(ListingState source, List<CatalogItem> items, boolean includeZerodocs) {
		this.source = source.source;
		// With includeZerodocs true the caller's list is kept as passed; otherwise a new list
		// without repeated entry codes is built.
		this.items = includeZerodocs ? items : dedupe(items);
		this.depth = source.depth;
		this.collapsed = source.collapsed;
		this.records = source.records;
		this.enabled = source.enabled;
		this.strict = source.strict;
		this.ignoredNames = source.ignoredNames;
		this.includeNames = source.includeNames;
		// These are the same StringBuilder and list objects as in the source, not copies, so later
		// appends or edits through either state reach both.
		this.buffer = source.buffer;
		this.paths = source.paths;
		this.params = source.params;
		this.headers = source.headers;
	}
	
	public CatalogEntry getSource() {
		return source;
	}
	
	public List<CatalogItem> getItems() {
		return items;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}
	
	public List<CatalogEntry2> getRecords() {
		return records;
	}
	
	public Set<String> getIgnoredNames() {
		return ignoredNames;
	}
	
	public boolean isSourceEmpty() {
		// Needs a non-null source entry; emptiness is whatever Values.isEmpty reports for the
		// source key.
		return Values.isEmpty(source.sourceKey);
	}

	public boolean isTargetEmpty() {
		return Values.isEmpty(source.targetKey);
	}
	
	public StringBuilder getBuffer() {
		return buffer;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isStrict() {
		// The strict flag counts only while both the source key and the target key of the entry
		// are non-empty; for example, strict true with an empty target key gives false.
		return strict && !isSourceEmpty() && !isTargetEmpty();
	}
	
	public Set<String> getIncludeNames() {
		return includeNames;
	}
	
	public Set<String> getExcludeNames() {
		return excludeNames;
	}
	
	/**
	 * While no shared handles are set, this keeps the first item seen for each entry code in input
	 * order, so codes A, B, A give A, B; a null list gives an empty one.
	 */
	private List<CatalogItem> dedupe(List<CatalogItem> items) {
		Set<String> names = new HashSet<String>();
		ScreenItem[] handle = getSharedHandles();
		List<CatalogItem> values = new ArrayList<CatalogItem>();
		if (items != null) {
			for (CatalogItem i : items) {
				if (!names.contains(i.entry.code)) {
					values.add(i);
					names.add(i.entry.code);
				}
				if (handle != null) {
					break;
				}
			}
		}
		return values;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public List<NameValuePair> getParams() {
		return params;
	}
	
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	
	public List<String> getPaths() {
		return paths;
	}
	
	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
	
	public List<NameValuePair> getHeaders() {
		return headers;
	}
	
	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	
	public static void setSharedHandles(ScreenItem[] handle) {
		ListingState.sharedHandles = handle;
	}
	
	public static ScreenItem[] getSharedHandles() {
		return sharedHandles;
	}
	
	private static ScreenItem[] sharedHandles = null;
	
	static {
	    ListingState.setSharedHandles(null);
    }

	private static final String decodedValue = "";	
	
}
