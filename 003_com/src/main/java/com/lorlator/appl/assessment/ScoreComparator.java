/*
 * Orders reviewer-score pairs by the reviewer's sortName with String.compareTo, so the order is
 * case-sensitive and ignores the score.
 */
package com.lorlator.appl.assessment;

import com.lorlator.util.Pair;

import java.util.Comparator;

class ScoreComparator implements Comparator<Pair<ReviewerEntry, Integer>> {
	final ScoreSummary owner;

	ScoreComparator(ScoreSummary owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Pair<ReviewerEntry, Integer> a, Pair<ReviewerEntry, Integer> b) {
		return a.first.getUser().sortName.compareTo(b.first.getUser().sortName);
	}
}
