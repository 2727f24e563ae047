/*
 * Writes report content as rows of cells to a ReportWriter: title lines, two-column tables,
 * labeled values, header arrays and per-question result blocks built from ReportCell data. Each
 * written row that a method counts raises rowCount through advanceRowCount. Once rowCount passes
 * limit and pageBreaks is on, flushPage and the other checks set aborted, and from then on
 * writeTable appends a footer that quotes the limit. Most methods read one static flag on entry,
 * and their loops stop after the first element depending on whether that flag is zero. Labels come
 * from the user's language bundle, looked up by keys that decryptString decodes from a table built
 * in the static block.
 */
package com.lorlator.newreports.formatters;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.db.Clock2;
import com.lorlator.loader2.ReportCell;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.ReportInterruptedException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.ReportWriter;
import com.lorlator.util.mail.CsvWriter;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formatter for spreadsheet reports.
 */
public class SpreadsheetOutputFormatter implements OutputFormatter {

	/**
	 * Used only by withDate to format the current time.
	 */
	private final CalendarFactory context;
	private final ReportWriter writer;
	/**
	 * Compared with rowCount in needsPageBreak and printed in the footer text.
	 */
	private final int limit;
	/**
	 * When false, needsPageBreak returns false at any row count, so aborted is only ever set
	 * through a page break with this on.
	 */
	private final boolean pageBreaks;
	/**
	 * Set by writeTwoColumns, writeThreeColumns, writeHeader and setLastArgs, and replayed as a
	 * row by writeLastArgs; null until one of these runs.
	 */
	private String[] lastArgs = null;
	/**
	 * Counts only rows that callers pass to advanceRowCount; blank flush rows, footer rows and
	 * some block rows are written without counting.
	 */
	private int rowCount = 0;
	/**
	 * Set true on a page break and never reset here, so every later writeTable call writes another
	 * footer.
	 */
	private boolean aborted = false;

	private final Locale locale;
	/**
	 * Loaded from the user's language, not from locale; locale only affects the date format.
	 */
	private final ResourceBundle messages;

	/**
	 * user must not be null, because its language is read here.
	 */
	public SpreadsheetOutputFormatter(final ReportWriter writer, CalendarFactory context, Locale locale, int limit, User user, boolean pageBreaks) {
		this.context = context;
		this.writer = writer;
		this.locale = locale;
		this.limit = limit;
		this.messages = LocaleMessages.getBundle(user.getLanguage());
		this.pageBreaks = pageBreaks;
	}

	@Override
	public void writeTwoColumns(String reportTitle, String interval, String... arguments) {
		// Only remembers the arguments; no row is written from them until writeLastArgs.
		this.lastArgs = arguments;
		writer.writeRow(
			Arrays.asList(
				CellFactory.text(reportTitle),
				CellFactory.text(withDate(interval))
			),
			Arrays.asList(true, false)
		);
		advanceRowCount(1);
	}

	@Override
	public void writeThreeColumns(String reportTitle, String label, String interval, String... arguments) {
		this.lastArgs = arguments;
		writer.writeRow(
			Arrays.asList(
				CellFactory.text(reportTitle),
				CellFactory.text(withDate(label)),
				CellFactory.text(interval)
			),
			Arrays.asList(true, false, false)
		);
		advanceRowCount(1);
	}

	private final String withDate(String s) {
		// Appends the current time with no separator, so s must carry its own trailing spacing.
		return s + EKPDate.showDate(Clock2.now(), true, locale, context);
	}

	@Override
	public void writeRows(String[][] table) {
		// The flag is read before the null check, but it only matters inside the loop.
		int flag = getFlag();
		if (table == null) return;

		// Writes a blank separator row, or sets aborted and skips it when over the limit.
		flushPage();
		// Counts the separator even when flushPage skipped writing it.
		advanceRowCount(1);

		for (String[] row : table) {
			try {
				// Each row needs at least two entries; rows with a blank second entry are neither
				// written nor counted.
				if (!Validate.isBlank(row[1])) {
					writer.writeRow(
						Arrays.asList(
							CellFactory.text(row[0]),
							CellFactory.text(row[1])
						),
						Arrays.asList(true, false)
					);
					advanceRowCount(1);
				}
			} catch (ReportInterruptedException ex) {
				throw wrapException(ex);
			}
			// With the shared flag at zero, only the first row of the table is considered.
			if (flag == 0) {
				break;
			}
		}

		flushPage();

	}

