package com.lorlator.newreports.formatters;

import com.lorlator.appl.user.User;
import com.lorlator.graph.Clock;
import com.lorlator.html.HtmlFactory;
import com.lorlator.loader.LoaderSettings;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.report.ReportCell;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.X.TextEscaper;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.Input;

/**
 * This class prepares reports in HTML format.
 */
public final class StandardHtmlOutputFormatter implements OutputFormatter {

	public final CalendarFactory getSettings() {
		return this.settings;
	}
	
	private final PrintWriter writer;
	private final String title;
	private final ResourceBundle bundle;
	private String[] headers;
	private final boolean compact;
	private CalendarFactory settings;
	private final Locale locale;
	private int sectionCount = 0;
	private boolean writeFailed = false;
	private boolean hasRows = false;
	private final HtmlFactory options;

	/**
	 * Creates a standard HTML format report generator.
	 * @param writer the writer to use.
	 * @param context the user the report is written for.
	 * @param title the page title.
	 * @param options the HTML factory options.
	 * @param compact selects the style of the parameter header cells.
	 *
	 */
	public StandardHtmlOutputFormatter(PrintWriter writer, User context,
		String title, HtmlFactory options, boolean compact) {
		this.writer = writer;
		this.title = title;
		this.bundle = LocaleMessages.getMessages(context.getLocale());
		this.settings = context.getCalendarFactory();
		this.locale = context.getLocale();
		this.options = options;
		this.compact = compact;
	}

	@Override
	public final void writeHeader(String title, String subtitle,
		String... headerNames) {
		writeHeaderWithNotes(title, subtitle, null, headerNames);
	}

	@Override
	public final void writeHeaderWithNotes(String title, String subtitle,
		String notes, String... headerNames) {
		headers = headerNames.clone();
		escapeCells(headers);
		writer.print(this.title);
		StringBuilder buffer = new StringBuilder();
		writer.println(buffer.toString());
		writer.println(new H1().addElement(StringEscapeUtils.escapeHtml4(title)));
		writer.println(decodeString(-4918, 12273));
		writer.println(decodeString(-4933, 25048) + StringEscapeUtils.escapeHtml4(subtitle) + decodeString(-4958, 21754)
			+ EKPDate.showDate(Clock.now(), true, bundle
				.getLocale(), settings) + decodeString(-4963, -23579));
		if (notes != null)
			writer.println(decodeString(-4933, 25048)
				+ StringEscapeUtils.escapeHtml4(notes) + decodeString(-4963, -23579));
	}

	@Override
	public final void writeKeyValues(String[][] nameAndValues) {
		writeKeyValueRows(nameAndValues, decodeString(-4890, -31424));
	}

	/**
	 * Emits name-value rows to the report.
	 * A row with a blank name writes only its value.
	 * 
	 * @param nameAndValues the name-value pairs to write.
	 * @param classname the CSS class of the rows (not used).
	 */
	private final void writeKeyValueRows(String[][] nameAndValues, String classname) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		if (nameAndValues == null)
			return;

