package com.lorlator.tx.system.instr;

import com.google.common.collect.ImmutableList;
import com.lorlator.page.BreadcrumbBuilder;
import com.lorlator.report.ReportColumn;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;
import com.lorlator.util.stats.StatisticsTable;
import com.lorlator.view.component.DataTable;

import java.text.NumberFormat;
import java.util.ResourceBundle;

import org.apache.ecs.AlignType;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.TD;

/**
 * A popup page of execution statistics: a row per record (a command, task or transaction) with
 * how often it ran, its total, average and share of the time, and, detailed, how many of its runs
 * fell into each duration range. The rows sort by any column (request parameters "sort", the
 * column's index, and "desc"); by default the slowest on average come first.
 */
public abstract class ExecutionStatisticsTx<Record> implements Transaction {

	/** The column the rows sort by unless the request names one: the average time. */
	private static final int DEFAULT_SORT_COLUMN = 3;

	private final boolean detailed;

	protected ExecutionStatisticsTx(boolean detailed) {
		this.detailed = detailed;
	}

	/** @return the resource key of the page's title */
	protected abstract String getTitleKey(TransactionContext factory);

	/** Adds the page's controls (above the table) to the members. */
	protected abstract void addControls(TransactionContext factory, DataTable table, ElementContainer members);

	/** @return the element naming the record in its row */
	protected abstract Element createKeyElement(TransactionContext factory, Record record);

	/** @return the rows of the page, with the columns shown beside the statistics */
	protected abstract StatisticsTable<Record> createTable(TransactionContext factory);

	protected abstract ImmutableList<BreadcrumbBuilder> getBreadcrumbs(TransactionContext factory);

	/** @return the columns shown beside the statistics */
	protected abstract ImmutableList<ReportColumn> getColumns(TransactionContext context);

	@Override
	public void execute(TransactionContext context) {
		// A new page is made on each execute, and the breadcrumbs are read at that time.
		context.setView(new ExecutionStatisticsPage(this, context, this.detailed, getBreadcrumbs(context)));
	}

	/**
	 * @return the controls and the table of the statistics, sorted as the request asks
	 */
	static String renderTable(ExecutionStatisticsTx statistics, TransactionContext context, boolean detailed) {
		// The table is built once here and shared by the percent column and the rows rendered
		// below.
		final StatisticsTable table = statistics.createTable(context);
		final ResourceBundle bundle = context.getBundle();
		final DataTable<Pair> data = new DataTable<Pair>();
		final KeyColumn keyColumn = new KeyColumn(statistics, context);
		// Column order sets the sort indices: 0 name, 1 count, 2 total, 3 average, 4 percent, then
		// the range columns, then the table's own.
		data.addColumn(bundle.getString("instr.column.name"), new KeyColumnFormatter(keyColumn), new LocalizedNameComparator(keyColumn));
		final CountColumn countColumn = new CountColumn(context);
		data.addColumn(bundle.getString("instr.column.count"), new CountColumnFormatter(countColumn), new CountComparator(countColumn));
		final GuardFlags valueColumn = new GuardFlags();
		data.addColumn(bundle.getString("instr.column.total"), new ValueColumnFormatter(valueColumn), new ValueComparator(valueColumn));
		final BookingPosition statisticsColumn = new BookingPosition();
		data.addColumn(bundle.getString("instr.column.average"), new StatisticsColumnFormatter(statisticsColumn),
				new StatisticsComparator(statisticsColumn));
		// Percent reuses the total time's comparator, so sorting by share orders rows as sorting
		// by total time does.
		data.addColumn(bundle.getString("instr.column.percent"), new PercentColumnFormatter(new PatchStep(table, context)),
				new ValueComparator(valueColumn));
		if (detailed) {
			// Four duration ranges, keys 0 to 3, each add a count and a share column; detailed
			// adds eight columns and moves the table's own from index 5 to 13.
			for (int key = 0; key < 4; key++) {
				final KeyedStatisticsColumn rangeColumn = new KeyedStatisticsColumn(context, key);
				// Header keys are built from the key, such as instr.column.range0; each must exist
				// in the bundle or getString throws.
				data.addColumn(bundle.getString("instr.column.range" + key), new KeyedStatisticsColumnFormatter(rangeColumn),
						new KeyedCountComparator(rangeColumn));
				final KeyedValueColumn shareColumn = new KeyedValueColumn(context, key);
				data.addColumn(bundle.getString("instr.column.rangePercent" + key), new KeyedValueColumnFormatter(shareColumn),
						new KeyedStatisticsComparator(shareColumn));
			}
		}
		for (final Object column : table.columns) {
			// The table's own columns render themselves and get no comparator, so they do not
			// sort.
			data.addColumn(((ReportColumn) column).getHeader(bundle), (ReportColumn) column, null);
		}
		final ElementContainer members = new ElementContainer();
		// Controls are added before the table so they appear above it.
		statistics.addControls(context, data, members);
		// Without parameters the rows sort by column 3, descending, which puts the slowest average
		// first.
		members.addElement(data.render(table.rows, context.getIntParameter("sort", DEFAULT_SORT_COLUMN),
				context.getBooleanParameter("desc", true)));
		return members.toString();
	}

