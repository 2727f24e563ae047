/*
 * Pairs one Enrollment with its courses, grouped by course id in insertion order.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Course;

public class LookupResult {
	private Enrollment item;
	
	private ListMultimap<String, Course> entries = 
			LinkedListMultimap.create();
	
	/**
	 * Yields the lowercased enrollment id, the same key form that fetchItems uses for its result
	 * maps.
	 */
	public static final Function<LookupResult, String>
	KEY_FUNCTION = new NameKeyFunction();
	
	public LookupResult(Enrollment item, 
			ListMultimap<String, Course> entries) {
		this.item = item;
		// Replaces the default empty multimap with the caller's own instance.
		this.entries = entries;
	}
	
	public Enrollment getItem() {
		return item;
	}
	
	public Multimap<String, Course> getEntries() {
		return entries;
	}
}
