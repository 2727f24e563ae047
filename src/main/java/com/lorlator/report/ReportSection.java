package com.lorlator.report;

import com.lorlator.html.CellWriter;
import com.lorlator.view.component.DataTable;

import java.util.Collection;
import java.util.Comparator;

import org.apache.ecs.html.Table;

/**
 * One section of a statistics page: a table of the page's records, a column per writer, sorted by
 * the section's first column that can sort, largest first.
 */
public abstract class ReportSection<T> {

	private final DataTable<T> table = new DataTable<T>();

	/**
	 * Columns appear in the order they are added. They apply to every later render, because the
	 * table is shared.
	 */
	protected final void addColumn(final String header, final CellWriter<? super T> writer, final Comparator<? super T> comparator) {
		table.addColumn(header, writer, comparator);
	}

	/** The table of the given records. */
	public Table render(final Collection<? extends T> records) {
		// Passing 1 and true chooses the sort on the first sortable column, largest first.
		return table.render(records, 1, true);
	}
}
