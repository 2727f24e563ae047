package com.lorlator.newreports;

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

	void writeRow(CellValue... cells);

	void writeCells(CellValue... cells);

	void closeRow();

	/** A caption above the report's table; the formats show it as a subtitle. */
	default void writeCaption(String caption)
	{
		writeSubtitle(caption);
	}
}