	/** Writes how many times the record ran. */
	static void writeCount(TD cell, TransactionContext context, StatisticsCounters counters) {
		// Counts are grouped for the request's locale, so 12345 shows as 12,345 in English.
		cell.addElement(NumberFormat.getIntegerInstance(context.getLocale()).format(counters.count)).setAlign(AlignType.RIGHT);
	}

	/** Writes the average time of a run, in milliseconds; nothing where it never ran. */
	static void writeStatistics(TD cell, StatisticsCounters counters) {
		// Blank for a record that never ran, rather than an average of 0.
		cell.addElement(counters.count == 0 ? "" : String.valueOf(average(counters))).setAlign(AlignType.RIGHT);
	}

	/** Writes the total time of all runs, in milliseconds. */
	static void writeValue(TD cell, StatisticsCounters counters) {
		// Unlike the count, the total is written without locale grouping.
		cell.addElement(String.valueOf(counters.getElapsedTime())).setAlign(AlignType.RIGHT);
	}

	/** Writes how many runs fell into the duration range of the key. */
	static void writeKeyedStatistics(TD cell, TransactionContext context, int key, StatisticsCounters counters) {
		cell.addElement(NumberFormat.getIntegerInstance(context.getLocale()).format(rangeCount(counters, key)))
				.setAlign(AlignType.RIGHT);
	}

	/** Writes the share of the runs that fell into the duration range of the key. */
	static void writeKeyedValue(TD cell, TransactionContext context, int key, StatisticsCounters counters) {
		// Blank for no runs, which also avoids dividing by zero; 3 of 12 runs show as 25%.
		cell.addElement(counters.count == 0 ? ""
				: NumberFormat.getPercentInstance(context.getLocale()).format((double) rangeCount(counters, key) / counters.count))
				.setAlign(AlignType.RIGHT);
	}

	/** Orders rows by the average time of their runs. */
	static int compareStatistics(Pair left, Pair right) {
		// Records that never ran average 0, so they sort with the fastest.
		return Long.compare(average((StatisticsCounters) left.second), average((StatisticsCounters) right.second));
	}

	private static long average(StatisticsCounters counters) {
		// Integer division truncates: 7 ms over 2 runs averages 3.
		return counters.count == 0 ? 0L : counters.total / counters.count;
	}

	private static int rangeCount(StatisticsCounters counters, int key) {
		switch (key) {
			case 0:
				return counters.firstRangeCount;
			case 1:
				return counters.secondRangeCount;
			case 2:
				return counters.thirdRangeCount;
			// Any key other than 0 to 2, negative keys included, reads the fourth range.
			default:
				return counters.fourthRangeCount;
		}
	}
}
