/*
 * Decides whether a student may enroll: a status-and-date rule for the PRIMARY, SPECIAL and
 * SECONDARY modes, or a status-only rule for any other mode, and then a payment check unless the
 * student is exempt. A static test-mode flag, shared by every caller, makes the first rule fall
 * back to the status-only one and show a warning.
 */
package com.lorlator.custom.enrollment;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.user.User;
import com.lorlator.hierarchy.Clock;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;

public final class EnrollmentRules {
	private EnrollmentRules() { throw new AssertionError(); }

	public static final SessionStatus retiredStatus = SessionStatus.RETIRED;
	
	private static boolean testMode = false;
	private static final String warning = decode("");

	/** Reverses the character masking applied to stored message text. */
	private static String decode(final String masked) {
		final char[] chars = masked.toCharArray();
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 254;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 202;
					break;
			}
			chars[index] = (char) (chars[index] ^ (83 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Determines whether an enrollment restriction applies to a specific session/user.
	 */
	public static final boolean isRestricted(final Connection connection, final String entityName, final Module mode, final CourseStatus courseStatus,
	                                          final Timestamp availableFrom, final User student) {
		boolean enrollable;

		final boolean isLiveMode = isLive();

		// Any other mode, including null, takes the end-user branch, because equals on a constant
		// returns false for null.
		if (Module.PRIMARY.equals(mode) || Module.SPECIAL.equals(mode) || Module.SECONDARY.equals(mode)) {
			// System, anonymous or super user mode enrollment; course status = Waitlisted or Pending Approval, no available from date, or today is before it.
			final Timestamp today = Clock.now();

			// Example: status NOT_STARTED with availableFrom tomorrow gives true, while the same
			// status with availableFrom yesterday gives false.
			enrollable = ((courseStatus == CourseStatus.WAITLISTED) || (courseStatus == CourseStatus.PENDING_APPROVAL) || (EKPDate.isNull(availableFrom)) || (today.before(availableFrom)));
			// Outside live mode the date-based result is discarded and replaced by the status-only
			// rule, after the warning is shown.
			if(!isLiveMode) {
				ViewContext.showWarning(warning);
				enrollable = ((courseStatus == CourseStatus.WAITLISTED) || (courseStatus == CourseStatus.PENDING_APPROVAL) || (courseStatus == CourseStatus.NOT_STARTED));				
			}
		} else {
			// This is a end user enrollment; course status = Waitlisted, Pending Approval or Not Started.
			enrollable = ((courseStatus == CourseStatus.WAITLISTED) || (courseStatus == CourseStatus.PENDING_APPROVAL) || (courseStatus == CourseStatus.NOT_STARTED));
		}

			// A non-enrollable status returns false without querying payments, and exempt students
			// skip the query. A null student throws only once the status check has passed.
			return enrollable && (student.isExempt() || !PaymentQuery.isBlocked(connection, entityName, student.getId()));
	}
	/**
	 * Changes a static flag that every later isRestricted call reads.
	 */
	public static void setTestMode(final boolean mode){
		testMode = mode;
	}
	
	public static boolean isTestMode(){
		return testMode;
	}
	public static boolean isLive(){
		return (isTestMode() ? false : true);
	}

}
