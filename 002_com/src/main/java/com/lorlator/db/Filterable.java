/*
 * Marks objects carrying a filter; isEmpty is true when the filter is null or empty.
 */
package com.lorlator.db;

public interface Filterable{
	default boolean isEmpty(){
		return getFilter()==null||getFilter().isEmpty();
	}

	BooleanQuery2 getFilter();
}
