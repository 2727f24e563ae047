package com.lorlator.core.rules;

/**
 * A competency a catalog item's course grants, with the value it grants and whether the user
 * holds the competency already.
 */
public class ModuleEligibility {

	private final String competencyId;
	private final String courseId;
	/**
	 * The value the course grants for the competency, kept as text.
	 */
	private final String grantValue;
	private final boolean held;

	/**
	 * All four values are fixed here and never change afterwards.
	 */
	public ModuleEligibility(String competencyId, String courseId, String grantValue, boolean held) {
		this.competencyId = competencyId;
		this.courseId = courseId;
		this.grantValue = grantValue;
		this.held = held;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getGrantValue() {
		return grantValue;
	}

	public boolean isHeld() {
		return held;
	}
}
