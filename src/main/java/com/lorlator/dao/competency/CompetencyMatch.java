package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * A competency a user's completion of a course grants: the competency, the course, and since when.
 */
public class CompetencyMatch {

	public final String competencyId;
	public final String courseId;
	public final Timestamp grantDate;

	/**
	 * All three fields are final and set only here.
	 */
	public CompetencyMatch(String competencyId, String courseId, Timestamp grantDate) {
		this.competencyId = competencyId;
		this.courseId = courseId;
		this.grantDate = grantDate;
	}
}
