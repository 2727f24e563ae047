package com.lorlator.table;

import com.lorlator.html.CellWriter;

import java.util.Comparator;

/**
 * A column of a sortable table: the writer of its cells and the order of the rows when sorted by it
 * (null where it can't sort).
 */
public abstract class Column<T> {

	public abstract CellWriter<? super T> getWriter();

	/**
	 * Null by default: a column that doesn't override this can't sort the rows.
	 */
	public Comparator<? super T> getComparator() {
		return null;
	}
}
