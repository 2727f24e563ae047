package com.lorlator.view.component.table;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Draws rows of type T as an HTML table: a header row of the columns' headers, then a row a
 * row, each cell filled by its column.
 */
public class TableRenderer<T> {

	protected final List<T> rows;
	protected final List<TableColumn<T>> columns;
	protected final ResourceBundle bundle;

	public TableRenderer(final List<T> rows, final List<TableColumn<T>> columns, final ResourceBundle bundle) {
		this.rows = rows;
		this.columns = columns;
		this.bundle = bundle;
	}

	/** The table, as HTML. */
	public String generate() {
		final Table table = new Table();
		// The header row is added straight to the table, ahead of and outside the body.
		final TR header = new TR();
		for (final TableColumn<T> column : columns) {
			header.addElement(new TH(column.getHeader()));
		}
		table.addElement(header);
		final TBody body = new TBody();
		// With no rows the table still has its header row, followed by an empty body.
		for (final T row : rows) {
			final TR tr = new TR();
			for (final TableColumn<T> column : columns) {
				final TD cell = new TD();
				// Every column fills one cell of each row, in column order. getRenderer is asked
				// afresh for every cell.
				column.getRenderer().render(cell, row);
				tr.addElement(cell);
			}
			body.addElement(tr);
		}
		table.addElement(body);
		return table.toString();
	}
}
