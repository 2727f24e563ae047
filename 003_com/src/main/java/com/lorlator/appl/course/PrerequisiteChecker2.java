/*
 * Answers whether the configured roles meet a course's prerequisites. It returns false with no
 * roles, with no cached course for the learning id, or with no prerequisite list; otherwise
 * PrerequisiteChecker.checkPrerequisites decides, using the same roles, cache and connection.
 */
package com.lorlator.appl.course;

import java.sql.Connection;
import java.util.List;

public class PrerequisiteChecker2 {
	private final Connection connection;
	private final CourseTranscriptCache finder;
	private final List<String> roles;
	
	public PrerequisiteChecker2(final Connection connection, final CourseTranscriptCache finder,	final List<String> roles) {
		super();
		this.connection = connection;
		this.finder = finder;
		this.roles = roles;
	}

	public boolean isEligible(final String learningId) {
		if (roles.isEmpty()) {
			return false;
		}
		final Course2 myCourse = finder.lookupEntryByKey(connection, learningId);
		if (myCourse == null || myCourse.getPrerequisites() == null) {
			return false;
		}
		return PrerequisiteChecker.checkPrerequisites(myCourse.getPrerequisites(), roles, finder, connection);
	}
}
