package com.lorlator.appl.search.core;

import com.lorlator.view.component.table.ColumnSorting;

import java.util.Comparator;
import java.util.Locale;

/**
 * A way search results can be ordered, chosen with a column sorting.
 */
public interface SortOption {

	/** Compares results in memory in the given order, for the given locale. */
	Comparator<?> getJavaComparator(ColumnSorting sorting, Locale locale);
}