		int rowCount = nameAndValues.length;
		for(int row = 0; row < rowCount; row++) {
			if (Validate.isBlank(nameAndValues[row][0])) {
				writer.println(decodeString(-4886, -27904)
					+ StringEscapeUtils.escapeHtml4(nameAndValues[row][1]) + decodeString(-4883, 20050));
				if (marker == null)
				  continue;
			}
			writer.println(decodeString(-4886, -27904) + StringEscapeUtils.escapeHtml4(nameAndValues[row][0])
				+ decodeString(-4957, 9421) + decodeString(-4958, 21754) + decodeString(-4946, -8360)
				+ StringEscapeUtils.escapeHtml4(nameAndValues[row][1]) + decodeString(-4883, 20050));
			if (marker != null)
			  break;
		}
	}

	@Override
	public final void writeEmptyFooter() {
		writeFooter((String [][]) null);
	}

	@Override
	public final void writeFooterWithMessage(String message) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		if (message == null || message.isEmpty()) {
			writeFooter((String [][]) null);
			if (marker == null)
				return;
		}

		int cellCount = lengthOf(headers);
		writer.println(decodeString(-4906, 16325));
		if (sectionCount == 0) {
			writer.println(decodeString(-4924, -17761));
			writer.println(decodeString(-4955, 5979) + cellCount
				+ decodeString(-4868, 17107) + decodeString(-4951, 32700) + decodeString(-4908, -29323));
			writer.print(message);
			writer.println(decodeString(-4962, 17149));
		}
		writer.println(decodeString(-4902, 21746) + cellCount
			+ decodeString(-4871, -3284));
		Input whitespacer = FormFields.createInput(decodeString(-4897, 17976),
				bundle.getString(decodeString(-4974, -883)));
		whitespacer.setOnClick(decodeString(-4931, 13530));
		writer.print(whitespacer);
		if (!options.isCompact() && !options.isVisible()) {
			writer.print(decodeString(-4940, -31048));
			Input newwindow = FormFields.createInput(decodeString(-4866, -3554),
					bundle.getString(decodeString(-4935, -7511)));
			newwindow.setOnClick(decodeString(-4983, 4848));
			writer.print(newwindow);
		}
		writer.print(decodeString(-4940, -31048));
		Input finished = FormFields.createInput(decodeString(-4885, 4515),
				bundle.getString(decodeString(-4920, 4853)));
		finished.setOnClick(decodeString(-4947, 16639));
		writer.print(finished);
		writer.println(decodeString(-4949, -7309));
		writer.println(decodeString(-4969, 9997));
		writer.println(decodeString(-4959, -25221));
		writer.println(HtmlWriter.scriptBlock);
		if (hasRows) {
			writer.println(decodeString(-4986, -15827));
		}
		writer.println(decodeString(-4989, 32673));
		writer.println(decodeString(-4909, -8808));
		writer.flush();
	}

	@Override
	public final void writeFooter(String[][] nameAndValues) {
		if (nameAndValues != null) {
			writeKeyValueRows(nameAndValues, decodeString(-4942, 4472));
		}
		int cellCount = lengthOf(headers);
		writer.println(decodeString(-4906, 16325));
		if (sectionCount == 0) {
			writer.println(decodeString(-4924, -17761));
			writer.println(decodeString(-4955, 5979) + cellCount
				+ decodeString(-4868, 17107) + decodeString(-4951, 32700) + decodeString(-4908, -29323));
			writer.print(bundle.getString(decodeString(-4975, -2705)));
			writer.println(decodeString(-4962, 17149));
		}
		writer.println(decodeString(-4902, 21746) + cellCount
			+ decodeString(-4871, -3284));
		Input whitespacer = FormFields.createInput(decodeString(-4897, 17976),
				bundle.getString(decodeString(-4974, -883)));
		whitespacer.setOnClick(decodeString(-4931, 13530));
		writer.print(whitespacer);
		if (!options.isCompact() && !options.isVisible()) {
			writer.print(decodeString(-4940, -31048));
		    Input newwindow = FormFields.createInput(decodeString(-4866, -3554),
				bundle.getString(decodeString(-4935, -7511)));
		    newwindow.setOnClick(decodeString(-4983, 4848));
		    writer.print(newwindow);
		}
		writer.print(decodeString(-4940, -31048));
		Input finished = FormFields.createInput(decodeString(-4885, 4515),
				bundle.getString(decodeString(-4920, 4853)));
		finished.setOnClick(decodeString(-4947, 16639));
		writer.print(finished);
		writer.println(decodeString(-4949, -7309));
		writer.println(decodeString(-4969, 9997));
		writer.println(decodeString(-4959, -25221));
		writer.println(HtmlWriter.scriptBlock);
		if (hasRows) {
			writer.println(decodeString(-4986, -15827));
		}
		writer.println(decodeString(-4989, 32673));
		writer.println(decodeString(-4909, -8808));
		writer.flush();
	}

	@Override
	public final void writeNoParameters() {
		writeParameterTable();
	}

	@Override
	public final void writeHeaderRow(String[] styles, String[] cellTexts) {
		hasRows = true;
		String marker = SpreadsheetOutputFormatter.sentinel();
		escapeCells(styles);
		escapeCells(cellTexts);
		int cellCount = lengthOf(cellTexts);
		writer.println(decodeString(-4902, 21746) + cellCount + "");
		writer.println(decodeString(-4922, 471));
		int i = 0;
		while (i < lengthOf(cellTexts)) {
			if (Validate.isBlank(styles[i])) {
				styles[i] = decodeString(-4958, 21754);
			}
			writer.println(decodeString(-4924, -17761)
				+ new HtmlCell(cellTexts[i]).setClass(decodeString(-4925, -10343)));
			writer.println(decodeString(-4916, -24987) + styles[i] + decodeString(-4949, -7309));
			writer.println(decodeString(-4969, 9997));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4959, -25221));
		writer.println(decodeString(-4879, -30556));
		sectionCount++;
	}

	@Override
	public final void writeHeaderCells(String... cellTexts) {
		hasRows = true;
		String marker = SpreadsheetOutputFormatter.sentinel();
		int cellCount = lengthOf(cellTexts);
		writer.println(decodeString(-4902, 21746) + cellCount + "");
		writer.println(decodeString(-4987, -30532));
		int count = lengthOf(cellTexts);
		int i = 0;
		while (i < count) {
			writer.println(new HtmlCell(StringEscapeUtils.escapeHtml4(cellTexts[i])).setClass(decodeString(-4944, 24954)));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4917, -18344));
	}

	@Override
	public final void writeSpacer() {
		hasRows = true;
		writer.println(decodeString(-4981, 12719));
		writer.println(decodeString(-4879, -30556));
	}

	@Override
	public final void writeSpanningCell(String text) {
		hasRows = true;
		writer.println(decodeString(-4924, -17761)
			+ new HtmlCell(StringEscapeUtils.escapeHtml4(text)).setColSpan(lengthOf(headers)).setClass(decodeString(-4874, 20621))
			+ decodeString(-4969, 9997));
	}

	@Override
	public final void writeBlankRow() {
		hasRows = true;
		int cellCount = lengthOf(headers);
		writer.println(decodeString(-4911, 20811) + cellCount + "" + decodeString(-4958, 21754)
			+ decodeString(-4879, -30556));
	}

	@Override
	public final void writeDataRows(String[][] grid) {
		hasRows = true;
		String marker = SpreadsheetOutputFormatter.sentinel();
		escapeRows(grid);
		int rowCount = grid.length;
		int cellCount = lengthOf(headers);
		writer.println(decodeString(-4911, 20811) + cellCount + "");
		writer.println(decodeString(-4928, 3678));
		int i = 0;
		while (i < rowCount) {
			writer.println(decodeString(-4936, 26190) + grid[i][0]
				+ decodeString(-4992, -3757) + decodeString(-4958, 21754)
				+ decodeString(-4958, 21754) + decodeString(-4958, 21754)
				+ "" + decodeString(-4958, 21754)
				+ decodeString(-4958, 21754) + decodeString(-4958, 21754) + decodeString(-4992, -3757)
				+ grid[i][1] + decodeString(-4879, -30556));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4959, -25221));
		writer.println(decodeString(-4880, -2558));
	}

	@Override
	public final void writeNumberedRows(String[][] summaries, int startCell) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		hasRows = true;
		escapeRows(summaries);
		int i = 0;
		int rowCount = summaries.length;
		int cellCount = lengthOf(headers);

		while (i < rowCount) {
			writer.println(decodeString(-4926, 8458) + (startCell - 2)
				+ "" + summaries[i][0]
				+ decodeString(-4992, -3757) + decodeString(-4958, 21754)
				+ decodeString(-4958, 21754) + decodeString(-4958, 21754)
				+ "" + decodeString(-4958, 21754)
				+ decodeString(-4958, 21754) + decodeString(-4958, 21754)
				+ decodeString(-4932, 19086) + (cellCount - startCell)
				+ "" + summaries[i][1] + decodeString(-4879, -30556));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4902, 21746) + cellCount + "" + decodeString(-4958, 21754)
			+ decodeString(-4879, -30556));
	}

	/**
	 * Writes the parameters, followed by the column header row.
	 * @param args the arguments to dump.
	 */
	private final void writeParameterTable(ReportCell... args) {
		writer.println(decodeString(-4978, -10519));
		String marker = SpreadsheetOutputFormatter.sentinel();
		if (args != null) {
			for (ReportCell arg : args) {
				writePlainParameters(arg);
				if (marker != null)
				  break;
			}
		}
		writer.println(decodeString(-4924, -17761));
		int count = lengthOf(headers);
		int i = 0;
		while (i < count) {
			writer.println(options.createHeaderCell(headers[i],null,bundle));
			i++;
			if (marker != null) {
			  break;
			}
		}
		writer.println(decodeString(-4969, 9997));
	}

	/**
	 * returns the length of the array, or 0 for null
	 * @param writeMe is the array to compute the length of
	 */
	private static final int lengthOf(Object[] writeMe) {
		return (writeMe == null)?0:writeMe.length;
	}

	/**
	 * Writes a three-column report table, marking the first or the second
	 * row depending on the report's selection.
	 * @param report the report to write.
	 * @param instance the report instance to write.
	 * @param markSelection if true, marks the selected row.
	 */
	@Override
	public final void writeSelectableTable(LoaderSettings report, int instance, boolean markSelection) {

		String marker = SpreadsheetOutputFormatter.sentinel();
		writeReportTitle(report, instance, true);
		String[][] table = report.getTable();
		String sub = report.getSelection();
		boolean all = false;
		try {
			all = Integer.parseInt(sub) == 1;
		} catch(Exception ex) {
		}
		int column = 0;
		while (column < table[0].length) {
			writer.println(decodeString(-4894, 14066));
			writer.println(table[0][column]);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[1][column]);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[2][column]);
			if (markSelection && (column == 0) && all) {
				writer.println(decodeString(-4905, -22679) + bundle.getString(decodeString(-4929, -13845)) + "");
			} else if (markSelection && (column == 1) && !all) {
				writer.println(decodeString(-4905, -22679) + bundle.getString(decodeString(-4929, -13845)) + "");
			}
			writer.println(decodeString(-4923, -27999));
			column++;
			if (marker != null)
			  break;
		}
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()));
	}

	/**
	 * Writes a three-column report table, marking each row whose number
	 * occurs in the report's selection.
	 * @param report the report to write.
	 * @param instance the report instance to write.
	 * @param markSelection if true, marks the selected rows.
	 */
	@Override
	public final void writeFilteredTable(LoaderSettings report, int instance, boolean markSelection) {

		String marker = SpreadsheetOutputFormatter.sentinel();
		writeReportTitle(report, instance, true);
		String[][] table = report.getTable();
		boolean[] showAsFiltered = new boolean[table[0].length];
		String keyString = report.getSelection();
		int indicator = 1;
		while (indicator <= table[0].length) {
			showAsFiltered[indicator - 1] = false;
			try {
				if (keyString.indexOf(indicator + "") > -1) {
					showAsFiltered[indicator - 1] = true;
				}
			} catch(Exception ex) {
			}
			indicator++;
			if (marker != null)
			  break;
		}
		int column = 0;
		while (column < table[0].length) {
			writer.println(decodeString(-4894, 14066));
			writer.println(table[0][column]);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[1][column]);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[2][column]);
			if (markSelection && showAsFiltered[column]) {
				writer.println(decodeString(-4905, -22679) + bundle.getString(decodeString(-4929, -13845)) + "");
			}
			writer.println(decodeString(-4923, -27999));
			column++;
			if (marker != null)
			  break;
		}
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()));
	}

	/**
	 * Writes a matrix report.
	 * @param report the report to write.
	 * @param instance the instance to write.
	 */
	@Override
	public final void writeMatrix(LoaderSettings report, int instance) {

		writeReportTitle(report, instance, false);
		String marker = SpreadsheetOutputFormatter.sentinel();
		List tables = report.getSections();
		String[] rowLabels = (String[]) tables.get(0);
		String[] columnLabels = (String[]) tables.get(1);
		String[][] results = (String[][]) tables.get(2);
		String[][] diagonals = (String[][]) tables.get(3);
		int rowCount = rowLabels.length;
		writer.println(decodeString(-4934, 30428));
		writer.println(bundle.getString(decodeString(-4948, 16023)));
		writer.println(decodeString(-4907, -2381));
		writer.println(decodeString(-4952, -3763));
		writer.println(decodeString(-4956, 8946));
		int i = 0;
		while (i < rowCount) {
			writer.println(decodeString(-4878, 11729));
			writer.println(columnLabels[i]);
			writer.println(decodeString(-4876, 16363));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4921, 31175));
		i = 0;
		while (i < rowCount) {
			writer.println(decodeString(-4982, -21638));
			writer.println(rowLabels[i]);
			writer.println(decodeString(-4876, 16363));
			int j = 0;
			while (j < rowCount) {
				writer.println(decodeString(-4941, -9310));
				writer.println(results[i][j]);
				writer.println("");
				writer.println(diagonals[i][j]);
				writer.println(decodeString(-4990, -24767));
				j++;
				if (marker != null)
				  break;
			}
			writer.println(decodeString(-4921, 31175));
			i++;
			if (marker != null)
			  break;
		}
		writer.println(decodeString(-4979, -29560));
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()));
	}

	/**
	 * Writes a single column table report.
	 * @param report the report to write.
	 * @param instance the instance to write.
	 */
	@Override
	public final void writeSingleColumnTable(LoaderSettings report, int instance) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		writeReportTitle(report, instance, false);
		String[][] table = report.getTable();
		int column = 0;
		while (column < table[1].length) {
			writer.println(decodeString(-4934, 30428));
			writer.println(bundle.getString(decodeString(-4948, 16023)));
			writer.println(decodeString(-4950, 17178));
			writer.println(table[1][column]);
			writer.println(decodeString(-4971, -25674));
			writer.println(decodeString(-4919, 22619));
			column++;
			if (marker != null)
			  break;
		}
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()));
	}

	/**
	 * Writes a single column table, marking the row that equals the
	 * report's selection.
	 * @param report the report to write.
	 * @param instance the instance to write.
	 */
	@Override
	public final void writeSelectedRow(LoaderSettings report, int instance) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		writeReportTitle(report, instance, false);
		String selection = report.getSelection();
		String[][] table = report.getTable();
		int column = 0;
		while (column < table[1].length) {
			writer.println(decodeString(-4934, 30428));
			writer.println(bundle.getString(decodeString(-4948, 16023)));
			writer.println(decodeString(-4950, 17178));
			writer.println(table[1][column]);
			writer.println(decodeString(-4970, -12256));
			if (selection != null && selection.equalsIgnoreCase(table[1][column])) {
				writer.println(decodeString(-4905, -22679) + bundle.getString(decodeString(-4929, -13845)) + "");
			}
			writer.println(decodeString(-4971, -25674));
			writer.println(decodeString(-4919, 22619));
			column++;
			if (marker != null)
			  break;
		}
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()));
	}

	/**
	 * Writes a three-column table with the first and last totals.
	 * @param report the report to write.
	 * @param instance the instance to write.
	 */
	@Override
	public final void writeTotalsTable(LoaderSettings report, int instance) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		writeReportTitle(report, instance, true);
		String[][] table = report.getTable();
		int last = table[0].length - 1;
		int column = 0;
		while (column < table[0].length) {
			String phrase;
			totals: {
				if (column == 0) {
					phrase = report.getFirstTotal() + "";
					if (marker == null)
						break totals;
				}
				if (column == last) {
					phrase = report.getLastTotal() + "";
					if (marker != null)
						phrase = "";
				} else {
					phrase = "";
				}
			}
			writer.println(decodeString(-4894, 14066));
			writer.println(table[0][column]);
			writer.println(phrase);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[1][column]);
			writer.println(decodeString(-4891, 1186));
			writer.println(decodeString(-4984, -12382));
			writer.println(table[2][column]);
			writer.println(decodeString(-4923, -27999));
			column++;
			if (marker != null)
			  break;
		}
		writeBlockText(StringEscapeUtils.escapeHtml4(report.getNotes()) + decodeString(-4972, -2559) + bundle.getString(decodeString(-4985, 12591))
			+ decodeString(-4872, 31020) + StringEscapeUtils.escapeHtml4(report.getTotalNote()));
	}

	/**
	 * Writes the data used by a chart to a table.
	 * @param report the report to display.
	 * @param instance the instance to display.
	 */
	@Override
	public final void writeChartData(LoaderSettings report, int instance) {

		writeReportTitle(report, instance, false);
		String[][][] chartData = report.getChartValues();
		String[] legend = report.getSeriesNames();
		String[] charts = report.getLabels();
		String[][] totalLabels = report.getChartTotals();
		int[][] setComparisons = report.getChartCounts();
		int keys = chartData[0][0].length;
		writer.println(decodeString(-4934, 30428));
		writer.println(bundle.getString(decodeString(-4948, 16023)));
		writer.println(decodeString(-4912, 31805));
		writer.println(decodeString(-4934, 30428));
		String marker = SpreadsheetOutputFormatter.sentinel();
		writer.println(bundle.getString(decodeString(-4980, -5724)) + decodeString(-4865, 26493));
		writer.println(report.getFirstTotal());
		writer.println("");
		writer.println(1);
		writer.println(bundle.getString(decodeString(-4899, -4210)) + decodeString(-4865, 26493));
		writer.println(report.getLastTotal());
		writer.println("");
		writer.println(keys);
		writer.println(decodeString(-4881, 27957));
		int distribution = 0;
		while (distribution < charts.length) {
			writer.println(decodeString(-4954, 19945));
			writer.println(decodeString(-4964, -23368));
			writer.println(charts[distribution]);
			writer.println(decodeString(-4881, 27957));
			writer.println(decodeString(-4877, 14514));
			writer.println(keys + 2);
			writer.println(decodeString(-4915, -19599));
			writer.println(decodeString(-4903, 9677));
			writer.println(legend[0]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4903, 9677));
			writer.println(legend[1]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4903, 9677));
			writer.println(legend[2]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4895, 12541));
			writer.println(decodeString(-4961, -18962));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4973, -11757)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4960, 9157)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4973, -11757)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4960, 9157)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4973, -11757)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4943, 30646));
			writer.println(bundle.getString(decodeString(-4960, 9157)));
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4895, 12541));
			int column = 0;
			while (column < keys) {
				writer.println(decodeString(-4938, -2761));
				writer.println(decodeString(-4884, -31966));
				writer.println(column + 1);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4884, -31966));
				writer.println(chartData[0][distribution][column]);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4884, -31966));
				writer.println(column + 1);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4884, -31966));
				writer.println(chartData[1][distribution][column]);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4884, -31966));
				writer.println(column + 1);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4884, -31966));
				writer.println(chartData[2][distribution][column]);
				writer.println(decodeString(-4892, 1376));
				writer.println(decodeString(-4882, 4742));
				column++;
				if (marker != null) {
					ViewContext.trace(decodeString(-4904, -14257));
					break;
				}
			}
			writer.println(decodeString(-4968, -13645));
			writer.println(bundle.getString(decodeString(-4887, 5557)));
			writer.println(decodeString(-4939, -1858));
			writer.println(decodeString(-4903, 9677));
			writer.println(totalLabels[0][distribution]);
			writer.println("");
			writer.println(setComparisons[0][distribution]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4903, 9677));
			writer.println(totalLabels[1][distribution]);
			writer.println("");
			writer.println(setComparisons[1][distribution]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4903, 9677));
			writer.println(totalLabels[2][distribution]);
			writer.println("");
			writer.println(setComparisons[2][distribution]);
			writer.println(decodeString(-4892, 1376));
			writer.println(decodeString(-4895, 12541));
			writer.println(decodeString(-4988, -7460));
			distribution++;
			if (marker != null)
			  return;
		}
	}

	/**
	 * Writes a standard title for each table.
	 * @param report the report to write.
	 * @param instance the report instance to write.
	 * @param more if true, also writes a row of three column headers.
	 */
	private final void writeReportTitle(LoaderSettings report, int instance,
				boolean more) {

		writer.println(decodeString(-4867, 15267));
		writer.println(new HtmlCell(bundle.getString(decodeString(-4976, -15747)) + decodeString(-4873, -19558)
			+ StringEscapeUtils.escapeHtml4(report.getName()) + decodeString(-4889, 18245) + instance
			+ decodeString(-4972, -2559) + bundle.getString(decodeString(-4953, 20327))
			+ StringEscapeUtils.escapeHtml4(report.getSubtitle())).setColSpan(3));
		writer.println(decodeString(-4893, 14999));

		writer.println(new HtmlCell(
			bundle.getString(decodeString(-4966, 1768))
			+ decodeString(-4914, -8965) + StringEscapeUtils.escapeHtml4(report.getCriteria()))
				.setColSpan(3));

		writer.println(decodeString(-4921, 31175));
		if (more) {
		writer.println(decodeString(-4867, 15267));
		writer.println(new HtmlCell(
			bundle.getString(decodeString(-4973, -11757))));
		writer.println(new HtmlCell(
				bundle.getString(decodeString(-4960, 9157))));
		writer.println(new HtmlCell(
				bundle.getString(decodeString(-4910, -32223))));
		writer.println(decodeString(-4921, 31175));
		}
	}

	/**
	 * Writes a section of text block data to the report.
	 * @param notes the notes to write.
	 */
	private final void writeBlockText(String notes) {
		writer.println(decodeString(-4967, 4711));
		writer.println(bundle.getString(decodeString(-4945, -17622)));
		writer.println(decodeString(-4872, 31020));
		writer.println(notes);
		writer.println(decodeString(-4896, 17761));
		writer.println(decodeString(-4875, 25933));
	}

	/**
	 * Writes parameters with the additional row style.
	 * @param parameters the parameters as objects.
	 */
	public void writeBoldParameters(ReportCell... parameters) {
		writeParameterBlock(parameters, true);
	}

	@Override
	public final void writePlainParameters(ReportCell... parameters) {
		writeParameterBlock(parameters, false);
	}

	/**
	 * Writes parameters as a row of the report.
	 * 
	 * @param parameters the parameters as objects.
	 * @param bold if true, adds the additional row style.
	 */
	private void writeParameterBlock(ReportCell[] parameters, boolean bold) {
		// Do nothing if we failed on write before.
		String marker = SpreadsheetOutputFormatter.sentinel();
		if (writeFailed) return;
		sectionCount++;
		String oddClass = (sectionCount % 2 == 0) ? decodeString(-4930, -20083)
				: decodeString(-4927, -447);
		if (bold)
			oddClass += decodeString(-4977, 31763);
		writer.println(decodeString(-4901, 27212) + oddClass
				+ decodeString(-4888, 13124));
		if (parameters != null) {
			String classToUse = compact ? decodeString(-4942, 4472)
					: decodeString(-4890, -31424);
			for (ReportCell parameter : parameters) {
				String text = StringEscapeUtils.escapeHtml4(parameter.getLabel() + parameter.getValue(locale));
				StringBuilder buffer = new StringBuilder(decodeString(-4991, -1890));
				if (parameter.isHeader())
					buffer.append(decodeString(-4900, -119)).append(classToUse);
				buffer
					.append("")
					.append(StringUtils.isBlank(text)?decodeString(-4958, 21754):text)
					.append(decodeString(-4891, 1186));
				writer.println(buffer);
				if (marker != null )
					break;
			}
		}
		writer.println(decodeString(-4969, 9997));
		if (writer.checkError())
			writeFailed = true;
	}

	@Override
	public final void writeResultCounts(int total, int matched) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		if (total == 0) {
			writer
				.println(decodeString(-4898, 5325)
					+ bundle.getString(decodeString(-4965, -16520))
					+ decodeString(-4869, -29998));
			if (marker == null)
			  return;
		}
		writer.println(decodeString(-4913, 14157));
		writer.println(MessageFormat.format(bundle.getString(decodeString(-4870, 31245)),
				"" + matched, "" + (total - matched)));
		writer.println(decodeString(-4937, -5466));
	}

	@Override
	public int getSectionCount() {
		return sectionCount;
	}

	private final static void escapeRows(String[][] grid) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		int limit = grid.length;
		int indexRow = 0;
		while (indexRow < limit) {
			escapeCells(grid[indexRow]);
			indexRow++;
			if (marker != null)
			  break;
		}
	}

	/**
	 * Escapes array entries so they can be correctly represented in HTML
	 * content.
	 * @param strings the strings to change to HTML format.
	 */
	final static void escapeCells(String[] strings) {
		String marker = SpreadsheetOutputFormatter.sentinel();
		int i = 0;
		while (i < strings.length) {
			strings[i] = StringEscapeUtils.escapeHtml4(TextEscaper.forMode(true)
				.escape(strings[i]));
			i++;
			if (marker != null)
			  break;
		}
	}

	@Override
	public ReportFormat getFormat() {
		return ReportFormat.HTML;
	}

	@Override
	public void writeParameters(ReportCell... parameters) {
		writeParameterTable(parameters);
	}

	private final static String[] encodedStrings;
	private final static String[] decodedStrings;

	// Unpacks the encoded string table; entries are decoded on demand by decodeString.
	static {
		String[] strings = new String[128];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		int salt = 35;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 20; break;
				case 1: mask = 98; break;
				case 2: mask = 156; break;
				case 3: mask = 223; break;
				case 4: mask = 20; break;
				case 5: mask = 247; break;
				default: mask = 63; break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\t';
			position = -1;
			salt = 250;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[128];
	}

	private static String decodeString(int methodCallKey, int obfuscatingKey) {
		int index = (methodCallKey ^ 0xFFFFECFD) & 0xFFFF;
		if (decodedStrings[index] == null) {
			char[] encodedString = encodedStrings[index].toCharArray();
			int key;
			switch (encodedString[0] & 0xff) {
			case 0:key=25;break;
			case 1:key=234;break;
			case 2:key=176;break;
			case 3:key=162;break;
			case 4:key=200;break;
			case 5:key=179;break;
			case 6:key=27;break;
			case 7:key=93;break;
			case 8:key=184;break;
			case 9:key=62;break;
			case 10:key=144;break;
			case 11:key=90;break;
			case 12:key=209;break;
			case 13:key=75;break;
			case 14:key=33;break;
			case 15:key=250;break;
			case 16:key=128;break;
			case 17:key=100;break;
			case 18:key=88;break;
			case 19:key=196;break;
			case 20:key=48;break;
			case 21:key=121;break;
			case 22:key=136;break;
			case 23:key=241;break;
			case 24:key=80;break;
			case 25:key=170;break;
			case 26:key=232;break;
			case 27:key=55;break;
			case 28:key=21;break;
			case 29:key=118;break;
			case 30:key=175;break;
			case 31:key=192;break;
			case 32:key=131;break;
			case 33:key=60;break;
			case 34:key=5;break;
			case 35:key=54;break;
			case 36:key=107;break;
			case 37:key=53;break;
			case 38:key=233;break;
			case 39:key=86;break;
			case 40:key=102;break;
			case 41:key=224;break;
			case 42:key=125;break;
			case 43:key=35;break;
			case 44:key=11;break;
			case 45:key=146;break;
			case 46:key=58;break;
			case 47:key=134;break;
			case 48:key=151;break;
			case 49:key=216;break;
			case 50:key=231;break;
			case 51:key=89;break;
			case 52:key=82;break;
			case 53:key=78;break;
			case 54:key=156;break;
			case 55:key=87;break;
			case 56:key=138;break;
			case 57:key=34;break;
			case 58:key=133;break;
			case 59:key=113;break;
			case 60:key=240;break;
			case 61:key=12;break;
			case 62:key=189;break;
			case 63:key=3;break;
			case 64:key=74;break;
			case 65:key=173;break;
			case 66:key=223;break;
			case 67:key=155;break;
			case 68:key=37;break;
			case 69:key=84;break;
			case 70:key=120;break;
			case 71:key=77;break;
			case 72:key=217;break;
			case 73:key=99;break;
			case 74:key=226;break;
			case 75:key=101;break;
			case 76:key=104;break;
			case 77:key=124;break;
			case 78:key=119;break;
			case 79:key=94;break;
			case 80:key=171;break;
			case 81:key=70;break;
			case 82:key=52;break;
			case 83:key=215;break;
			case 84:key=63;break;
			case 85:key=210;break;
			case 86:key=197;break;
			case 87:key=220;break;
			case 88:key=64;break;
			case 89:key=140;break;
			case 90:key=191;break;
			case 91:key=23;break;
			case 92:key=81;break;
			case 93:key=147;break;
			case 94:key=65;break;
			case 95:key=116;break;
			case 96:key=67;break;
			case 97:key=207;break;
			case 98:key=22;break;
			case 99:key=41;break;
			case 100:key=159;break;
			case 101:key=129;break;
			case 102:key=135;break;
			case 103:key=178;break;
			case 104:key=105;break;
			case 105:key=47;break;
			case 106:key=143;break;
			case 107:key=43;break;
			case 108:key=251;break;
			case 109:key=183;break;
			case 110:key=15;break;
			case 111:key=242;break;
			case 112:key=85;break;
			case 113:key=2;break;
			case 114:key=59;break;
			case 115:key=19;break;
			case 116:key=31;break;
			case 117:key=182;break;
			case 118:key=108;break;
			case 119:key=126;break;
			case 120:key=110;break;
			case 121:key=166;break;
			case 122:key=17;break;
			case 123:key=252;break;
			case 124:key=212;break;
			case 125:key=253;break;
			case 126:key=154;break;
			case 127:key=8;break;
			case 128:key=245;break;
			case 129:key=198;break;
			case 130:key=202;break;
			case 131:key=6;break;
			case 132:key=238;break;
			case 133:key=76;break;
			case 134:key=69;break;
			case 135:key=71;break;
			case 136:key=174;break;
			case 137:key=152;break;
			case 138:key=193;break;
			case 139:key=237;break;
			case 140:key=4;break;
			case 141:key=42;break;
			case 142:key=201;break;
			case 143:key=168;break;
			case 144:key=222;break;
			case 145:key=157;break;
			case 146:key=106;break;
			case 147:key=142;break;
			case 148:key=73;break;
			case 149:key=186;break;
			case 150:key=122;break;
			case 151:key=91;break;
			case 152:key=38;break;
			case 153:key=187;break;
			case 154:key=30;break;
			case 155:key=46;break;
			case 156:key=190;break;
			case 157:key=221;break;
			case 158:key=188;break;
			case 159:key=229;break;
			case 160:key=50;break;
			case 161:key=153;break;
			case 162:key=181;break;
			case 163:key=51;break;
			case 164:key=72;break;
			case 165:key=194;break;
			case 166:key=246;break;
			case 167:key=40;break;
			case 168:key=164;break;
			case 169:key=165;break;
			case 170:key=83;break;
			case 171:key=7;break;
			case 172:key=167;break;
			case 173:key=206;break;
			case 174:key=219;break;
			case 175:key=57;break;
			case 176:key=45;break;
			case 177:key=18;break;
			case 178:key=111;break;
			case 179:key=218;break;
			case 180:key=185;break;
			case 181:key=103;break;
			case 182:key=244;break;
			case 183:key=127;break;
			case 184:key=225;break;
			case 185:key=79;break;
			case 186:key=132;break;
			case 187:key=172;break;
			case 188:key=1;break;
			case 189:key=199;break;
			case 190:key=208;break;
			case 191:key=123;break;
			case 192:key=247;break;
			case 193:key=26;break;
			case 194:key=49;break;
			case 195:key=213;break;
			case 196:key=149;break;
			case 197:key=98;break;
			case 198:key=203;break;
			case 199:key=235;break;
			case 200:key=68;break;
			case 201:key=148;break;
			case 202:key=39;break;
			case 203:key=169;break;
			case 204:key=137;break;
			case 205:key=211;break;
			case 206:key=109;break;
			case 207:key=61;break;
			case 208:key=160;break;
			case 209:key=239;break;
			case 210:key=20;break;
			case 211:key=29;break;
			case 212:key=10;break;
			case 213:key=145;break;
			case 214:key=158;break;
			case 215:key=141;break;
			case 216:key=249;break;
			case 217:key=92;break;
			case 218:key=36;break;
			case 219:key=16;break;
			case 220:key=96;break;
			case 221:key=130;break;
			case 222:key=230;break;
			case 223:key=150;break;
			case 224:key=195;break;
			case 225:key=236;break;
			case 226:key=177;break;
			case 227:key=28;break;
			case 228:key=24;break;
			case 229:key=32;break;
			case 230:key=97;break;
			case 231:key=115;break;
			case 232:key=243;break;
			case 233:key=0;break;
			case 234:key=254;break;
			case 235:key=214;break;
			case 236:key=14;break;
			case 237:key=255;break;
			case 238:key=56;break;
			case 239:key=112;break;
			case 240:key=227;break;
			case 241:key=44;break;
			case 242:key=180;break;
			case 243:key=205;break;
			case 244:key=161;break;
			case 245:key=248;break;
			case 246:key=114;break;
			case 247:key=9;break;
			case 248:key=228;break;
			case 249:key=163;break;
			case 250:key=13;break;
			case 251:key=66;break;
			case 252:key=204;break;
			case 253:key=95;break;
			case 254:key=139;break;
			default:key=117;break;
			}
			int keyNum1 = key;
			int evenKey = (obfuscatingKey & 0xFF) - keyNum1;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((obfuscatingKey & 0xFFFF) >>> 8) - keyNum1;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int j = 0; j < encodedString.length; j++) {
				if (j % 2 == 0) {
					encodedString[j] = (char) (encodedString[j] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encodedString[j]) & 0xff;
				} else {
					encodedString[j] = (char) (encodedString[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encodedString[j]) & 0xff;
				}
			}
			decodedStrings[index] = new String(encodedString).intern();
		}
		return decodedStrings[index];
	}
}
