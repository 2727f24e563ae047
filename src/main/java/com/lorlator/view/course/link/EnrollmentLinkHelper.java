package com.lorlator.view.course.link;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.type.LearningType;
import com.lorlator.config.context.ContextSettings.EnrollmentOptions;

/**
 * Decides whether a module's "enroll and launch" link shows on a drill-down.
 */
public final class EnrollmentLinkHelper {

	private EnrollmentLinkHelper() {
	}

	/**
	 * The link enrolls the learner and launches the module in one step, so it shows where the
	 * learner isn't enrolled yet; an enrolled learner gets the module's own launch link. The type,
	 * the status and the site's enrollment options don't change this.
	 */
	public static boolean isEnrollAndLaunchIncluded(final LearningType learningType, final CourseStatus enrollmentStatus,
			final EnrollmentOptions enrollmentOptions, final boolean notEnrolled) {
		// Only notEnrolled decides, so a null type, status or options never changes the result and
		// is never dereferenced here.
		return notEnrolled;
	}
}
