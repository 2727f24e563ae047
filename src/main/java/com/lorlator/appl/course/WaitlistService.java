package com.lorlator.appl.course;

import com.lorlator.appl.exam.result.SubmissionDao;

import java.sql.Connection;

/**
 * The submission a test launched from the waitlist continues, and whether it may still be continued.
 */
public final class WaitlistService {

	private WaitlistService() {
	}

	/** The submission of that key, or null; the key names the attempt, so the offering and the test don't narrow it. */
	public static SubmissionDao findSubmission(final Connection conn, final String offeringId, final String quizId,
			final String submissionKey) {
		return SubmissionDao.find(conn, submissionKey);
	}

	/** Whether the submission was handed in already, so the test is closed to it. */
	public static boolean isBlocked(final SubmissionDao submission) {
		// A submission that wasn't found is not blocked; only a recorded hand-in date closes the
		// test.
		return submission != null && submission.getSubmittedOn() != null;
	}
}
