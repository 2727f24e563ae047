package com.lorlator.appl.enrollment;

import com.google.common.collect.HashMultimap;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Looks up the scheduled periods of course offerings (the dated blocks of their sessions, read by
 * {@link AssignmentLoader}), for the checks whether offerings overlap.
 */
public class ScheduleLookup {

	private final Connection connection;

	public ScheduleLookup(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The periods of the given offerings, by offering id; offerings without periods are left out.
	 */
	public HashMultimap<String, DateRange<Timestamp>> getPeriodsByOffering(List<String> offeringIds) {
		// Being a set multimap, equal periods of one offering are kept once. An offering without
		// periods gets no key.
		HashMultimap<String, DateRange<Timestamp>> periods = HashMultimap.create();
		for (Map.Entry<String, Range<Timestamp>> entry : new AssignmentLoader(connection).loadRanges(offeringIds).entries()) {
			periods.put(entry.getKey(), toPeriod(entry.getValue()));
		}
		return periods;
	}

	/**
	 * For each of the given offering codes, the periods of the sessions with that code and the ids
	 * of those sessions.
	 */
	public Map<String, Pair<Set<DateRange<Timestamp>>, Set<String>>> getPeriodsAndRelated(List<String> offeringIds) {
		// LinkedHashMap keeps the codes in the order the loader returns them.
		Map<String, Pair<Set<DateRange<Timestamp>>, Set<String>>> result = new LinkedHashMap<>();
		for (Map.Entry<String, Pair<Set<Range<Timestamp>>, Set<String>>> entry : new AssignmentLoader(connection)
				.loadSessionRanges(offeringIds).entrySet()) {
			Set<DateRange<Timestamp>> periods = new HashSet<>();
			// first holds the session ranges and second the session ids. The id set is passed on
			// as is, not copied.
			for (Range<Timestamp> range : entry.getValue().first) {
				periods.add(toPeriod(range));
			}
			result.put(entry.getKey(), Pair.of(periods, entry.getValue().second));
		}
		return result;
	}

	/**
	 * Start and end are carried over unchanged, so a range and its period cover the same span.
	 */
	private static DateRange<Timestamp> toPeriod(Range<Timestamp> range) {
		return DateRange.of(range.start, range.end);
	}
}
