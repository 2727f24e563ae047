package com.lorlator.appl.appraisal;

import com.lorlator.util.BooleanStrings;

/**
 * One score band of an appraisal: the scores from its low score up to its top score, both as
 * entered (text).
 */
public class PendingRecord {

	private final String lowScore;
	private final String topScore;

	public PendingRecord(String lowScore, String topScore) {
		this.lowScore = lowScore;
		this.topScore = topScore;
	}

	public String getLowScore() {
		return lowScore;
	}

	public String getTopScore() {
		return topScore;
	}

	/**
	 * True when the score lies within the band, both ends included.
	 */
	public boolean contains(float score) {
		// Both bounds are parsed on every call and must hold numbers, or NumberFormatException is
		// thrown. A band whose low score exceeds its top score contains nothing.
		return score >= Float.parseFloat(lowScore) && score <= Float.parseFloat(topScore);
	}
}
