package com.lorlator.newreports.generators;

import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;

import java.sql.SQLException;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * A report of one table: its title and the headers of its columns (message keys), the rows a
 * subclass writes, then the summary rows it gathered on the way.
 */
public abstract class AbstractReportGenerator implements ReportGenerator
{
	/** The summary rows of a report that gathered none. */
	protected static final String[][] DEFAULT_ROWS = new String[0][0];

	private final String title;
	private final OutputFormatter formatter;

	/**
	 * @param title the name the report was started under
	 * @param formatter where the report is written
	 */
	protected AbstractReportGenerator(String title, OutputFormatter formatter)
	{
		this.title = title;
		this.formatter = formatter;
	}

	/** The report's title (a message key, or the name it was started under). */
	protected String getTitle()
	{
		return title;
	}

	/** The message keys of the column headers. */
	protected abstract Collection<String> getColumnKeys(ReportContext context);

	/** Writes the rows of the report. */
	protected abstract void populate(ReportContext context, OutputFormatter formatter) throws SQLException;

	/** The summary rows, label and value, gathered while the rows were written. */
	protected abstract String[][] getRows();

	/** Whether the report is written in pages; a report read back as one table is not. */
	protected boolean isPaginated()
	{
		return true;
	}

	protected final OutputFormatter getFormatter()
	{
		return formatter;
	}

	@Override
	public void generate(ReportContext context) throws SQLException, ReportWizardException
	{
		// Every header key is resolved before anything is written. A missing key throws
		// MissingResourceException and leaves the output empty.
		ResourceBundle bundle = context.getResourceBundle();
		Collection<String> keys = getColumnKeys(context);
		String[] headers = new String[keys.size()];
		int i = 0;
		for (String key : keys)
		{
			// Headers follow the iteration order of getColumnKeys, which must match the order of
			// the values populate writes.
			headers[i++] = bundle.getString(key);
		}
		// The header must come first, since formatters write rows after it.
		formatter.writeHeader(getTitle(), context.getTitle(), headers);
		// Rows are written before getRows is called, because the summary is gathered while
		// populate runs.
		populate(context, formatter);
		String[][] rows = getRows();
		// Null or empty summary rows, as with DEFAULT_ROWS, write no summary at all.
		if (rows != null && rows.length > 0)
		{
			formatter.writeSummary(rows);
		}
		// This is not reached when populate throws, so the report is then left unended.
		formatter.endReport();
	}
}
