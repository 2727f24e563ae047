/*
 * Decides whether the current user may open a test and then either delivers it or sends them to a
 * refusal view. execute builds a TestPreviewState and checks, in order: the take right, then
 * course access, then session and prerequisite rules for supervisor assessments, then waitlist
 * blocking and whether the assessment is closed. Only then does it start a not-yet-started course
 * and call the bundle listener's deliver. The static views array, set through setViews and read
 * also by TestTimer, changes two branches depending on whether it is null.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.common.forward.ForwardTargets;
import com.lorlator.appl.allocation.CourseStatusFinder;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.quiz.QuizAccessException;
import com.lorlator.appl.quiz.CourseAccessException;
import com.lorlator.appl.quiz.QuizControlListener;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.exam.result.SubmissionDao;
import com.lorlator.appl.quiz.bundle.BundleListener;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.ControlFlags;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.appl.course.PrerequisiteChecker;
import com.lorlator.appl.course.CourseStarter;
import com.lorlator.appl.course.WaitlistService;
import com.lorlator.appl.course.PrerequisitesNeededView;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.ScreenItem;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.MessageView;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class TestPreview implements Transaction {

	/**
	 * Package-private so the state can be built another way; any exception it throws becomes a
	 * message view in execute rather than propagating.
	 */
	TestPreviewState createState(TransactionContext transactionContext) throws Exception {
		return new TestPreviewState(transactionContext);
	}

	@Override
	public void execute(TransactionContext transactionContext) {
		// Every Throwable, checked or not, is rethrown unchanged through sneakyThrow, so execute
		// needs no throws clause.
		try {
			// Read once up front; whether this is null alters the deactivated-course branch and
			// the closed-test condition below.
			ViewContext[] currentViews = getViews();
			TestPreviewState state;
			try {
				state = createState(transactionContext);
			} catch (Exception e) {
				transactionContext.setView(MessageView.create(e.getMessage(), false));
				return;
			}

			ContextManager context = state.getAppContext();
			UserSession userSession = state.getUserSession();
			Connection conn = state.getConnection();

			BundleListener bundleListener = state.getBundleListener();
			ExamType examType = bundleListener.getExamType();

			QuizControlListener quizControlListener = state.getQuizControlListener();

			// Sessions that do not require a take right skip this check entirely; a missing right
			// ends the request with the NO_TAKE_RIGHT forward.
			if (userSession.needsTakeRight()) {
				boolean hasQuizTakeRight = quizControlListener.hasTakeRight(state.getQuizId());
				if (!hasQuizTakeRight) {
					state.forward(ForwardTargets.NO_TAKE_RIGHT);
					return;
				}
			}

			// Preview and waitlist launches bypass the access check and the supervisor-assessment
			// session checks below.
			if (!state.isPreview() && !state.isWaitlistLaunch()) {
				try {
					// Surveys skip checkAccess, so neither access exception can arise for them.
					if (examType != ExamType.SURVEY)
						quizControlListener.checkAccess(transactionContext, context, conn,
								examType, state.getQuizId(), state.getTranscriptKey(),
								bundleListener.getSettings());
				} catch (QuizAccessException e) {
					transactionContext.setView(MessageView.create(e.getErrorMessage(), false));
					return;
				} catch (CourseAccessException e) {
					// The enrollment is loaded only to get its name, which both refusal views
					// display.
					Enrollment pgEnrollment = Enrollment.load(conn,
							e.getEnrollmentId());
					Transcript transcript = e.getTranscript();
					String courseCode = pgEnrollment
							.getName();

					if (transcript.getCompletionStatus() == com.lorlator.appl.course.CourseStatus.DEACTIVATED) {
						PrerequisiteChecker qchecker = new PrerequisiteChecker();
						qchecker.showDeactivated(transactionContext, courseCode);
						// With views null, only the deactivated view is set; otherwise
						// showNotAvailable is also called for the same course.
						if (currentViews == null)
							return;
					}
					PrerequisiteChecker qchecker = new PrerequisiteChecker();
					qchecker.showNotAvailable(transactionContext, courseCode);
					return;
				}
				// Reached only after the access check passed without an exception.
				if (examType == ExamType.SUPERVISOR_ASSESSMENT) {
					// additional prerequisite logic
					String transcriptKey = state.getTranscriptKey();
					TranscriptDao tdao = new TranscriptDao(conn);
					Transcript transcript = tdao.get(
							transcriptKey);

					String pgcode = transcript.getOfferingCode();
					UserProfile user = UserProfile
							.load(context, conn, pgcode);

					PersonTranscriptMapping transcriptCache = user.getTranscriptCache(context,
							context.getLocale());
					List courses = transcriptCache.listEntriesUnfiltered(
							conn, false);

					// get current test course transcript

					Transcript currentCourseTranscript = new TranscriptDao(conn)
							.getCurrent(transcriptKey, pgcode);
					if (currentCourseTranscript != null) {
						// A current transcript with a different key means the user is enrolled in
						// another session of the same offering.
						if (!transcriptKey.equals(currentCourseTranscript.getKey())) {
							// current enrolled in another session
							CourseSession session = ItemChecker.findSession(
									conn, currentCourseTranscript.getProgramCode(),
									currentCourseTranscript.getOwnerDisplayName());

							// Moving away from a session is only examined when that session is
							// full or archived; otherwise delivery continues normally.
							if (session.isFull() || session.isArchived()) {

								List coursestatus = CourseStatusFinder
										.find(transactionContext
												.getContextManager(), conn, pgcode,
												courses, false);

								Transcript testCourse = transcriptCache
										.getEntryByKey(conn, transcriptKey);

								// prerequisites check
								Pair pair = PrerequisiteChecker
										.checkPrerequisites(transactionContext, transcriptCache, courses, testCourse);
								// When prerequisites are missing, pair.second holds the map the
								// view renders, titled with the name of the transcript's program
								// enrollment.
								if (pair.first == ControlFlags.PREREQUISITES_NEEDED) {

									Enrollment skillenrollment = Enrollment.load(
											conn, transcript.getProgramCode());

									String title = skillenrollment.getName();
									transactionContext.setView(new PrerequisitesNeededView(
											(Map) pair.second, title));
									return;
								}

								ScreenItem uiItem = PrerequisiteChecker
										.checkSessionChange(conn, context, user,
												coursestatus, currentCourseTranscript.getKey(),
												transcriptKey);
								// The session-change rule is applied only after prerequisites
								// pass; a refusal shows its message against the test course entry.
								if (!uiItem.isAllowed()) {
									transactionContext.setView(new com.lorlator.view.prereq.SessionChangeView(
											testCourse, uiItem.getMessage(), transactionContext
													.getTitleAndIdFormat()));
									return;
								}

							}
						}
					}
				}
			}

			// For an assessment launched from the waitlist, a blocked submission ends the request
			// with the closed-test forward.
			if (!state.isNonAssessment() && (state.isWaitlistLaunch())) {
				SubmissionDao submissionData = WaitlistService
						.findSubmission(conn, state.getOfferingId(), state.getQuizId(), state.getSubmissionKey());
				if (WaitlistService.isBlocked(submissionData)) {
					state.forward(new ClosedTestForward(null));
					return;

				}
			}

			// Delivery happens when any one of these holds: not an assessment, a waitlist launch
			// while views is null, or the assessment is not closed. For example, an ordinary
			// assessment launch whose check reports closed goes to ClosedTestForward.
			if (state.isNonAssessment()
					|| (state.isWaitlistLaunch() && currentViews == null)
					|| !com.lorlator.tx.catalog.assessment.AssessmentStatusChecker
							.isClosed(conn,
									state.getTranscriptKey(), state.getQuizId())) {

				/* clear ESS cache to show current status */
				context.getEssCache().clear(userSession.getUserId());

				if (state.isFromLaunchScreen()) {
					/*
					 * exception for take-test from exam launch screen
					 */
					String transcriptKey = state.getTranscriptKey();
					PersonTranscriptMapping transcriptCache = state.getUser()
							.getTranscriptCache(context, context.getLocale());
					Transcript transcriptEntry = transcriptCache
							.getEntry(conn, transcriptKey, state.getLocator());

					// Only a NOT_STARTED entry is started here; a missing entry or one in any
					// other status is delivered without calling CourseStarter.
					if ((transcriptEntry != null)
							&& com.lorlator.appl.course.CourseStatus.NOT_STARTED == transcriptEntry
									.getStatus()) {
						ESignature signature = state.getESignature();
						CourseStarter
								.start(context, conn, transcriptEntry,
										state.getLaunchType(), signature,
										TranscriptSource.SELF);
					}
				}

				bundleListener.deliver(transactionContext);

			} else {
				state.forward(new ClosedTestForward(null));
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}

	/**
	 * Shared by every TestPreview and by TestTimer; it stays null until setViews is called.
	 */
	private static ViewContext[] views = null;

	static {
		char[] cipher = "".toCharArray();
		int i = cipher.length;
		int j = 0;
		int key = 237;
		boolean decode = i <= 1;
		// Each pass that finds decode set XORs the char at j with key XOR a constant picked by j %
		// 7, advances j and clears the flag. The next pass stops once j reaches the length, or
		// else sets the flag again.
		while (true) {
			if (decode) {
				char c = cipher[j];
				int k1;
				switch (j % 7) {
				case 0:
					k1 = key ^ 197;
					break;

				case 1:
					k1 = key ^ 134;
					break;

				case 2:
					k1 = key ^ 122;
					break;

				case 3:
					k1 = key ^ 21;
					break;

				case 4:
					k1 = key ^ 41;
					break;

				case 5:
					k1 = key ^ 154;
					break;

				default:
					k1 = key ^ 236;
					break;
				}
				cipher[j] = (char) (c ^ k1);
				j++;
				decode = false;
				continue;
			}
			if (i <= j)
				break;
			decode = true;
		}
		// The result is interned, so equal strings share one instance.
		previewText = (new String(cipher)).intern();
	}

	public static final String previewText;

	public static void setViews(ViewContext[] views) {
		TestPreview.views = views;
	}

	public static ViewContext[] getViews() {
		return views;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as-is. The
		// RuntimeException return type only lets callers write throw, which marks the call as
		// ending the method.
		throw (T) thrown;
	}

}
