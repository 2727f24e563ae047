/*
 * An immutable holder for one report row: sixteen package-private final fields, fifteen strings
 * and one boolean, all set once by the constructor. It has no behaviour, so readers take the
 * fields directly.
 */
package com.lorlator.newreports.generators;

/**
 * A row of the job profile requirements report: a user, a job profile and one of its competencies,
 * with how the user stands in it.
 */
final class RowData {

	final String firstName;
	final String lastName;
	final String userId;
	final String courseName;
	final String repLevel;
	final String savedLevel;
	final String courseId;
	final String jobProfileName;
	final String competencyName;
	final String competencyDesc;
	/**
	 * This is the only primitive field, so unlike the string fields it can never be null.
	 */
	final boolean achieved;
	final String assessedLevel;
	final String assignDate;
	final String completionDate;
	final String compositeId;
	final String requirementLabel;

	/**
	 * Arguments are stored as given, without checks, so null strings pass through. Callers must
	 * keep this parameter order, since a swapped pair of string arguments still compiles.
	 */
	RowData(String firstName, String lastName, String userId, String courseName, String repLevel, String savedLevel,
			String courseId, String jobProfileName, String competencyName, String competencyDesc, boolean achieved,
			String assessedLevel, String assignDate, String completionDate, String compositeId, String requirementLabel) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.userId = userId;
		this.courseName = courseName;
		this.repLevel = repLevel;
		this.savedLevel = savedLevel;
		this.courseId = courseId;
		this.jobProfileName = jobProfileName;
		this.competencyName = competencyName;
		this.competencyDesc = competencyDesc;
		this.achieved = achieved;
		this.assessedLevel = assessedLevel;
		this.assignDate = assignDate;
		this.completionDate = completionDate;
		this.compositeId = compositeId;
		this.requirementLabel = requirementLabel;
	}
}
