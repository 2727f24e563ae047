package com.lorlator.util.stats;

import com.google.common.collect.ImmutableList;
import com.lorlator.report.ReportColumn;
import com.lorlator.util.Pair;

import java.util.Collection;

/**
 * The rows of an execution statistics table, each a record with its counters, the extra columns
 * shown for them, and the counters of all rows taken together.
 */
public final class StatisticsTable<Record> {

	public final ImmutableList<ReportColumn> columns;

	public final ImmutableList<Pair<Record, StatisticsCounters>> rows;

	/** The sum of all rows: counts and times added up, the longest time and the last end. */
	public final StatisticsCounters overall;

	public StatisticsTable(final Collection<ReportColumn> columns, final Collection<Pair<Record, StatisticsCounters>> rows) {
		// Both collections are copied first, so later changes to them do not alter rows or
		// overall. Guava's copyOf rejects null elements.
		this.columns = ImmutableList.copyOf(columns);
		this.rows = ImmutableList.copyOf(rows);
		int count = 0;
		long total = 0L;
		long max = 0L;
		int first = 0;
		int second = 0;
		int third = 0;
		int fourth = 0;
		long last = 0L;
		// With no rows, every overall counter stays zero, the same values as
		// StatisticsCounters.EMPTY. A row whose counters are null throws here.
		for (final Pair<Record, StatisticsCounters> row : this.rows) {
			final StatisticsCounters counters = row.second;
			count += counters.count;
			total += counters.total;
			// Longest time and last end are maxima over the rows, not sums.
			max = Math.max(max, counters.max);
			first += counters.firstRangeCount;
			second += counters.secondRangeCount;
			third += counters.thirdRangeCount;
			fourth += counters.fourthRangeCount;
			last = Math.max(last, counters.lastTime);
		}
		this.overall = new StatisticsCounters(count, total, max, first, second, third, fourth, last);
	}
}
