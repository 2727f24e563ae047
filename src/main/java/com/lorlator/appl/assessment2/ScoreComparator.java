package com.lorlator.appl.assessment2;

import com.lorlator.util.Pair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the ratings of a score summary by the participant's role, in the order of
 * {@link ReviewerRole#orderedValues()}; ratings of one role keep their order.
 */
class ScoreComparator implements Comparator<Pair<RatedParticipant, Integer>> {
	/**
	 * Built once when the class loads from a copy of the ordered roles.
	 */
	private static final List<ReviewerRole> ORDER = Arrays.asList(ReviewerRole.orderedValues());

	final ScoreSummary owner;

	ScoreComparator(ScoreSummary owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Pair<RatedParticipant, Integer> a, Pair<RatedParticipant, Integer> b) {
		// Equal roles give 0, so a stable sort such as List.sort keeps their order; a role not in
		// ORDER gets -1 and sorts first.
		return Integer.compare(ORDER.indexOf(a.first.getRole()), ORDER.indexOf(b.first.getRole()));
	}
}
