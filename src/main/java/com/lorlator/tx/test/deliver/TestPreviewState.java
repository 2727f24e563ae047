package com.lorlator.tx.test.deliver;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.QuizControlListener;
import com.lorlator.appl.quiz.bundle.BundleListener;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.MessageView;

import java.sql.Connection;

/**
 * What a test launch works with, read off the request: the test, the transcript and submission it runs under, how it
 * was launched (preview, from the waitlist, from the exam launch screen), and the listeners of the test's bundle and of
 * the user's access.
 */
class TestPreviewState {

	private final TransactionContext context;
	private final String quizId;
	private final String transcriptKey;
	private final String offeringId;
	private final String submissionKey;
	private final String locator;
	private final String launchType;
	private final boolean preview;
	private final boolean waitlistLaunch;
	private final boolean fromLaunchScreen;
	private final BundleListener bundleListener;
	private final QuizControlListener quizControlListener;

	/** Loads the test named by the request; fails (with the message shown) where there is none. */
	TestPreviewState(final TransactionContext context) throws Exception {
		this.context = context;
		// Each parameter is read once, here; later getters return these values, not the request's
		// current ones.
		this.quizId = context.getStringParameter("testId");
		this.transcriptKey = context.getStringParameter("transcriptKey");
		this.offeringId = context.getStringParameter("offeringId");
		this.submissionKey = context.getStringParameter("submissionKey");
		this.locator = context.getStringParameter("locator");
		this.launchType = context.getStringParameter("launchType");
		// Absent flags count as false.
		this.preview = context.getBooleanParameter("preview", false);
		this.waitlistLaunch = context.getBooleanParameter("waitlist", false);
		this.fromLaunchScreen = context.getBooleanParameter("fromLaunch", false);
		// The test is loaded here, on the request's connection, so any failure comes out of the
		// constructor before a getter runs.
		this.bundleListener = new BundleListener(Exam.load(context.getConnection(), quizId));
		// The access listener is bound to the session that is current at construction.
		this.quizControlListener = new QuizControlListener(context.getUserSession());
	}

	ContextManager getAppContext() {
		return context.getContextManager();
	}

	UserSession getUserSession() {
		return context.getUserSession();
	}

	Connection getConnection() {
		return context.getConnection();
	}

	BundleListener getBundleListener() {
		return bundleListener;
	}

	QuizControlListener getQuizControlListener() {
		return quizControlListener;
	}

	String getQuizId() {
		return quizId;
	}

	String getTranscriptKey() {
		return transcriptKey;
	}

	String getOfferingId() {
		return offeringId;
	}

	String getSubmissionKey() {
		return submissionKey;
	}

	String getLocator() {
		return locator;
	}

	String getLaunchType() {
		return launchType;
	}

	boolean isPreview() {
		return preview;
	}

	boolean isWaitlistLaunch() {
		return waitlistLaunch;
	}

	boolean isFromLaunchScreen() {
		return fromLaunchScreen;
	}

	/** Whether the test is no assessment (a survey or course evaluation): nothing to check before it. */
	boolean isNonAssessment() {
		// Reads the exam type of the bundle loaded at construction, which is not reloaded.
		return !bundleListener.getExamType().isEnabled();
	}

	/** The user taking the test. */
	UserProfile getUser() {
		// Loads the profile anew on each call; a caller that needs it twice should keep the
		// result.
		return UserProfile.load(getAppContext(), getConnection(), getUserSession().getUserId());
	}

	ESignature getESignature() {
		return ESignature.from(context);
	}

	/** Shows the page of the target (the key of its message) instead of the test. */
	void forward(final String target) {
		// The target is a bundle key; a missing key makes getString throw
		// MissingResourceException.
		context.setView(MessageView.create(context.getBundle().getString(target)));
	}

	void forward(final ClosedTestForward target) {
		// A null key is first resolved to the usual closed-test message.
		forward(target.getMessageKey());
	}
}