	/**
	 * Appends a blank row. When a page break is due it sets aborted, and it skips the blank row if
	 * the shared flag is nonzero (inverse flag zero).
	 */
	protected final void flushPage() {
		int flag = getInverseFlag();
		if (needsPageBreak()) {
			aborted = true;
			if (flag == 0) {
				return;
			}
		}
		try {
			writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * True only when rowCount is strictly above limit and pageBreaks is on; with limit 100, 100
	 * rows gives false and 101 gives true.
	 */
	private boolean needsPageBreak() {
		try {
			if (this.rowCount <= this.limit) return false;
			if (!pageBreaks) return false;
			return true;
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public final void writeEmptyTable() {
		// A zero-row table writes nothing itself; it only adds the footer when aborted is already
		// set.
		writeTable(new String[0][0]);
	}

	@Override
	public final void writeLine(String single) {
		int flag = getFlag();
		// A null or empty line writes an empty table. With a nonzero shared flag it stops there;
		// with the flag at zero it also writes the two-cell row below with that null or empty
		// value.
		if (single == null || single.isEmpty()) {
			writeTable(new String[0][0]);
			if (flag != 0) {
				return;
			}
		}
		writeTable(new String[][] {{single, ""}});
	}

	@Override
	public final void writeTable(String[][] table) {
		int flag = getFlag();
		// table must not be null, and each row must hold at least two entries.
		int rows = table.length;
		if (rows > 0) {
			flushPage();
			for (int i = 0; i < rows; ++i) {
				writer.writeRow(Arrays.asList(CellFactory.text(table[i][0]), CellFactory.text(table[i][1])), Arrays.asList(true, false));
				advanceRowCount(1);
				if (flag == 0) {
					break;
				}
			}
		}
		try {
			// Once aborted, each call ends with a blank row and a footer.
			if (aborted) {
				flushPage();
				writeFooter();
			}
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public void writeLastArgs() {
		// Goes through writeArray, so a flushPage follows the row.
		writeArray(this.lastArgs);
	}

	@Override
	public void writeCellRow(CellValue... cellValues) {
		try {
			// Over the limit, this sets aborted and throws ReportInterruptedException, so callers
			// of writeCellRow must expect it.
			if (needsPageBreak()) {
				aborted = true;
				throw new ReportInterruptedException(decryptString(-9274, 26989));
			}
			writer.writeRow(
				Arrays.asList(cellValues),
				Collections.nCopies(cellValues.length, false)
			);
			advanceRowCount(1);
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public final void writeLabeledValues(String[] values, String[] levels) {
		// Uses the inverse flag: when a break is due and the shared flag is nonzero, nothing at
		// all is written.
		int flag = getInverseFlag();
		try {
			if (needsPageBreak()) {
				aborted = true;
				if (flag == 0) {
					return;
				}
			}
			flushPage();
			// levels and values are parallel; values must be at least as long as levels. These
			// rows are not counted, and the loop stops after the first pair when the shared flag
			// is nonzero.
			if (levels != null) {
				for (int i = 0; i < levels.length; ++i) {
					writer.writeRow(Arrays.asList(CellFactory.text(levels[i]), CellFactory.text(values[i])), Arrays.asList(true, false));
					if (flag != 0) {
						break;
					}
				}
			}
			flushPage();
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public final void writeHeaders(String... headers) {
		writeArray(headers);
	}

	@Override
	public final void endTable() {
		flushPage();
	}

	@Override
	public final void writeTitle(String title) {
		// A single cell flagged true, counted, then followed by a blank flush row.
		writer.writeRow(Arrays.asList(CellFactory.text(title)), Collections.singletonList(true));
		advanceRowCount(1);
		flushPage();
	}

	@Override
	public final void endSection() {
		flushPage();
	}

	@Override
	public final void writeArrayRows(String[][] tables) {
		// tables must not be null; the counted separator comes first, then each array is written
		// with its own flush.
		int flag = getFlag();
		flushPage();
		advanceRowCount(1);
		for (String[] table : tables) {
			writeArray(table);
			if (flag == 0) {
				break;
			}
		}
	}

	@Override
	public final void writeArrayTable(String[][] tables, int unused) {
		writeArrayRows(tables);
	}

	public void writeArray(String[] values) {
		writeArrayRow(true, values);
	}

	/**
	 * flush decides whether a flushPage follows the row; writeArray always passes true.
	 */
	public void writeArrayRow(boolean flush, String[] values) {
		int flag = getFlag();
		try {
			if (values == null) {
				flushPage();
			}
			if (values != null || flag == 0) {
				// Guava's Lists.transform wraps each string as a text cell, and every cell is
				// flagged true.
				writer.writeRow(Lists.transform(Arrays.asList(values), new Function<String, CellValue>() {
					@Override
					public CellValue apply(final String from) {
						return CellFactory.text(from);
					}
				}), Collections.nCopies(values.length, true));
				advanceRowCount(1);
			}
			if (flush) {
				flushPage();
			}
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * The only place rowCount changes.
	 */
	protected final void advanceRowCount(final int rows) {
		this.rowCount += rows;
	}

	/**
	 * Footer of three uncounted rows: blank, a message with limit between two table strings, and
	 * blank again.
	 */
	private final void writeFooter() {
		writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
		writer.writeRow(Arrays.asList(CellFactory.text(decryptString(-9271, -20104) + limit + decryptString(-9272, -7343))), Collections.singletonList(true));
		writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
	}

	@Override
	public final void writeTrueFalse(ReportCell table, int number, boolean showMarks) {
		// Passing true also writes the three score headings and replaces lastArgs with them.
		writeHeader(table, number, true);
		String[][] tables = table.getValues();
		int flag = getFlag();
		boolean groupType;
		// A selection that parses to 1 puts the mark on row 0. Any other number, non-numeric text
		// or null (parseInt throws NumberFormatException) puts it on row 1.
		String columns = table.getSelection();
		try {
			int columnIndex = Integer.parseInt(columns);
			groupType = columnIndex == 1;
		} catch (Exception ex) {
			groupType = false;
		}
		// values holds at least three parallel arrays; the length of the first sets the number of
		// rows. These rows are not counted in rowCount.
		for (int i = 0; i < tables[0].length; ++i) {
			CellValue[] cellValues = new CellValue[4];
			try {
				cellValues[0] = CellFactory.text(tables[0][i]);
				cellValues[1] = CellFactory.text(tables[1][i]);
				cellValues[2] = CellFactory.text(tables[2][i]);
				if (showMarks) {
					if ((i == 0 && groupType) || (i == 1 && !groupType)) {
						cellValues[3] = CellFactory.text("" + messages.getString(decryptString(-9273, 28526)) + "");
						if (flag == 0) {
							cellValues[3] = CellFactory.EMPTY;
						}
					} else {
						cellValues[3] = CellFactory.EMPTY;
					}
				} else {
					cellValues[3] = CellFactory.EMPTY;
				}
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
			writer.writeRow(Arrays.asList(cellValues), Collections.nCopies(4, false));
			if (flag == 0) {
				break;
			}
		}
		writeNote(table.getNotes());
	}

	@Override
	public final void writeMultipleChoice(ReportCell table, int number, boolean showMarks) {
		writeHeader(table, number, true);
		String[][] tables = table.getValues();
		int flag = getFlag();
		boolean[] selected = new boolean[tables[0].length];
		String columns = table.getSelection();
		// Choices are numbered from 1 and matched by substring, so a selection of "12" marks
		// choices 1, 2 and 12; a null selection throws, is caught and leaves the choice unmarked.
		for (int i = 1; i <= tables[0].length; ++i) {
			selected[i - 1] = false;
			try {
				if (columns.indexOf(i + "") > -1) {
					selected[i - 1] = true;
				}
			} catch (Exception ex) {
			}
			if (flag == 0) {
				break;
			}
		}
		for (int i = 0; i < tables[0].length; ++i) {
			CellValue[] cellValues = new CellValue[4];
			try {
				cellValues[0] = CellFactory.text(tables[0][i]);
				cellValues[1] = CellFactory.text(tables[1][i]);
				cellValues[2] = CellFactory.text(tables[2][i]);
				// The mark cell is filled only when marks are shown and the choice was selected;
				// unlike writeTrueFalse, each row here is counted.
				if (showMarks && selected[i]) {
					cellValues[3] = CellFactory.text("" + messages.getString(decryptString(-9273, 28526)) + "");
					if (flag == 0) {
						cellValues[3] = CellFactory.EMPTY;
					}
				} else {
					cellValues[3] = CellFactory.EMPTY;
				}
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
			writer.writeRow(Arrays.asList(cellValues), Collections.nCopies(4, false));
			advanceRowCount(1);
			if (flag == 0) {
				break;
			}
		}
		writeNote(table.getNotes());
	}

	@Override
	public final void writeMatrix(ReportCell table, int number) {
		writeHeader(table, number, false);
		// By the casts, the grid holds row labels, column labels, percentages and totals in that
		// order. groupRows.length sizes both dimensions, so every other array must be at least
		// that long.
		List list = table.getGrid();
		final String[] groupRows = (String[]) list.get(0);
		int flag = getFlag();
		final String[] groupColumns = (String[]) list.get(1);
		final String[][] percentages = (String[][]) list.get(2);
		final String[][] totals = (String[][]) list.get(3);
		final int tableLength = groupRows.length;
		// Only this heading row is counted; the matrix rows that follow are not.
		writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9279, 32139)) + "")), Collections.singletonList(false));
		advanceRowCount(1);
		CellValue[] cellValues = new CellValue[tableLength + 1];
		cellValues[0] = CellFactory.EMPTY;
		for (int i = 0; i < tableLength; ++i) {
			cellValues[i + 1] = CellFactory.text(groupColumns[i]);
			if (flag == 0) {
				break;
			}
		}
		writer.writeRow(Arrays.asList(cellValues), Collections.nCopies(tableLength + 1, false));
		for (int i = 0; i < tableLength; ++i) {
			cellValues = new CellValue[tableLength + 1];
			cellValues[0] = CellFactory.text(groupRows[i]);
			for (int j = 0; j < tableLength; ++j) {
				// Percentage and total are joined with no separator.
				cellValues[j + 1] = CellFactory.text(percentages[i][j] + "" + totals[i][j] + "");
				if (flag == 0) {
					break;
				}
			}
			writer.writeRow(Arrays.asList(cellValues), Collections.nCopies(tableLength + 1, false));
			if (flag == 0) {
				break;
			}
		}
		writeNote(table.getNotes());
	}

	@Override
	public final void writeOptionList(ReportCell table, int number) {
		// Inverse flag: the option loop stops after the first option when the shared flag is
		// nonzero.
		int flag = getInverseFlag();
		writeHeader(table, number, false);
		String[][] tables = table.getValues();
		int i = 0;
		// Only the second value array is used; each option row repeats the same localized label.
		while (i < tables[1].length) {
			writer.writeRow(
				Arrays.asList(CellFactory.text(messages.getString(decryptString(-9279, 32139)) + ""), CellFactory.text(tables[1][i])),
				Arrays.asList(false, false)
			);
			++i;
			if (flag != 0) {
				break;
			}
		}
		writeNote(table.getNotes());
	}

	@Override
	public final void writeSelection(ReportCell table, int number) {
		writeHeader(table, number, false);
		int flag = getFlag();
		String columns = table.getSelection();
		String[][] tables = table.getValues();
		int i = 0;
		while (i < tables[1].length) {
			CellValue[] cv = new CellValue[3];
			cv[0] = CellFactory.text(messages.getString(decryptString(-9279, 32139)) + "");
			cv[1] = CellFactory.text(tables[1][i]);
			// The mark appears only when the selection equals the option text, ignoring case; a
			// null selection leaves every row unmarked.
			cv[2] = CellFactory.text( columns != null && columns.equalsIgnoreCase(tables[1][i]) ? ("" + messages.getString(decryptString(-9273, 28526)) + "") : "");
			writer.writeRow(Arrays.asList(cv), Collections.nCopies(4, false));
			++i;
			if (flag == 0) {
				break;
			}
		}
		writeNote(table.getNotes());
	}

	@Override
	public final void writeScale(ReportCell table, int number) {
		writeHeader(table, number, true);
		int flag = getInverseFlag();
		String[][] tables = table.getValues();
		// The start label goes after the first value and the end label after the last. With a
		// single row, the end label replaces the start label only when the shared flag is zero
		// (inverse flag nonzero).
		int lastIndex = tables[0].length - 1;
		for (int i = 0; i < tables[0].length; ++i) {
			String value = "";
			if (i == 0) {
				value = "" + table.getStartLabel() + "";
			}
			if (i == lastIndex && (i != 0 || flag != 0)) {
				value = "" + table.getEndLabel() + "";
			}
			writer.writeRow(
				Arrays.asList(
					CellFactory.text(tables[0][i] + value),
					CellFactory.text(tables[1][i]),
					CellFactory.text(tables[2][i])
				),
				Collections.nCopies(4, false)
			);
			advanceRowCount(1);
			// The loop stops after the first row when the shared flag is zero.
			if (flag != 0) {
				break;
			}
		}
		// The counted summary row pairs a localized label with the cell's summary.
		writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9280, -26827)) + ""), CellFactory.text(table.getSummary())), Arrays.asList(true, false));
		advanceRowCount(1);
		writeNote(table.getNotes());
	}

	@Override
	public final void writeGroupedMatrix(ReportCell table, int number) {
		int flag = getInverseFlag();
		writeHeader(table, number, false);
		// Indexed as [group][row name][level]; lastCol is the level count taken from the first
		// group and first row.
		String[][][] columns = table.getGroupedValues();
		String[] columnNames = table.getColumnNames();
		String[] rowNames = table.getRowNames();
		String[][] columnTotals = table.getColumnTotals();
		int[][] rowTotals = table.getRowTotals();
		int lastCol = columns[0][0].length;
		// Each group takes two columns, after one leading label column; with 3 groups, colspan is
		// 7.
		int pairColumns = columnNames.length * 2;
		int colspan = pairColumns + 1;
		writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9279, 32139)) + "")), Collections.singletonList(false));
		advanceRowCount(1);
		// The level count is appended to the end of the title with no separator.
		String title = messages.getString(decryptString(-9265, 1786)) + decryptString(-9278, 14909) + table.getStartLabel() + decryptString(-9266, -26080) + messages.getString(decryptString(-9275, -2326)) + decryptString(-9278, 14909) + table.getEndLabel() + "" + lastCol;
		writer.writeRow(Arrays.asList(CellFactory.text(title)), Collections.singletonList(false));
		for (int j = 0; j < rowNames.length; ++j) {
			writer.writeRow(Arrays.asList(CellFactory.text(rowNames[j])), Collections.singletonList(true));
			advanceRowCount(1);
			// groupNames fills indices 2g and 2g+1, while groupHeaders fills 2g+1 and 2g+2 after
			// an empty cell 0. For group 2 that is names 4 and 5, and headers 5 and 6.
			CellValue[] groupNames = new CellValue[colspan - 1];
			CellValue[] groupHeaders = new CellValue[colspan];
			CellValue[][] groups = new CellValue[lastCol][colspan];
			CellValue[] totals = new CellValue[colspan];
			groupNames[0] = CellFactory.EMPTY;
			groupHeaders[0] = CellFactory.EMPTY;
			totals[0] = CellFactory.text(messages.getString(decryptString(-9250, 29827)));
			for (int group = 0; group < columnNames.length; ++group) {
				groupNames[2*group+0] = CellFactory.EMPTY;
				groupNames[2*group+1] = CellFactory.text(columnNames[group]);
				groupHeaders[2*group+1] = CellFactory.text(messages.getString(decryptString(-9249, 22902)));
				groupHeaders[2*group+2] = CellFactory.text(messages.getString(decryptString(-9268, -28582)));
				for (int l = 0; l < lastCol; ++l) {
					groups[l][0] = CellFactory.EMPTY;
					// The level number is 1-based and written as a number cell, next to that
					// level's value.
					groups[l][2*group+1] = CellFactory.number(l + 1);
					groups[l][2*group+2] = CellFactory.text(columns[group][j][l]);
					if (flag != 0) {
						break;
					}
				}
				// The column total and the row total are joined with no separator.
				totals[2*group+1] = CellFactory.text(columnTotals[group][j] + "" + rowTotals[group][j]);
				totals[2*group+2] = CellFactory.EMPTY;
				if (flag != 0) {
					break;
				}
			}
			writer.writeRow(Arrays.asList(groupNames), Collections.nCopies(colspan - 1, false));
			advanceRowCount(1);
			writer.writeRow(Arrays.asList(groupHeaders), Collections.nCopies(colspan, false));
			advanceRowCount(1);
			for (int row = 0; row < lastCol; ++row) {
				writer.writeRow(Arrays.asList(groups[row]), Collections.nCopies(colspan, false));
				advanceRowCount(1);
				if (flag != 0) {
					break;
				}
			}
			writer.writeRow(Arrays.asList(totals), Collections.nCopies(colspan, false));
			advanceRowCount(1);
			// Each row-name block ends with a flush, so a page break can set aborted between
			// blocks.
			flushPage();
			if (flag != 0) {
				break;
			}
		}

