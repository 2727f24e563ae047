package com.lorlator.appl.transcript;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.lorlator.appl.enrollment.ScheduleLookup;
import com.lorlator.core.ContextManager;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Determine whether offerings overlap.
 */
public class OverlapDetector extends StudentRecord
{
	private final ContextManager session;
	private final ScheduleLookup lookup;

	public OverlapDetector(ContextManager sessionContext, ScheduleLookup lookup)
	{
		session = sessionContext;
		this.lookup = lookup;
	}

	/**
	 * Map date ranges against course offerings, for the specified courses.
	 * 
	 * @param targets
	 *            ids for which conflicts are detected
	 * @param sources
	 *            ids to compare against; those also in targets are skipped
	 * @return conflicting ids per target id
	 */
	public Multimap<String, String> groupConflicts(List<String> targets, List<String> sources)
	{
		HashMultimap hashMultimap = HashMultimap.create();
		// Returns an empty multimap when the feature is off or either list is null or empty.
		if ((session.getSettings().isSessionEnrollmentEnabled()) && (sources != null) && (!sources.isEmpty()) && (targets != null) && (!targets.isEmpty()))
		{
			// The period map for targets drives the loop, so a target with no periods gets no
			// conflicts.
			Map<String, Set<DateRange<Timestamp>>> conflictMap = Multimaps.asMap(lookup.getPeriodsByOffering(targets));
			Map<String, Pair<Set<DateRange<Timestamp>>, Set<String>>> offeringMap = lookup.getPeriodsAndRelated(sources);
			for (Map.Entry<String, Set<DateRange<Timestamp>>> entry : conflictMap.entrySet())
			{
				String key = entry.getKey();
				Set<DateRange<Timestamp>> seats = entry.getValue();

				// Sections already linked to this target are collected first so they can be
				// removed from its conflicts below.
				Set<String> sections = Sets.newHashSet();
				if (offeringMap.containsKey(key))
				{
					sections.addAll(((Pair<?, Set<String>>) offeringMap.get(key)).second);
				}
				for (Map.Entry<String, Pair<Set<DateRange<Timestamp>>, Set<String>>> offeringEntry : offeringMap.entrySet())
				{
					// Sources that are also targets are skipped, so two targets are never reported
					// as conflicting with each other here.
					if (!targets.contains(offeringEntry.getKey()))
					{
						if (anyOverlap(seats, (Set) ((Pair) offeringEntry.getValue()).first))
						{
							// Stores the related ids of the overlapping source offering, not the
							// source key itself.
							hashMultimap.putAll(key, offeringEntry.getValue().second);
						}
					}
				}
				// Removal has to wait until every source has been checked, because a later source
				// may add an id that this set removes.
				if (hashMultimap.containsKey(key))
				{
					((Collection) hashMultimap.get(key)).removeAll(sections);
				}
			}
		}
		return hashMultimap;
	}

	/**
	 * 
	 * @return true iff some range in the first set overlaps some range in the second set
	 */
	private boolean anyOverlap(Set<DateRange<Timestamp>> left, Set<DateRange<Timestamp>> right)
	{
		for (DateRange<Timestamp> a : left)
		{
			for (DateRange<Timestamp> b : right)
			{
				if (overlaps(a, b))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Detect conflicts among the specified offerings.
	 * 
	 * @param c
	 *            ids to check
	 * @return the ids whose periods overlap a period of another id
	 */
	public List<String> findConflictingKeys(List<String> c)
	{
		// At least two ids are needed for a conflict; fewer returns an immutable empty list.
		if ((c == null) || (c.size() < 2))
		{
			return Collections.emptyList();
		}
		HashMultimap<String, DateRange<Timestamp>> rangeMap = lookup.getPeriodsByOffering(c);
		// Ids with no periods are missing from the map, so fewer than two ids that have periods
		// cannot conflict.
		if (rangeMap.keySet().size() < 2)
		{
			return Collections.emptyList();
		}
		TreeMultimap sortedMap = TreeMultimap.create();
		// Inverting into a TreeMultimap sorts the pairs by range and then by id, so each range-id
		// pair appears once.
		Multimaps.invertFrom(rangeMap, sortedMap);
		List<Pair<DateRange<Timestamp>, String>> periods = Lists.transform(Lists.newArrayList(sortedMap.entries()), new RangeEntryToPair(this));

		Set<String> errors = Sets.newHashSet();
		// Every pair of ranges is compared, which is quadratic in the number of ranges; ranges
		// that share an id are never compared with each other.
		for (int i = 0; i < periods.size() - 1; i++)
		{
			for (int j = i + 1; j < periods.size(); j++)
			{
				Pair<DateRange<Timestamp>, String> left = periods.get(i);
				Pair<DateRange<Timestamp>, String> right = periods.get(j);
				if ((!StringUtils.equals(left.second, right.second)) && (overlaps(left.first, right.first)))
				{
					errors.add(left.second);
					errors.add(right.second);
				}
			}
			// every id already conflicts
			if (errors.size() == rangeMap.keySet().size())
			{
				break;
			}
		}
		// The result has no defined order because it is built from a HashSet.
		return FluentIterable.from(errors).toList();
	}
}
