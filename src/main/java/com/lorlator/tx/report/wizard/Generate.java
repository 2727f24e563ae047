/*
 * Builds the whole report in memory before sending it anywhere. write renders the header and every
 * row into a byte buffer in the chosen encoding, then generate copies that buffer to the stream,
 * to a file, or to both. With toFile the result is a GeneratedReport for the file. Otherwise it is
 * a view that appends the HTML, or nothing for CSV, whose bytes reach only the stream.
 */
package com.lorlator.tx.report.wizard;

import com.lorlator.appl.report.wizard.ReportColumnInstance;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.SQLGenerator;
import com.lorlator.core.ContextManager;
import com.lorlator.files.ReportFile;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.view.DetailView;
import com.lorlator.view.report.GeneratedReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Runs a wizard report: its query is generated from the report's columns and criteria, and the
 * rows are written as CSV (CSV and spreadsheet formats) or as an HTML table (the others), to the
 * given stream and, for a scheduled run, to a file of the upload path's reports folder.
 */
public final class Generate {

	private Generate() {
	}

	public static DetailView generate(HtmlHelper htmlHelper, ContextManager contextManager, ReportFormat format, ReportContext context,
			String name, ReportWizardDAO dao, String charset, OutputStream out, boolean toFile, Connection connection, String ownerName)
			throws IOException, SQLException, ReportWizardException {
		if (dao == null) {
			// only wizard reports are run here
			throw new ReportWizardException(ReportWizardError.NO_SUCH_REPORT);
		}
		// A missing or unsupported charset name falls back to the report's own charset, so
		// Charset.forName only sees supported names.
		Charset encoding = charset == null || !Charset.isSupported(charset) ? dao.getCharset() : Charset.forName(charset);
		boolean csv = format == ReportFormat.CSV || format == ReportFormat.SPREADSHEET;
		String sql = dao.generateSql(DatabaseType.of(connection), context);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the writer flushes its buffer into bytes, which is why bytes is read only after
		// this block ends.
		try (Writer writer = new OutputStreamWriter(bytes, encoding)) {
			// The headings come from the column instances, but each row's cells follow the result
			// set's column count, so they line up only when the query selects one column per
			// instance.
			write(writer, dao.getColumnInstances(), connection, sql, new SQLGenerator().getParameters(dao), csv);
		}
		// A null stream is allowed, for example when a run only writes a file.
		if (out != null) {
			bytes.writeTo(out);
		}
		// A null or empty report title falls back to the given name.
		String title = dao.getTitle() == null || dao.getTitle().isEmpty() ? name : dao.getTitle();
		if (toFile) {
			File directory = new File(contextManager.getUploadPath(), "reports");
			// This creates the folder and its parents on the first run; if the folder is still
			// missing, opening the file throws FileNotFoundException.
			directory.mkdirs();
			// For a name of "sales" in CSV, the file is "sales-" plus the current milliseconds
			// plus ".csv", which separates repeated runs.
			File file = new File(directory, name + "-" + System.currentTimeMillis() + (csv ? ".csv" : ".html"));
			try (OutputStream fileOut = new FileOutputStream(file)) {
				bytes.writeTo(fileOut);
			}
			return new GeneratedReport(title, new ReportFile(file));
		}
		// The HTML is decoded with the same encoding it was written in; in CSV the returned view
		// appends nothing.
		final String page = csv ? null : new String(bytes.toByteArray(), encoding);
		return viewContext -> {
			if (page != null) {
				viewContext.getPageBuffer().append(page);
			}
		};
	}

	private static void write(Writer writer, List<ReportColumnInstance> columns, Connection connection, String sql, List<String> parameters, boolean csv)
			throws IOException, SQLException {
		if (!csv) {
			writer.write("<table class=\"report\"><tr>");
		}
		for (int i = 0; i < columns.size(); i++) {
			ReportColumnInstance column = columns.get(i);
			String heading = column.getFunction() == null ? column.getColumn().getLabel()
					: column.getFunction() + " " + column.getColumn().getLabel();
			// A column with a function gets a heading such as "SUM Amount". In CSV, fields after
			// the first are preceded by a comma.
			writer.write(csv ? (i > 0 ? "," : "") + csvField(heading) : "<th>" + StringEscapeUtils.escapeHtml4(heading) + "</th>");
		}
		writer.write(csv ? "\r\n" : "</tr>");
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			// Each parameter is bound as a string, the i-th at position i + 1.
			for (int i = 0; i < parameters.size(); i++) {
				statement.setString(i + 1, parameters.get(i));
			}
			ResultSet rs = statement.executeQuery();
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				if (!csv) {
					writer.write("<tr>");
				}
				for (int i = 1; i <= count; i++) {
					String value = rs.getString(i);
					// A null value becomes an empty CSV field or an empty table cell.
					writer.write(csv ? (i > 1 ? "," : "") + csvField(value)
							: "<td>" + (value == null ? "" : StringEscapeUtils.escapeHtml4(value)) + "</td>");
				}
				writer.write(csv ? "\r\n" : "</tr>");
			}
		}
		if (!csv) {
			writer.write("</table>");
		}
	}

	private static String csvField(String value) {
		if (value == null) {
			return "";
		}
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			// A value needing quotes is wrapped in quotes with each quote doubled; for example
			// a"b,c becomes "a""b,c".
			return '"' + value.replace("\"", "\"\"") + '"';
		}
		return value;
	}
}
