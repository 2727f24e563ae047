/*
 * Finds scheduling clashes between timestamp ranges that AssignmentLoader reads for lists of
 * codes. groupOverlaps maps each target code to the ids of sessions of other codes whose ranges
 * clash with any of that target's ranges. It leaves out ids that the target's own session entry
 * also carries, and it returns nothing when the schedule conflict check setting is off.
 * findOverlappingKeys compares the loaded ranges of several ids pairwise and returns each id whose
 * range clashes with a range of a different id. Both rely on the inherited overlaps, which ignores
 * ranges with neither a start nor an end.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OverlapGrouper extends AbstractOverlapChecker {

	/**
	 * Only its settings are read, to see whether the conflict check is on.
	 */
	private final com.lorlator.core.ContextManager context;
	private final AssignmentLoader loader;

	public OverlapGrouper(ContextManager context, AssignmentLoader loader) {
		super();
		this.context = context;
		this.loader = loader;
	}

	/**
	 * Returns an empty multimap, never null, when the check is off or either list is null or
	 * empty.
	 */
	public Multimap<String, String> groupOverlaps(List<String> targetCodes, List<String> codes) {
		Multimap<String, String> enrollments = HashMultimap.create();
		
		if (!context.getSettings().isScheduleConflictCheckEnabled()) {
			return enrollments;
		}

		if (codes == null || codes.isEmpty()) {
			return enrollments;
		}

		if (targetCodes == null || targetCodes.isEmpty()) {
			return enrollments;
		}

		// The asMap view holds only target codes with at least one loaded range, so a target
		// without ranges gets no entry in the result.
		Map<String, Set<Range<Timestamp>>> assignments = Multimaps.asMap(loader.loadRanges(targetCodes));
		// Each session entry pairs a code's ranges (first) with the ids that are put into the
		// result (second).
		Map<String, Pair<Set<Range<Timestamp>>, Set<String>>> sessions = loader.loadSessionRanges(codes);

		for (Map.Entry<String, Set<Range<Timestamp>>> entry : assignments.entrySet()) {
			String targetCode = entry.getKey();
			Set<Range<Timestamp>> myRanges = entry.getValue();
			Set<String> excludeIds = Sets.newHashSet();
			// Ids of the target's own session entry are gathered here and removed after the scan,
			// so they never appear under that target.
			if (sessions.containsKey(targetCode)) {
				excludeIds.addAll(sessions.get(targetCode).second);
			}

			for (Map.Entry<String, Pair<Set<Range<Timestamp>>, Set<String>>> session : sessions.entrySet()) {
				// Sessions whose code is itself a target are skipped, so targets are never grouped
				// against each other here.
				if (targetCodes.contains(session.getKey())) {
					continue;
				}
				Set<Range<Timestamp>> sessionRanges = session.getValue().first;
				if (anyOverlap(myRanges, sessionRanges)) {
					// HashMultimap keeps each id once per target, even when several sessions carry
					// it.
					enrollments.putAll(targetCode, session.getValue().second);
				}
			}
			
			// Removing through the get view changes the multimap itself, and a target whose ids
			// are all removed drops out of it.
			if (enrollments.containsKey(targetCode)) {
				enrollments.get(targetCode).removeAll(excludeIds);
			}
		}

		return enrollments;
	}

	/**
	 * Stops at the first clashing pair, so the cost is at most the product of the two set sizes.
	 */
	private boolean anyOverlap(Set<Range<Timestamp>> myRanges, Set<Range<Timestamp>> sessionRanges) {
		for (Range<Timestamp> range : myRanges) {
			for (Range<Timestamp> sessionRange : sessionRanges) {
				if (overlaps(range, sessionRange)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For ids A, B and C, where a range of A clashes with one of B and C clashes with neither, the
	 * result holds A and B in no set order.
	 */
	public List<String> findOverlappingKeys(List<String> ids) {
		// A clash needs two different ids, so fewer than two ids returns an empty list, as does
		// loading ranges for fewer than two.
		if (ids == null || ids.size() < 2) {
			return Collections.emptyList();
		}
		Multimap<String, Range<Timestamp>> assignments = loader.loadRanges(ids);
		if (assignments.keySet().size() < 2) {
			return Collections.emptyList();
		}

		// TreeMultimap orders the inverted entries by range, then by id, which requires both to be
		// comparable.
		Multimap<Range<Timestamp>, String> assignmentStarts = TreeMultimap.create();
		Multimaps.invertFrom(assignments, assignmentStarts);

		// Lists.transform is a lazy view, so EntryToPairFunction runs again on every get in the
		// loops below.
		List<Pair<Range<Timestamp>, String>> accepted = Lists.transform(Lists
				.newArrayList(assignmentStarts.entries()),
				new EntryToPairFunction(this));

		Set<String> result = Sets.newHashSet();

		// Each unordered pair is checked once, because j starts after i.
		for (int i = 0; i < accepted.size() - 1; i++) {
			for (int j = i + 1; j < accepted.size(); j++) {
				Pair<Range<Timestamp>, String> one = accepted.get(i);
				Pair<Range<Timestamp>, String> two = accepted.get(j);

				// Pairs with the same id are skipped, so an id's own ranges clashing with each
				// other do not count.
				if (!StringUtils.equals(one.second, two.second)) {
					if (overlaps(one.first, two.first)) {
						result.add(one.second);
						result.add(two.second);
					}
				}
			}

			// Once every loaded id is in the result, no new id can be added, so the scan stops
			// early.
			if (result.size() == assignments.keySet().size()) {
				break;
			}
		}

		// The immutable list follows the hash set's iteration order, not the sorted range order.
		return FluentIterable.from(result).toList();
	}
	
}
