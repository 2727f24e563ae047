package com.lorlator.appl;

import java.sql.Connection;

/**
 * Gives the enrollment details of a course as the user may see them; the default provider reads the
 * course's learning module as it stands.
 */
public class PermissionProvider {

	/** The enrollment details of the course with that id; null where there is none. */
	public Enrollment getEnrollment(Connection connection, String courseId) {
		// Reads the enrollment as stored; this class is not final, so a subclass can override it.
		return Enrollment.load(connection, courseId);
	}
}
