/*
 * Tracks one user's view of a course. The load method looks the course up through the transcript
 * cache and, if the course is active, reads the enrollment detail from a permission provider and
 * whether the course is flagged for the cache's user. Call load before the getters, and call reset
 * to clear all three results before reusing the instance.
 */
package com.lorlator.custom.enrollment;

import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseEnrollmentDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

public final class EnrollmentState {
	private final CourseTranscriptCache context;

	private Course2 course;

	private Enrollment detail;

	private boolean flagged;

	public EnrollmentState(CourseTranscriptCache coursetranscriptcache) {
		context = coursetranscriptcache;
	}

	public final void load(Course2 courseToLoad, Connection connection,
			ContextManager appcontext, ResourceBundle resourcebundle)
			throws SQLException {
		// The lookup may return null, in which case isActive is false.
		course = (courseToLoad.lookup(connection, context, resourcebundle));
		// The early return leaves detail and flagged as an earlier load set them, so only reset
		// clears them for an inactive course.
		if (!isActive())
			return;

		// Without an application context the default provider is used
		PermissionProvider permissionprovider = appcontext == null ? Enrollment.DEFAULT_PROVIDER
				: appcontext.getSession().getPermissionProvider();
		detail = permissionprovider.getEnrollment(connection, course.getId());
		// The flag is checked for the cache's user id, not for the session user.
		flagged = CourseEnrollmentDao.isFlagged(connection, course, context.getUserId());
	}

	/**
	 * A course counts as active only when it was found and its status is neither an administrative
	 * entry nor approval denied.
	 */
	public final boolean isActive() {
		return course != null
				&& course.getStatus() != CourseStatus.ADMINISTRATIVE_ENTRY
				&& course.getStatus() != CourseStatus.APPROVAL_DENIED;
	}

	public final Enrollment getDetail() {
		return detail;
	}

	public final Course2 getCourse() {
		return course;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final void reset() {
		flagged = false;
		course = null;
		detail = null;
	}
}
