package com.lorlator.core.dbtasks;

/**
 * A task with the score it is ranked by.
 */
public class ScoredTask {

	/**
	 * Final, so a task keeps the score it was built with.
	 */
	public final double score;

	public ScoredTask(double score) {
		this.score = score;
	}
}
