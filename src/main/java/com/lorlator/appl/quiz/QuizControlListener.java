package com.lorlator.appl.quiz;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
 * Whether the user may take a test: holds the right to take it, the test is open, and the course the test runs
 * under may be launched.
 */
public class QuizControlListener {

	private final UserSession userSession;

	public QuizControlListener(final UserSession userSession) {
		this.userSession = userSession;
	}

	/** Whether the user holds a permission on the test. */
	public boolean hasTakeRight(final String quizId) {
		return userSession.getPermissionChecker().isPermitted(ObjectType.TEST, quizId);
	}

	/**
	 * Fails where the test is not open now (its message key says so), or where the course of the transcript
	 * can't be launched.
	 */
	public void checkAccess(final TransactionContext context, final ContextManager appContext, final Connection conn,
			final ExamType examType, final String quizId, final String transcriptKey, final Exam settings)
			throws QuizAccessException, CourseAccessException, SQLException {
		// One "now" is used for both date checks, so they agree with each other.
		final Date now = new Date();
		// A null start or end date leaves that side open. At exactly the start or end time, access
		// passes, since before and after are strict.
		if (settings.getStartDate() != null && now.before(settings.getStartDate())) {
			throw new QuizAccessException(context.getBundle().getString("test.notStarted"));
		}
		if (settings.getEndDate() != null && now.after(settings.getEndDate())) {
			throw new QuizAccessException(context.getBundle().getString("test.ended"));
		}
		// Without a transcript key, only the dates are checked.
		if (transcriptKey == null) {
			return;
		}
		final Transcript transcript = new TranscriptDao(conn).get(transcriptKey);
		// A key with no transcript found also passes. Only a found transcript whose status is not
		// launchable fails.
		if (transcript != null && !CourseStatus.getLaunchableStatuses().contains(transcript.getCompletionStatus())) {
			// The program code is what the exception carries as its enrollment id.
			throw new CourseAccessException(transcript.getProgramCode(), transcript);
		}
	}
}
