/*
 * Writes a report table as CSV: a subclass supplies the source via loadTable, and export fetches
 * its table with an empty map and the request's criteria, then writes the optional header row and
 * each data row. A shared static string array, set to a one-element array at class load if unset,
 * is also read by the user row mapper.
 */
package com.lorlator.external.report.export;

import com.google.common.collect.Lists;
import com.lorlator.core.ContextManager;
import com.lorlator.util.ReportCells.ReportTable;
import com.lorlator.util.ReportCells.SectionEnrollment;
import com.lorlator.util.csv.CsvWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class TableExporter implements ReportExport
{
	private static String[] strings;

	static
	{
		if (getStrings() == null)
			setStrings(new String[1]);
	}

	protected TableExporter()
	{
	}

	@Override
	public final void export(ExportRequest ctx) throws IOException
	{
		CsvWriter csvOut = new CsvWriter(ctx.output, Locale.getDefault());

		ReportTable table = loadTable(ctx.context).getTable(Collections.emptyMap(), ctx.criteria);
		String[] marker = getStrings();
		if (table.header != null)
			writeRows(csvOut, true, table.header);
		for (List<String> rows : table.rows)
		{
			writeRows(csvOut, false, rows);
			// If the array was set to null, output stops after the first data row.
			if (marker == null)
				break;
		}
	}

	// Header cells are flagged true, data cells false.
	private static final void writeRows(CsvWriter out, boolean isHeader, List<String> rows)
	{
		out.writeRow(Lists.transform(rows, new CellTextFunction())
				, Collections.nCopies(rows.size(), isHeader));
	}

	protected abstract SectionEnrollment loadTable(ContextManager context);

	public static void setStrings(String[] value) {
		strings = value;
	}

	public static String[] getStrings() {
		return strings;
	}

	private static IOException passThrough(IOException e) {
		return e;
	}
}
