package com.lorlator.appl.schedule.planner;

/**
 * The kinds of resource a scheduled session books: their code (the ids of their panels) and the
 * key of their label.
 */
public enum objectivesChanged {

	FACILITY("facility", "planner.resource.facility"),
	INSTRUCTOR("instructor", "planner.resource.instructor"),
	TRAINING_RESOURCE("trainingResource", "planner.resource.trainingResource");

	/**
	 * The code names the kind's panels; label is a message key, not display text.
	 */
	public final String code;
	public final String label;

	objectivesChanged(final String code, final String label) {
		this.code = code;
		this.label = label;
	}
}
