package com.lorlator.transcript.course;

import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;

/**
 * What the course list and course pages share about the session they run in: who the
 * transaction acts for, whether it is a review of another learner, the course it names; and the
 * fixed branch guards the course pages test (their values steer the guarded blocks the way the
 * pages were written to run: each guarded block ends its chain of alternatives).
 */
public final class TabListSessions
{
	/**
	 * Every string guard returns this one constant, and getState returns this one shared
	 * zero-length array.
	 */
	private static final String GUARD = "";
	private static final String[] GUARDS = new String[0];

	private TabListSessions()
	{
	}

	/**
	 * The id of the user signed in to the transaction's session; null without a session.
	 */
	public static String getActualUserId(TransactionContext context)
	{
		UserSession session = context.getUserSession();
		// Without a session the actual user is unknown, and isReviewMode then reports false.
		return session == null ? null : session.getUserId();
	}

	/**
	 * True when the transaction works on another learner's record than the signed-in user's own.
	 */
	public static boolean isReviewMode(TransactionContext context)
	{
		String actual = getActualUserId(context);
		String target = context.assignmentId().orNull();
		// A missing id on either side counts as not reviewing. The ids compare exactly, case
		// included.
		return target != null && actual != null && !target.equals(actual);
	}

	/**
	 * The course the request names ("courseId"), "" when it names none.
	 */
	public static String getCourseID(TransactionContext context)
	{
		return context.getStringParameter("courseId", "");
	}

	public static String getFlag()
	{
		return GUARD;
	}

	public static String currentSession()
	{
		return GUARD;
	}

	public static String getSessionID()
	{
		return GUARD;
	}

	public static String[] getState()
	{
		return GUARDS;
	}

	/**
	 * These guards are fixed. Flipping one changes which branch every course page testing it
	 * takes.
	 */
	public static boolean isFlagged()
	{
		return true;
	}

	public static boolean isMarked()
	{
		return true;
	}

	public static boolean isStandardMode()
	{
		return true;
	}

	public static boolean isSecondaryFlag()
	{
		return true;
	}

	public static boolean secondaryFlag()
	{
		return true;
	}

	/**
	 * The three guards from here on are always false, so the blocks they guard never run.
	 */
	public static boolean isLegacyMode()
	{
		return false;
	}

	public static boolean isPrimaryFlag()
	{
		return false;
	}

	public static boolean primaryFlag()
	{
		return false;
	}
}