		// With no current ViewContext, this raises the shared static flag, which changes loop
		// behavior for every later call in all instances.
		if (ViewContext.getCurrent() == null) {
			flag++;
			setFlag(flag);
		}

	}

	@Override
	public final void writeLimitMessage(int size, int limit) {
		int flag = getFlag();
		try {
			// With size 0, the empty-result message is written, and the method returns when the
			// shared flag is nonzero. The limit message gets the limit and the excess; size 250
			// with limit 100 gives "100" and "150".
			if (size == 0) {
				writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9267, -18806)))), Arrays.asList(true, false));
				if (flag != 0) {
					return;
				}
			}
			writer.writeRow(Arrays.asList(CellFactory.text(MessageFormat.format(messages.getString(decryptString(-9254, -21483)), "" + limit, "" + (size - limit)))), Arrays.asList(true, false));
		} catch (ReportInterruptedException ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public int getRowCount() {
		return this.rowCount;
	}

	/**
	 * Writes three counted rows: a heading with the title and number, the description, and the
	 * count. With scores set, it then writes three localized score headings as a flushed header
	 * row and keeps them in lastArgs.
	 */
	private final void writeHeader(final ReportCell table, final int number, final boolean scores) {
		writer.writeRow(
			Arrays.asList(
				CellFactory.text(messages.getString(decryptString(-9276, 4230)) + ""),
				CellFactory.text(table.getTitle()),
				CellFactory.text("" + number)
			),
			Arrays.asList(true, false, false)
 		);
		advanceRowCount(1);
		writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9277, -32759)) + ""), CellFactory.text(table.getDescription())), Arrays.asList(true, false));
		advanceRowCount(1);
		writer.writeRow(Arrays.asList(CellFactory.text(messages.getString(decryptString(-9269, 7175)) + ""), CellFactory.text(new Integer(table.getCount()).toString())), Arrays.asList(true, false));
		advanceRowCount(1);
		if (scores) {
			lastArgs = new String[]{
				messages.getString(decryptString(-9249, 22902)),
				messages.getString(decryptString(-9268, -28582)),
				"" + messages.getString(decryptString(-9270, -28115))
			};
			writeLastArgs();
		}
	}

	/**
	 * A label row for the notes, counted, then a blank flush row that closes the block.
	 */
	private final void writeNote(String notes) {
		writer.writeRow(
			Arrays.asList(
				CellFactory.text(messages.getString(decryptString(-9251, 20492)) + decryptString(-9252, 22443)),
				CellFactory.text(notes)
			),
			Arrays.asList(true, false)
		);
		advanceRowCount(1);
		flushPage();
	}

	protected final String[] getLastArgs() {
		return this.lastArgs;
	}

	protected final void setLastArgs(String[] arguments) {
		this.lastArgs = arguments;
	}

	protected final ReportWriter getWriter() {
		return this.writer;
	}

	@Override
	public ReportFormat getFormat() {
		return ReportFormat.SPREADSHEET;
	}

	@Override
	public void writeCellsPerRow(CellValue... values) {
		int flag = getFlag();
		if (values != null) {
			for (CellValue value : values) {
				writeCellRow(value);
				if (flag == 0) {
					break;
				}
			}
		}
		writeLastArgs();
	}

	/**
	 * True only when the writer is a CsvWriter.
	 */
	public boolean isWriterGrouped() {
		return writer instanceof CsvWriter;
	}

	/**
	 * Static, so it is shared by every instance. The static block sets it to 5 when the class
	 * loads.
	 */
	private static int flag;

	public static void setFlag(int flag) {
		SpreadsheetOutputFormatter.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	/**
	 * Gives 1 when the shared flag is 0, and 0 otherwise.
	 */
	public static int getInverseFlag() {
		return getFlag() == 0 ? 1 : 0;
	}

	/**
	 * Returns its argument, so each throw rethrows the same exception with its type kept by the
	 * generic.
	 */
	private static <T extends Exception> T wrapException(T ex) {
		return ex;
	}

	// Decodes an entry of the string table once and caches it.
	private static String decryptString(int i, int k) {
		// Turns the first argument into a table index; -9266 gives 0 and -9274 gives 8, because
		// only the low bits differing from the constant survive.
		i = (i ^ 0xffffdbce) & 0xFFFF;
		if (decodedStrings[i] == null) {
			char[] chars = encodedStrings[i].toCharArray();
			// The low byte of the entry's first char selects one byte m from a fixed 256-way
			// table.
			int m=(0x000000FF&chars[0]); switch(m){ case 0:m=0x0000003e;break; case 1:m=0x0000004e;break; case 2:m=0x0000009b;break; case 3:m=0x00000028;break; case 4:m=0x000000ae;break; case 5:m=0x000000fd;break; case 6:m=0x00000045;break; case 7:m=0x0000001d;break; case 8:m=0x000000fa;break; case 9:m=0x00000082;break; case 10:m=0x00000049;break; case 11:m=0x00000018;break; case 12:m=0x000000b6;break; case 13:m=0x00000005;break; case 14:m=0x00000029;break; case 15:m=0x0000001a;break; case 16:m=0x0000008b;break; case 17:m=0x00000007;break; case 18:m=0x00000099;break; case 19:m=0x0000007f;break; case 20:m=0x0000009e;break; case 21:m=0x000000e3;break; case 22:m=0x000000eb;break; case 23:m=0x00000032;break; case 24:m=0x00000046;break; case 25:m=0x00000012;break; case 26:m=0x00000069;break; case 27:m=0x00000016;break; case 28:m=0x000000c9;break; case 29:m=0x00000081;break; case 30:m=0x00000064;break; case 31:m=0x00000098;break; case 32:m=0x0000002f;break; case 33:m=0x00000048;break; case 34:m=0x000000a1;break; case 35:m=0x0000001b;break; case 36:m=0x0000008e;break; case 37:m=0x000000f5;break; case 38:m=0x000000cf;break; case 39:m=0x00000068;break; case 40:m=0x00000085;break; case 41:m=0x00000074;break; case 42:m=0x00000093;break; case 43:m=0x000000d0;break; case 44:m=0x0000005b;break; case 45:m=0x000000c0;break; case 46:m=0x000000cd;break; case 47:m=0x000000f4;break; case 48:m=0x000000d5;break; case 49:m=0x0000005d;break; case 50:m=0x00000008;break; case 51:m=0x000000b8;break; case 52:m=0x000000e0;break; case 53:m=0x000000ea;break; case 54:m=0x00000060;break; case 55:m=0x0000002e;break; case 56:m=0x000000bc;break; case 57:m=0x000000ed;break; case 58:m=0x000000de;break; case 59:m=0x0000008a;break; case 60:m=0x0000004b;break; case 61:m=0x0000000c;break; case 62:m=0x00000072;break; case 63:m=0x00000076;break; case 64:m=0x0000007c;break; case 65:m=0x000000b9;break; case 66:m=0x000000cc;break; case 67:m=0x0000005c;break; case 68:m=0x000000dc;break; case 69:m=0x00000091;break; case 70:m=0x000000a7;break; case 71:m=0x000000f7;break; case 72:m=0x000000c2;break; case 73:m=0x000000ce;break; case 74:m=0x00000051;break; case 75:m=0x00000001;break; case 76:m=0x000000f6;break; case 77:m=0x000000ef;break; case 78:m=0x0000008c;break; case 79:m=0x00000071;break; case 80:m=0x00000057;break; case 81:m=0x0000006e;break; case 82:m=0x00000015;break; case 83:m=0x00000033;break; case 84:m=0x0000004a;break; case 85:m=0x00000070;break; case 86:m=0x0000005f;break; case 87:m=0x00000011;break; case 88:m=0x000000d2;break; case 89:m=0x0000009c;break; case 90:m=0x00000084;break; case 91:m=0x000000dd;break; case 92:m=0x00000065;break; case 93:m=0x00000035;break; case 94:m=0x000000c8;break; case 95:m=0x000000e2;break; case 96:m=0x0000003f;break; case 97:m=0x00000036;break; case 98:m=0x0000002a;break; case 99:m=0x0000002b;break; case 100:m=0x000000d9;break; case 101:m=0x000000df;break; case 102:m=0x0000000a;break; case 103:m=0x00000006;break; case 104:m=0x00000080;break; case 105:m=0x000000a0;break; case 106:m=0x000000c5;break; case 107:m=0x00000009;break; case 108:m=0x0000007b;break; case 109:m=0x00000055;break; case 110:m=0x00000043;break; case 111:m=0x00000026;break; case 112:m=0x000000bb;break; case 113:m=0x0000001c;break; case 114:m=0x0000001f;break; case 115:m=0x00000038;break; case 116:m=0x00000086;break; case 117:m=0x000000a4;break; case 118:m=0x000000e8;break; case 119:m=0x000000db;break; case 120:m=0x00000097;break; case 121:m=0x000000ee;break; case 122:m=0x000000a3;break; case 123:m=0x00000079;break; case 124:m=0x00000027;break; case 125:m=0x000000f2;break; case 126:m=0x00000030;break; case 127:m=0x0000003d;break; case 128:m=0x0000007a;break; case 129:m=0x000000f3;break; case 130:m=0x00000034;break; case 131:m=0x00000014;break; case 132:m=0x00000042;break; case 133:m=0x00000003;break; case 134:m=0x00000020;break; case 135:m=0x000000e9;break; case 136:m=0x0000005a;break; case 137:m=0x0000007e;break; case 138:m=0x0000000f;break; case 139:m=0x00000077;break; case 140:m=0x00000063;break; case 141:m=0x000000da;break; case 142:m=0x00000040;break; case 143:m=0x00000056;break; case 144:m=0x0000006b;break; case 145:m=0x0000008f;break; case 146:m=0x00000088;break; case 147:m=0x0000003a;break; case 148:m=0x000000ac;break; case 149:m=0x00000031;break; case 150:m=0x00000075;break; case 151:m=0x00000090;break; case 152:m=0x000000ad;break; case 153:m=0x00000039;break; case 154:m=0x000000d3;break; case 155:m=0x000000f8;break; case 156:m=0x000000af;break; case 157:m=0x000000d4;break; case 158:m=0x00000054;break; case 159:m=0x00000021;break; case 160:m=0x00000061;break; case 161:m=0x0000003b;break; case 162:m=0x000000be;break; case 163:m=0x000000f1;break; case 164:m=0x0000009f;break; case 165:m=0x00000092;break; case 166:m=0x000000a5;break; case 167:m=0x000000a8;break; case 168:m=0x00000041;break; case 169:m=0x000000b3;break; case 170:m=0x0000008d;break; case 171:m=0x0000006d;break; case 172:m=0x0000009a;break; case 173:m=0x000000ec;break; case 174:m=0x00000053;break; case 175:m=0x000000f0;break; case 176:m=0x0000004c;break; case 177:m=0x000000a6;break; case 178:m=0x00000094;break; case 179:m=0x000000c4;break; case 180:m=0x000000c6;break; case 181:m=0x0000000e;break; case 182:m=0x00000004;break; case 183:m=0x0000006c;break; case 184:m=0x000000aa;break; case 185:m=0x0000002c;break; case 186:m=0x000000c7;break; case 187:m=0x00000067;break; case 188:m=0x00000002;break; case 189:m=0x000000fe;break; case 190:m=0x000000b2;break; case 191:m=0x000000e1;break; case 192:m=0x00000037;break; case 193:m=0x000000e6;break; case 194:m=0x0000004f;break; case 195:m=0x00000000;break; case 196:m=0x00000083;break; case 197:m=0x000000a9;break; case 198:m=0x00000017;break; case 199:m=0x00000044;break; case 200:m=0x000000b0;break; case 201:m=0x00000023;break; case 202:m=0x000000b1;break; case 203:m=0x000000f9;break; case 204:m=0x0000004d;break; case 205:m=0x00000050;break; case 206:m=0x000000fc;break; case 207:m=0x0000006a;break; case 208:m=0x00000047;break; case 209:m=0x00000025;break; case 210:m=0x00000058;break; case 211:m=0x0000001e;break; case 212:m=0x000000b5;break; case 213:m=0x000000cb;break; case 214:m=0x000000ab;break; case 215:m=0x000000ff;break; case 216:m=0x0000006f;break; case 217:m=0x000000b7;break; case 218:m=0x0000003c;break; case 219:m=0x000000a2;break; case 220:m=0x0000002d;break; case 221:m=0x000000d8;break; case 222:m=0x000000bd;break; case 223:m=0x000000e7;break; case 224:m=0x00000019;break; case 225:m=0x000000e4;break; case 226:m=0x000000ca;break; case 227:m=0x00000024;break; case 228:m=0x000000c3;break; case 229:m=0x0000000d;break; case 230:m=0x00000078;break; case 231:m=0x0000000b;break; case 232:m=0x000000c1;break; case 233:m=0x0000009d;break; case 234:m=0x00000059;break; case 235:m=0x0000007d;break; case 236:m=0x00000073;break; case 237:m=0x00000022;break; case 238:m=0x000000bf;break; case 239:m=0x000000d6;break; case 240:m=0x00000089;break; case 241:m=0x00000010;break; case 242:m=0x000000d7;break; case 243:m=0x00000013;break; case 244:m=0x000000fb;break; case 245:m=0x00000095;break; case 246:m=0x00000066;break; case 247:m=0x000000d1;break; case 248:m=0x0000005e;break; case 249:m=0x000000e5;break; case 250:m=0x00000052;break; case 251:m=0x000000ba;break; case 252:m=0x00000087;break; case 253:m=0x000000b4;break; case 254:m=0x00000062;break; default:m=0x00000096;break; }
			// The even-position key is k's low byte minus m, wrapped into 0 to 255; a result of
			// -20 becomes 236.
			int even = (k & 0xFF) - m;
			if (even < 0) {
				even += 256;
			}
			// The odd-position key comes the same way from k's second byte.
			int odd = ((k & 0xFFFF) >>> 8) - m;
			if (odd < 0) {
				odd += 256;
			}
			// Even and odd positions each use their own rolling key.
			for (int o = 0; o < chars.length; o++) {
				if (o % 2 == 0) {
					chars[o] = (char) (chars[o] ^ even);
					// The key rotates right by 3 within 8 bits and is XORed with the char just
					// decoded, so each position depends on the ones before it.
					even = ((even >>> 3 | even << 5) ^ chars[o]) & 0xFF;
				} else {
					chars[o] = (char) (chars[o] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[o]) & 0xFF;
				}
			}
			// The result is interned and cached, so later calls with the same index skip decoding.
			decodedStrings[i] = new String(chars).intern();
		}
		return decodedStrings[i];
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Builds the string table from two packed blocks of length-prefixed parts.
	static {
		// 21 slots, matching decodedStrings; the indices used by decryptString fall in 0 to 20.
		String[] values = new String[21];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first part is 4 chars long; every later part's length is read from the char that
		// follows the part before it.
		int partLength = 4;
		int pos = -1;
		// Sets the shared flag to 5 at class load, before any instance exists.
		setFlag(5);
		int key = 135;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				// The mask cycles through seven values by position in the part, and each char is
				// XORed with key ^ mask.
				switch (k % 7) {
					case 0:
						mask = 229;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 217;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			values[count++] = new String(chars).intern();
			// pos now points at the next length char, which the pos++ at the top of the loop steps
			// over.
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block, with key 173 and a first part length of '\n' (10);
			// after that block the loop ends.
			data = "";
			dataLength = "".length();
			partLength = '\n';
			pos = -1;
			key = 173;
			lastBlock = true;
		}
		encodedStrings = values;
		// Starts empty; decryptString fills it one entry at a time.
		decodedStrings = new String[21];
	}
}
