/*
 * Template for exports that turn a table source into CSV. A subclass supplies the TableSource
 * through createTable, and export reads it over the request's connection, then writes the optional
 * header row followed by each data row to the request's writer. Each string in a row becomes a
 * cell through LineParser, together with a per-cell flag that marks header cells. A static
 * ViewContext array is shared with UserRowMapper, which reads it while mapping each row.
 */
package com.lorlator.external.export;

import com.google.common.collect.Lists;
import com.lorlator.core.ContextManager;
import com.lorlator.util.cell.TableData;
import com.lorlator.util.cell.TableSource;
import com.lorlator.util.csv.CsvWriter;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class TableExporter implements Exporter {
	protected TableExporter() {
	}

	static {
		if (getTableCache() == null) {
			setTableCache(new ViewContext[3]);
		}
	}

	@Override
	public final void export(final ExportRequest request) throws IOException {
		final ViewContext[] cache = getTableCache();
		final CsvWriter writer = new CsvWriter(request.writer,
				Locale.getDefault());
		final TableSource table = createTable(request.context);
		// The table gets no parameters, only an empty map, so every source must work without any.
		final TableData tableData = table.getTable(Collections.<String, String[]> emptyMap(),
				request.connection);
		// Headers are optional; when the list is null, only data rows are written.
		if (tableData.headers != null) {
			writeRows(writer, true, tableData.headers);
		}
		for (final Object row : tableData.rows) {
			// Rows must be lists of strings. The cast only checks that a row is a List, so an
			// element of another type fails later, when LineParser receives it.
			writeRows(writer, false, (List<String>) row);
			if (cache == null) {
				break;
			}
		}
	}

	/**
	 * nCopies builds a flag list of the same length as the row: all true for a header row and all
	 * false otherwise. For example, a 3-column header gives the flags [true, true, true].
	 */
	private static final void writeRows(final CsvWriter csvWriter, final boolean header, final List<String> list) {
		csvWriter
				.writeRow(Lists.transform(list, new LineParser()), Collections.nCopies(list.size(), header));
	}

	protected abstract TableSource createTable(ContextManager p0);

	public static void setTableCache(final ViewContext[] tableCache) {
		TableExporter.tableCache = tableCache;
	}

	public static ViewContext[] getTableCache() {
		return TableExporter.tableCache;
	}

	private static ViewContext[] tableCache;
}
