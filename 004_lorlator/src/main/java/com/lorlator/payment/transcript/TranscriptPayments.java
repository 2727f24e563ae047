/*
 * Static helpers for transcript and payment work: recording a system-added transcript for an
 * enrollment after a permission check, loading enrollments for users matched by an id specifier,
 * and querying payments for a term. A static state integer, set through setState, changes
 * behaviour. When it is nonzero, recordTranscript logs after adding and findCoursesForUsers keeps
 * only the first matched user. Both finders return a new empty list when their "specified" flag is
 * false.
 */
package com.lorlator.payment.transcript;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseLoader;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.SortableCourse;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.user.UserQuery;
import com.lorlator.graph.Clock;
import com.lorlator.payment.Payment;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public final class TranscriptPayments {

	private TranscriptPayments() {
		// Throwing here stops instantiation even through reflection, so the class is only used
		// statically.
		throw new AssertionError();
	}

	public static final void recordTranscript(ContextManager inContextManager, Connection inConnection, CourseEnrollment inEnrollment,
			int inCourseStatus, String inUserId, SignatureContext inSignatureContext) {

		PermittedObjectPool permittedObjectPool = inContextManager.getPermittedObjectPool(inUserId, inConnection);
		// State is read once on entry, so the later logging decision uses the value from the start
		// of the call.
		int checkState = getState();

		// Returns without adding anything when the caller's pool does not allow this status; for
		// example, status 3 is checked as the string "3".
		if (!permittedObjectPool.isAllowed(ObjectType.TRANSCRIPT_STATUS, Integer.toString(inCourseStatus))) {
			return;
		}
		Module curMode = Module.fromLabel(inEnrollment.getMode());
		// The enrollment counts as a guest enrollment only when its mode label maps to
		// Module.ROOT.
		boolean enrolledAsGuest = (Module.ROOT.equals(curMode));

		SortableCourse course = new SortableCourse();
		course.setDate(Clock.now());
		course.setEnabled(true);
		course.setStatus(CourseStatus.fromValue(inCourseStatus));
		course.setEnrollmentStatus(CourseStatus.fromValue(inEnrollment.getStatus()));
		course.setScore(inEnrollment.getScore());
		course.setTimeSpent(inEnrollment.getTimeSpent());

		// mark the transcript as being added by the system
		TranscriptOptions options = TranscriptOptions.SYSTEM;

		// The transcript belongs to the enrollment's user and course, while inUserId is passed as
		// the separate acting user.
		inContextManager.getTranscriptManager().addTranscript(inContextManager, inConnection, course, inEnrollment.getUserId(),
				inEnrollment.getCourseId(), enrolledAsGuest, Clock.now(), inUserId, inSignatureContext, options);

		if (checkState != 0) {
			ViewContext.log(TranscriptPayments.key);
		}

	}

	public final static List<CourseEnrollment> findCoursesForUsers(Connection inConnection, boolean inCourseSpecified, String inUserIdSpecifier) {

		int checkState = getState();
		if (!inCourseSpecified) {
			return new ArrayList<CourseEnrollment>();
		}

		UserQuery uq = new UserQuery(inConnection);
		// Both ends of the date range are null, so no date bounds are passed to the user search.
		List<User> users = uq.findUsers(inUserIdSpecifier, new DateRange<Timestamp>(null, null));
		List<String> userIds = new ArrayList<String>();
		for (User u : users) {
			userIds.add(u.getUserId());
			// With a nonzero state the loop stops after the first user, so at most one id is
			// collected.
			if (checkState != 0) {
				break;
			}
		}
		if (!userIds.isEmpty()) {

			return CourseLoader.loadEnrollments(inConnection, userIds);
		} else {
			return new ArrayList<CourseEnrollment>();
		}
	}

	public final static List<Payment> findPayments(Connection inConnection, boolean inTermSpecified, String inTerm, DateRange<Timestamp> inRange,
			String inUserIdSpecifier, boolean inSpecialListing, PermittedObjectPool inPermittedObjectPool) {

		if (!inTermSpecified) {
			return new ArrayList<Payment>();
		}
		PaymentQuery pq = new PaymentQuery(inConnection, null);
		return pq.findPayments(inUserIdSpecifier, inTerm, inRange, inSpecialListing, inPermittedObjectPool);
	}

	private static int state = 0;

	private static final String key = "";

	public static void setState(int state) {
		TranscriptPayments.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 89 when state is zero and 0 otherwise.
	 */
	public static int getCheckCode() {
		return (0 == TranscriptPayments.getState()) ? 89 : 0;
	}

}
