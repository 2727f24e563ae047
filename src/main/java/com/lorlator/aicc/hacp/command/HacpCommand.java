package com.lorlator.aicc.hacp.command;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

	/**
	 * @return every command with its counters so far; the HACP handler that counted the runs is not in
	 *         this tree, so no command has any yet
	 */
	public static Collection<Pair<HacpCommand, StatisticsCounters>> getStatistics() {
		final List<Pair<HacpCommand, StatisticsCounters>> rows = new ArrayList<Pair<HacpCommand, StatisticsCounters>>();
		for (final HacpCommand command : values()) {
			// Every command gets the shared EMPTY counters, so the list always holds one row per
			// command, in declaration order.
			rows.add(Pair.of(command, StatisticsCounters.EMPTY));
		}
		// A new list on each call, so callers may change it.
		return rows;
	}
}
