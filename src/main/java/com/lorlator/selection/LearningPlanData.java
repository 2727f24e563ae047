package com.lorlator.selection;

/**
 * The data of a competency of a learning plan, known by its id.
 */
public class LearningPlanData {

	private final String id;

	public LearningPlanData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
