package com.lorlator.appl.quiz;

import java.sql.Timestamp;

/**
 * The recorded score of an attempt: its score and percentage, when it was recorded, whether the
 * exam is graded by percentage, whether the attempt is completed and graded, and whether it is
 * flagged.
 */
public class ScoreRecord {

	/**
	 * Score and percent are boxed so that a missing value stays null rather than reading as zero.
	 */
	private final Double score;
	private final Timestamp recorded;
	private final Double percent;
	private final boolean percentMode;
	private final boolean graded;
	private final boolean flagged;

	/**
	 * percentMode, graded and flagged are three booleans in a row; their order matters at every
	 * call.
	 */
	public ScoreRecord(final Double score, final Timestamp recorded, final Double percent, final boolean percentMode,
			final boolean graded, final boolean flagged) {
		this.score = score;
		this.recorded = recorded;
		this.percent = percent;
		this.percentMode = percentMode;
		this.graded = graded;
		this.flagged = flagged;
	}

	public Double getScore() {
		return score;
	}

	public Double getPercent() {
		return percent;
	}

	public boolean isGraded() {
		return graded;
	}

	public boolean isFlagged() {
		return flagged;
	}
}
