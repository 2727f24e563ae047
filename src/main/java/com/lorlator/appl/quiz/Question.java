package com.lorlator.appl.quiz;

import com.lorlator.appl.ap.assessment.ItemTimeLimit;

/**
 * A question of an exam: its label, weight and time limit, and whether it is set up completely.
 */
public class Question {

	private final String label;
	private final float weight;
	private final ItemTimeLimit timeLimit;
	private final boolean complete;

	public Question(String label, float weight, ItemTimeLimit timeLimit, boolean complete) {
		this.label = label;
		this.weight = weight;
		this.timeLimit = timeLimit;
		this.complete = complete;
	}

	public String getLabel() {
		return label;
	}

	public boolean isWeighted() {
		// A weight of zero or below counts as unweighted.
		return weight > 0.0F;
	}

	public ItemTimeLimit getTimeLimit() {
		return timeLimit;
	}

	/** Whether the question has a time limit of its own. */
	public boolean hasTimeLimit() {
		// A null time limit gives false.
		return timeLimit == ItemTimeLimit.TIME_LIMIT;
	}

	public boolean isComplete() {
		return complete;
	}
}
