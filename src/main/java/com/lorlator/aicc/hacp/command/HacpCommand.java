package com.lorlator.aicc.hacp.command;

import com.google.common.base.Optional;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The commands an AICC content unit sends over HACP, with the execution statistics of each.
 */
public enum HacpCommand {

	GETPARAM,
	PUTPARAM,
	PUTCOMMENTS,
	PUTOBJECTIVES,
	PUTPATH,
	PUTINTERACTIONS,
	PUTPERFORMANCE,
	EXITAU;

	private static final Map<HacpCommand, StatisticsCounters> statistics = new EnumMap<HacpCommand, StatisticsCounters>(HacpCommand.class);

	/**
	 * Counts one execution of the command that started and stopped at the given times (ms).
	 */
	public static void record(HacpCommand command, long start, long stop) {
		synchronized (statistics) {
			final StatisticsCounters previous = statistics.containsKey(command) ? statistics.get(command) : StatisticsCounters.EMPTY;
			statistics.put(command, previous.withSample(stop - start, stop, StatisticsCounters.DEFAULT_BUCKET, Optional.absent(),
					Optional.absent()));
		}
	}

	/**
	 * @return every command with its counters so far
	 */
	public static Collection<Pair<HacpCommand, StatisticsCounters>> getStatistics() {
		final List<Pair<HacpCommand, StatisticsCounters>> rows = new ArrayList<Pair<HacpCommand, StatisticsCounters>>();
		synchronized (statistics) {
			for (final HacpCommand command : values()) {
				final StatisticsCounters counters = statistics.get(command);
				rows.add(Pair.of(command, counters != null ? counters : StatisticsCounters.EMPTY));
			}
		}
		return rows;
	}
}
