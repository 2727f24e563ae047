package com.lorlator.view.report;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A progress report of items of type T, written as a spreadsheet to a stream: the title rows, a
 * table (a heading row of the columns' labels, then a row an item), and the summary rows below it.
 */
public abstract class ReportBase<T> {

	protected final OutputStream out;
	protected final ViewContext viewContext;
	protected final List<T> items;
	protected final MatchContext scope;
	protected final ProgressStats stats;
	protected final Map<String, Enrollment> courseInfo;

	/** The rows of the report. */
	protected final SheetWriter writer = new SheetWriter();

	/** The totals written after the table, by the key of their message; none where null. */
	protected Map<String, Integer> summary;

	protected ReportBase(OutputStream out, ViewContext viewContext, List<T> items, MatchContext scope,
			ProgressStats stats, Map<String, Enrollment> courseInfo) {
		this.out = out;
		this.viewContext = viewContext;
		this.items = items;
		this.scope = scope;
		this.stats = stats;
		this.courseInfo = courseInfo;
	}

	/**
	 * Writes the report to its stream.
	 */
	public void write() throws IOException {
		// Order matters because each step appends rows to the one writer: title rows, then the
		// table, then the summary. Nothing reaches the stream until writeTo.
		writeTitle();
		writeTable();
		writeBody();
		writer.writeTo(out, viewContext.getLocale());
	}

	/** The rows above the table. */
	protected abstract void writeTitle();

	/** The columns of the table, in their order. */
	protected abstract List<ValueRenderer<T>> createColumns();

	/** The table: the heading row, then a row an item. */
	protected void writeTable() {
		List<ValueRenderer<T>> columns = createColumns();
		// The heading and every row have one cell per column, in the order createColumns gives.
		CellValue[] heading = new CellValue[columns.size()];
		for (int c = 0; c < heading.length; c++) {
			heading[c] = CellFactory.create(columns.get(c).render(viewContext));
		}
		writer.addRow(heading);
		// An empty item list still writes the heading row.
		for (T item : items) {
			CellValue[] row = new CellValue[columns.size()];
			for (int c = 0; c < row.length; c++) {
				row[c] = CellFactory.create(columns.get(c).render(viewContext, item));
			}
			writer.addRow(row);
		}
	}

	/** The summary below the table: a row a total, its label and its count. */
	protected void writeBody() {
		// With no summary set, the report ends with the table. Rows follow the map's iteration
		// order, so a LinkedHashMap keeps them in insertion order.
		if (summary != null) {
			for (Map.Entry<String, Integer> total : summary.entrySet()) {
				writer.addRow(CellFactory.create(viewContext.getBundle().getString(total.getKey())),
						CellFactory.of(total.getValue().intValue()));
			}
		}
	}
}
