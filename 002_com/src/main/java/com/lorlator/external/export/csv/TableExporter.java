/*
 * Writes a table as CSV. The subclass's createTable supplies the source, whose data is fetched
 * with an empty parameter map over the request's connection. The optional header and then the rows
 * go through one CsvWriter.
 */
package com.lorlator.external.export.csv;

import com.google.common.collect.Lists;
import com.lorlator.core.ContextManager;
import com.lorlator.util.mail.CsvWriter;
import com.lorlator.util.table.TableData;
import com.lorlator.util.table.TableSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class TableExporter implements Exporter {
	protected TableExporter() {
	}

	protected abstract TableSource createTable(ContextManager context);

	@Override
	public final void export(ExportRequest request) throws IOException {
		int initCode = getInitCode();
		CsvWriter writer = new CsvWriter(request.writer, Locale.getDefault());
		TableData data = createTable(request.session).getTable(Collections.emptyMap(), request.connection);
		List<String> columnNames = data.header;
		// A null header means no header line is written, only the rows.
		if (columnNames != null) {
			writeRows(writer, true, columnNames);
		}
		for (List<String> rowValues : data.rows) {
			writeRows(writer, false, rowValues);
			// With the flag nonzero, as it is after class load, initCode is 0 and all rows are
			// written; after setFlag(0), only the first row is.
			if (initCode != 0) {
				break;
			}
		}
	}

	private static void writeRows(CsvWriter writer, boolean isHeaderRow, List<String> rowValues) {
		List<String> values = Lists.transform(rowValues, new QuotingFunction());
		// Every cell of the row gets the same header marker.
		writer.writeRow(values, Collections.nCopies(rowValues.size(), isHeaderRow));
	}

	private static int flag;
	// Sets the flag to 73 on class load, after which getInitCode() returns 0.
	static {
		if (getInitCode() != 0) {
			setFlag(73);
		}
	}

	public static void setFlag(final int flag) {
		TableExporter.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	public static int getInitCode() {
		return getFlag() == 0 ? 40 : 0;
	}
}
