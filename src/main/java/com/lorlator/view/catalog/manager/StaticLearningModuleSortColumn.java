package com.lorlator.view.catalog.manager;

import com.lorlator.appl.search.core.SortOption;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.Comparator;
import java.util.Locale;

/**
 * The orders of learning module searches that no column of a result shows: by relevance to the
 * searched text, and by creation date. The index sorts by them; in memory the results keep the
 * order the index gave.
 */
public enum StaticLearningModuleSortColumn implements SortOption
{
	RELEVANCE,
	CREATED_ON;

	/**
	 * The index applies these orders.
	 */
	@Override
	public Comparator<?> getJavaComparator(ColumnSorting sorting, Locale locale)
	{
		// Every pair compares equal, so a stable sort keeps the order the index gave.
		return (first, second) -> 0;
	}
}
