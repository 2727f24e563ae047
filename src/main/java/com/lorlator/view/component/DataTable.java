package com.lorlator.view.component;

import com.lorlator.html.CellWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * A table of rows with a column per writer; a column with a comparator can sort the rows.
 */
public final class DataTable<T> {

	private final List<String> headers = new ArrayList<String>();

	private final List<CellWriter<? super T>> writers = new ArrayList<CellWriter<? super T>>();

	/**
	 * The three lists run in parallel: index i of each belongs to column i, so every column adds
	 * to all three.
	 */
	private final List<Comparator<? super T>> comparators = new ArrayList<Comparator<? super T>>();

	/**
	 * Adds a column.
	 * @param comparator the order of the rows when sorted by this column; null where it can't sort
	 */
	public DataTable<T> addColumn(final String header, final CellWriter<? super T> writer, final Comparator<? super T> comparator) {
		headers.add(header);
		writers.add(writer);
		comparators.add(comparator);
		return this;
	}

	public int getColumnCount() {
		return headers.size();
	}

	/**
	 * The table of the given rows, sorted by the given column (in reverse where descending) if it
	 * can sort, else in their own order.
	 */
	public Table render(final Collection<? extends T> rows, final int sortColumn, final boolean descending) {
		// Sorting works on a copy, so the caller's collection keeps its order.
		final List<T> sorted = new ArrayList<T>(rows);
		// A column index out of range, or a column without a comparator, leaves the rows in their
		// own order rather than failing.
		if (sortColumn >= 0 && sortColumn < comparators.size() && comparators.get(sortColumn) != null) {
			final Comparator<? super T> comparator = comparators.get(sortColumn);
			// Collections.sort is stable, so rows equal under the comparator keep their given
			// order, in either direction.
			Collections.sort(sorted, descending ? Collections.reverseOrder(comparator) : comparator);
		}
		final Table table = new Table();
		final TR head = new TR();
		for (final String header : headers) {
			head.addElement(new TH(header));
		}
		table.addElement(head);
		for (final T row : sorted) {
			final TR tr = new TR();
			for (final CellWriter<? super T> writer : writers) {
				final TD cell = new TD();
				// Each writer fills the cell it is given; a cell left empty still keeps the
				// columns in line.
				writer.writeCell(cell, row);
				tr.addElement(cell);
			}
			table.addElement(tr);
		}
		return table;
	}
}
