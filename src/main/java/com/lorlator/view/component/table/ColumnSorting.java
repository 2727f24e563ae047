package com.lorlator.view.component.table;

/**
 * How a table column sorts, with the aria-sort value that tells assistive
 * technology about it.
 */
public enum ColumnSorting {
	/** Not sortable. */
	NONE(null),
	/** Sortable, not sorted yet. */
	SORTABLE("none"),
	ASC("ascending"),
	DESC("descending");

	/**
	 * Null only for NONE, so a header that doesn't sort gets no aria-sort value.
	 */
	private final String ariaSort;

	ColumnSorting(final String ariaSort) {
		this.ariaSort = ariaSort;
	}

	/** The value of the column header's aria-sort attribute; null for a column that doesn't sort. */
	public String getAriaSort() {
		return ariaSort;
	}
}
