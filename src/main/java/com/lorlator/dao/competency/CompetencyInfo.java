package com.lorlator.dao.competency;

/**
 * The competency a course record counts towards: its id and name.
 */
public class CompetencyInfo {

	private final String competencyId;
	private final String name;

	/**
	 * Both values are set once here and never change.
	 */
	public CompetencyInfo(String competencyId, String name) {
		this.competencyId = competencyId;
		this.name = name;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public String getName() {
		return name;
	}
}
