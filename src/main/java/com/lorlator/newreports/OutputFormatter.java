package com.lorlator.newreports;

import com.lorlator.loader2.ReportData;
import com.lorlator.util.cell.CellValue;

/**
 * Where a report generator writes its report: title and headers, the rows of cells, and the
 * marks that open and close the report, its sections, tables, groups and rows. One implementation
 * a report format (HTML page, spreadsheet, CSV). The generators name the same steps by different
 * names (start/begin/open, finish/end/close); each is declared as they call it.
 */
public interface OutputFormatter
{
	// The report as a whole

	void start();

	void start(String title, String subtitle, String... columns);

	void start(String title, String subtitle, String note, String... columns);

	void startReport(String title, String subtitle, String... columns);

	void startReport(String title, String subtitle, String note, String... columns);

	void begin(String title, String subtitle, String... columns);

	void open(String title, String subtitle, String... columns);

	void endReport();

	void end();

	void finish();

	void close();

	void noMoreData();

	// Title, headers and text

	void writeTitle(String title);

	void writeTitle(String title, String subtitle, String... columns);

	void writeSubtitle(String subtitle);

	void writeHeader(String... columns);

	void writeHeader(String title, String subtitle, String... columns);

	void writeHeader(String title, String subtitle, String note, String... columns);

	void writeHeaders(String... columns);

	void setColumns(String title, String subtitle, String... columns);

	void writeColumns(String... columns);

	void endHeader();

	void writeCriteria(String[][] criteria);

	void writeSummary(String[][] summary);

	void writeMessage(String message);

	void writeText(String text);

	void writeLine(String line);

	void writeNoRecords();

	void writeEmpty();

	// Body, tables, sections and groups

	void startBody();

	void beginBody();

	void beginData();

	void startTable();

	void endTable();

	void endSection();

	void closeSection();

	void endGroup();

	void endBlock();

	// Rows

	void startRows();

	void beginRows();

	void endRows();

	/**
	 * CellValue arguments write a data row; the writeRow taking Strings writes the headers
	 * instead.
	 */
	void writeRow(CellValue... cells);

	void writeCells(CellValue... cells);

	void closeRow();

	// The steps as the CSV loader reports' formatter names them; each is the step of that role above.

	/** The title and subtitle of the report, then the headers of its columns. */
	default void writeRow(String title, String subtitle, String... columns)
	{
		// Overload choice by argument type: writeRow with Strings goes here, not to the data row.
		writeHeader(title, subtitle, columns);
	}

	/** The title, subtitle and note of the report, then the headers of its columns. */
	default void writeLabeledRow(String title, String subtitle, String note, String... columns)
	{
		writeHeader(title, subtitle, note, columns);
	}

	/** The criteria the report ran with, a label and value a row. */
	default void writeHeaderTable(String[][] table)
	{
		writeCriteria(table);
	}

	default void startReport()
	{
		// The no-argument startReport; the ones with a title and columns are left to each format.
		start();
	}

	/** Closes the row written last. */
	default void writeLastArgs()
	{
		// writeLastArgs is closeRow; a format that overrides it alone changes how rows end for
		// writeCellsPerLine.
		closeRow();
	}

	default void writeTable(String[][] rows)
	{
		writeSummary(rows);
	}

	/** A row of labels, then the row of their values. */
	default void writeLabeledValues(String[] labels, String[] values)
	{
		// Two separate rows: labels first, their values beneath in the same order.
		writeColumns(labels);
		writeColumns(values);
	}

	default void writeFooterTable(String[][] rows)
	{
		writeSummary(rows);
	}

	/** A table whose columns are all of the width given; the formats that size no columns write it as it is. */
	default void writeFixedWidthTable(String[][] table, int width)
	{
		// The width is ignored here; only formats that size columns override this.
		writeSummary(table);
	}

	default void newLine()
	{
		writeEmpty();
	}

	/** The values of the report data as a table; the column and alignment only matter to the formats that place them. */
	default void writeField(ReportData data, int column, boolean alignLeft)
	{
		// Column and alignment are ignored here: all of the data's values are written as one
		// table.
		writeSummary(data.getValues());
	}

	default void writeLinkField(ReportData data, int column, boolean alignLeft)
	{
		writeSummary(data.getValues());
	}

	default void writeDateField(ReportData data, int column)
	{
		writeSummary(data.getValues());
	}

	default void writeTextField(ReportData data, int column)
	{
		writeSummary(data.getValues());
	}

	default void writeNumberField(ReportData data, int column)
	{
		writeSummary(data.getValues());
	}

	default void writeDateTimeField(ReportData data, int column)
	{
		writeSummary(data.getValues());
	}

	default void writeStatusField(ReportData data, int column)
	{
		writeSummary(data.getValues());
	}

	/** Moves rows already written; the formats that write each row as it comes cannot, and leave them. */
	default void shiftRows(int from, int amount)
	{
	}

	/** The rows written so far. */
	int getRowCount();

	ReportFormat getFormat();

	/** Each cell on a line of its own, then closes the row. */
	default void writeCellsPerLine(CellValue... cells)
	{
		// With null cells only the row is closed.
		if (cells != null)
		{
			for (CellValue cell : cells)
			{
				// One call per cell, so each cell is written on its own line.
				writeCells(cell);
			}
		}
		writeLastArgs();
	}

	/** A caption above the report's table; the formats show it as a subtitle. */
	default void writeCaption(String caption)
	{
		writeSubtitle(caption);
	}
}
