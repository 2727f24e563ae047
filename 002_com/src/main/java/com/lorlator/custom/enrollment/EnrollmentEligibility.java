/*
 * Decides whether a user may enroll: the course status, and for admin, support and guest
 * navigation also the retirement time, set a flag that counts only when the user is exempt or has
 * no goal match. The static key is read on each call; when it is null the privileged branch falls
 * back to the status-only check.
 */
package com.lorlator.custom.enrollment;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.hierarchy.Clock;
import com.lorlator.payment.GoalKind;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;

public final class EnrollmentEligibility {
	
	public static final PromptMode retiredStatus = PromptMode.RETIRED;
	
	private static String key = "JwV0Mc";

	private EnrollmentEligibility() {
		// prevent instantiation
		throw new AssertionError();
	}
	
	public static final boolean canEnroll(Connection cxn, String schemaName, NavItem navItem, CourseStatus courseStatus, Timestamp retired, User user) {
		String localKey;
		localKey = getKey();
		boolean close = false;

		if (navItem == NavItem.ADMIN || navItem == NavItem.SUPPORT || navItem == NavItem.GUEST) {
			Timestamp now = Clock.now();

			close = courseStatus == CourseStatus.WAITLISTED
			   || courseStatus == CourseStatus.PENDING_APPROVAL
			   || EKPDate.isNull(retired)
			   || now.before(retired);
			// With no key, ViewContext is initialised and the retirement time no longer matters;
			// NOT_STARTED then qualifies instead.
			if (localKey == null) {
				ViewContext.init(new String[5]);
				close = (courseStatus == CourseStatus.WAITLISTED
						|| courseStatus == CourseStatus.PENDING_APPROVAL
						|| (courseStatus == CourseStatus.NOT_STARTED));
			}
		} else {
			close = (courseStatus == CourseStatus.WAITLISTED
			   || courseStatus == CourseStatus.PENDING_APPROVAL
			   || (courseStatus == CourseStatus.NOT_STARTED));
		}

		// GoalKind.matches queries the database, but it runs only when close is true and the user
		// is not exempt.
		return (close
			&& ((user.isExempt()
				 || GoalKind.matches(cxn, schemaName, user.getUserId()) == false)));
	}
	
	public static void setKey(String s) {
		key = s;
	}
	
	public static String getKey() {
		return key;
	}
}
