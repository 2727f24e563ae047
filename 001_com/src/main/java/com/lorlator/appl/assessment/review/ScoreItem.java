/*
 * Accumulates a weighted average rating for one scored item and its gap from a target, and keeps
 * each participant's selected rating. The average comes only from addWeighted, while the min, max
 * and primary override read only the entries added through addEntry.
 */
package com.lorlator.appl.assessment.review;

import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreItem {
	private String name;
	private String code;
	private int target = 0;
	private float score = 0;
	private float weightedSum = 0;
	private float weightSum = 0;
	/**
	 * Stays 0 until the first addWeighted call, even when target is not 0.
	 */
	private float difference;
	private final List<Pair<Participant, Integer>> entries;

	public ScoreItem(String name, String code, int target) {
		super();
		this.name = name;
		this.code = code;
		this.target = target;
		this.entries = new ArrayList<Pair<Participant, Integer>>();
	}

	/**
	 * Recomputes score after each call, e.g. rating 4 at weight 2 then rating 1 at weight 1 gives
	 * (8+1)/3 = 3.0, and with target 2 a difference of 1.0.
	 */
	public void addWeighted(int rating, float weight) {
		this.weightedSum += rating * weight;
		this.weightSum += weight;
		updateScore();
	}

	private void updateScore() {
		// A total weight of zero yields a score of 0 instead of dividing by zero.
		this.score = (this.weightSum == 0) ? 0 : this.weightedSum / this.weightSum;
		this.difference = this.score - this.target;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() {
		return this.code;
	}

	public int getTarget() {
		return this.target;
	}

	public float getScore() {
		return this.score;
	}

	public float getDifference() {
		return this.difference;
	}

	public List<Pair<Participant, Integer>> getEntries() {
		// Sorts the stored list in place on every call and hands back that same list, not a copy.
		Collections.sort(this.entries, new ScoreComparator(this));
		return this.entries;
	}

	public void addEntry(Participant evaluation, int selected) {
		this.entries.add(new Pair<Participant, Integer>(evaluation, selected));
	}

	// The highest rating selected in the entries, 0 without entries.
	public float getMaxScore() {
		Integer max = null;
		for (Pair<Participant, Integer> entry : this.entries) {
			if (max == null || entry.second > max) {
				max = entry.second;
			}
		}
		// An empty item returns 0, the same as an entry whose selected rating is 0.
		return (max == null) ? 0 : max;
	}

	// The lowest rating selected in the entries, 0 without entries.
	public float getMinScore() {
		Integer min = null;
		for (Pair<Participant, Integer> entry : this.entries) {
			if (min == null || entry.second < min) {
				min = entry.second;
			}
		}
		return (min == null) ? 0 : min;
	}

	// The primary reviewer's entry, if any, takes precedence over the weighted average.
	public float getEffectiveScore() {
		float effectiveScore = getScore();
		for (Pair<Participant, Integer> entry : this.entries) {
			// The first PRIMARY entry wins; with none, the weighted average is used.
			if (entry.first.getRole() == ParticipantRole.PRIMARY) {
				effectiveScore = entry.second;
				break;
			}
		}
		return effectiveScore;
	}
}
