package com.lorlator.dao.competency;

/**
 * A competency of a job profile, and whether the profile makes it mandatory.
 */
public class JobProfileCompetencyRow {

	public final String competencyId;
	public final boolean mandatory;

	public JobProfileCompetencyRow(String competencyId, boolean mandatory) {
		this.competencyId = competencyId;
		this.mandatory = mandatory;
	}
}
