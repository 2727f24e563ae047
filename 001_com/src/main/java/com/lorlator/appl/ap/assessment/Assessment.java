/*
 * Loads a test's settings from one database row, together with its questions, stored score row and
 * progress, and keeps them in one object that can be written back, published under another id or
 * rendered to a PDF. load is the only path that builds an instance: it reads the row, then the
 * questions, the score row and the progress, in that order. publish and publishAs save the
 * in-memory settings under a target id, then copy questions or results, resources, scores,
 * permissions, progress and translations to it. gradeAssessment recomputes per-page and total
 * scores from stored data, independent of any instance. Fixed texts and SQL come from
 * decodeString, which lazily decodes and caches entries of a static table.
 */
package com.lorlator.appl.ap.assessment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.Attempt;
import com.lorlator.appl.assessment.AttemptTimeException;
import com.lorlator.appl.assessment.PageRenderException;
import com.lorlator.appl.assessment.PageSelection;
import com.lorlator.appl.assessment.Policy;
import com.lorlator.appl.assessment.ResponseValidationException;
import com.lorlator.appl.assessment.ResultTransfer;
import com.lorlator.appl.assessment.ScorePermissions;
import com.lorlator.appl.assessment.ScoringMethod;
import com.lorlator.appl.assessment.TestService;
import com.lorlator.appl.ap.store.PageSelectionStore;
import com.lorlator.appl.ap.store.ResourceCopier;
import com.lorlator.appl.ap.store.ScoreStore;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.TranslationLoader;
import com.lorlator.appl.model.rating.RatingScale;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assessment.store.ProgressStore;
import com.lorlator.dao.appl.assessment.store.QuestionStore;
import com.lorlator.dao.appl.assessment.store.TestStore;
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.dao.order.TestTranslation;
import com.lorlator.errors.RecordNotFoundException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.ResultSetReader;
import com.lorlator.hierarchy.StatementBinder;
import com.lorlator.objects.ObjectType;
import com.lorlator.pdf.PdfFactory;
import com.lorlator.random.CodeGenerator;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.TimeUnit2;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Script;

/**
 * A test with its settings, questions, scores and progress, loaded from and saved to the database.
 */
public final class Assessment
{
	/**
	 * Set by load from the first entry of the stored score row and passed on to service.save when
	 * publishing; zero only on an instance that has not gone through load.
	 */
	private int version=0;

	/** Indexed from 1 through {@link #getScore(int)} and {@link #setScore(int, int)}. */
	private int[] scores= { 0, -1, -1, -1, -1, -1 };

	/**
	 * Held as given and handed out as the same list by getQuestions; gradeAssessment does not use
	 * it and reloads the questions from QuestionStore instead.
	 */
	private final List<AttemptScore> questions;
	private final boolean shuffled;
	private final boolean showAnswers;
	public final AssessmentType scoring;
	private final boolean archived;
	private final boolean active;
	public final Status status;
	private final int maxAttempts;
	private final String description;
	/**
	 * load turns a SQL NULL in this column into -1, and insertAssessment writes NULL back for -1,
	 * so -1 and NULL are the same state on both sides.
	 */
	public final long deadlineMillis;// -1 if no deadline
	private final boolean allowRetake;
	private final boolean timed;
	private final boolean allowReview;
	private final String courseId;
	private final float maxScore;
	private final String title;
	private final float passingScore;
	private final boolean signatureRequired;
	private final String assessmentId;
	private final Date startDate;
	private final Date endDate;
	private final TimeOffset period;
	private final boolean logEnabled;

	/**
	 * Keeps this empty Progress unless loadProgress finds a stored one; recordProgress later
	 * repoints it at the publish target.
	 */
	private Progress progress=new Progress();

	private String sectionTitle=null;
	private String remark=null;
	private String note=null;
	private boolean reviewed=false;
	private float weightedScore=0.0F;
	public static final String EMPTY_STRING_A="";
	public static final String EMPTY_STRING_B="";
	public static final String EMPTY_STRING_C="";
	public static final String EMPTY_STRING_D="";
	public final ScoringMethod scoringMode;
	private final String instructions;
	private final Integer sortOrder;
	private final boolean anonymous;
	private final boolean shuffleQuestions;
	private final boolean shuffleAnswers;
	/**
	 * Not final because publish may replace it with a newly generated code before saving the copy.
	 */
	private String accessCode;
	private final String layout;
	public final String headline;
	public final int revision;
	private final int duration;
	private final String category;
	private final Timestamp createdAt;
	private final String createdBy;
	private final String subject;
	private final String topic;
	private String reason;
	private final Timestamp updatedAt;
	private final boolean published;
	/**
	 * Mutable through setPolicy; publish and publishAs save whatever value it holds at call time.
	 */
	private Policy policy;
	private final boolean requiresApproval;
	private final boolean approved;
	private final String signature;
	private final String signer;

	/**
	 * Filled once by the static initializer with 30 entries; each entry becomes readable text only
	 * when decodeString first asks for it.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings, indexed the same way; a null slot means that entry has not
	 * been decoded yet.
	 */
	private static final String[] decodedStrings;

	public final int getDuration() {
		return duration;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Delegates to the same-named class in the assessment package with the same arguments; nothing
	 * is done here before or after the call.
	 */
	public static final void insertOrSave(Connection c, String assessmentId, SignatureInfo signatureInfo) {
		com.lorlator.appl.assessment.Assessment.save(c, assessmentId, signatureInfo);
	}

	public final int getMaxAttempts() {
		return maxAttempts;
	}

	public final String getDescription() {
		return description;
	}

	public final boolean isGraded() {
		return scoring.isGraded();
	}

	/** Returns true iff the associated test has a set deadline */
	public final boolean hasDeadline() {
		return deadlineMillis != -1;
	}

	public boolean isAllowRetake() {
		return allowRetake;
	}

	public final boolean isTimed() {
		return timed;
	}

	public final boolean isAllowReview() {
		return allowReview;
	}

	public final List<AttemptScore> getQuestions() {
		return questions;
	}

	public final float getMaxScore() {
		return maxScore;
	}

	public final String getTitle() {
		return title;
	}

	public final float getPassingScore() {
		return passingScore;
	}

	public final boolean isSignatureRequired() {
		return signatureRequired;
	}

	/**
	 * Writes the page with no script body and no extra header text, so the header gets an empty
	 * suffix.
	 */
	public final void writePage(TransactionContext context) {
		writePage(context, null, null);
	}

	public final void writePage(TransactionContext context, String script, String extra) {
		// Appends a header built from this test's title to the context's page buffer, then a
		// Script element, so the script always follows the header in the output. A non-null extra
		// is appended after a fixed prefix to form the suffix; a null extra leaves the suffix
		// empty rather than adding the prefix alone.
		StringBuilder pageBuffer = context.getPageBuffer();
		String suffix;
		if (extra != null) {
			suffix = decodeString(7236, 16190) + extra + "";
		} else {
			suffix = "";
		}
		ContentWriter.writeHeader(pageBuffer, null, decodeString(7245, 5597), this.title + decodeString(7255, -21519),
				suffix, context.getContextManager(), context,
				Collections.emptyList());
		pageBuffer.append(new Script(script));
	}

	public final Date getStartDate() {
		// Returns a copy, as does getEndDate, so a caller changing the returned Date does not
		// change this object's dates.
		return EKPDate.clone(startDate);
	}

	public final Date getEndDate() {
		return EKPDate.clone(endDate);
	}

	/**
	 * Inserts one test row by binding its 51 placeholders in a fixed order, then creates the
	 * matching score row. The placeholder order must match the statement text exactly; load later
	 * reads many of the same values back by position. period, status, scoring, scoringMode, policy
	 * and signatureInfo are dereferenced, so passing null for any of them ends in a
	 * NullPointerException.
	 */
	public static void insertAssessment(Connection connection, String testID, int version,
			String title, boolean enabled, int duration, Status status,
			boolean active, float passingScore, String courseID, String description, String xml,
			AssessmentType scoring, long deadlineMillis, boolean timed, boolean allowReview,
			Date startDate, Date endDate, TimeOffset period, boolean archived, boolean shuffle,
			boolean showAnswers, boolean allowRetake, String accessCode, boolean anonymous,
			float maxScore, String category, ScoringMethod scoringMode,
			String subject, Integer sortOrder, String topic, boolean shuffleQuestions,
			boolean shuffleAnswers, boolean requiresApproval, String createdBy, String grantedBy,
			int maxAttempts, int duration2, String assessment, SignatureInfo signatureInfo,
			boolean published, boolean approved, Timestamp timestamp, Timestamp updatedAtTimestamp,
			Policy policy, boolean requiresApprovalFlag, boolean approvedFlag,
			String assessmentId) {

		try {
			// The statement is closed in the finally block even when binding or execution fails,
			// and any SQLException is rethrown unchecked, so callers do not declare it.
			PreparedStatement stmt = connection.prepareStatement(decodeString(7262, -8803));
			try {
				stmt.setString(1, testID);
				stmt.setString(2, title);

				stmt.setInt(3, 0);
				StatementBinder.setBoolean(stmt, 4, enabled);

				stmt.setInt(5, duration);
				stmt.setString(6, status.code);
				StatementBinder.setBoolean(stmt, 7, active);
				stmt.setTimestamp(8, timestamp);
				stmt.setFloat(9, passingScore);
				stmt.setString(10, courseID);
				stmt.setString(11, description);

				stmt.setString(12, xml);
				stmt.setInt(13, scoring.id);
				// -5 is java.sql.Types.BIGINT; the -1 "no deadline" value is stored as NULL rather
				// than as the number -1.
				if (deadlineMillis == -1) {
					stmt.setNull(14, -5);
				} else {
					stmt.setLong(14, deadlineMillis);
				}
				StatementBinder.setBoolean(stmt, 15, timed);
				StatementBinder.setBoolean(stmt, 16, allowReview);
				StatementBinder.setDate(stmt, 17, startDate);
				StatementBinder.setDate(stmt, 18, endDate);
				// The period is stored as a Calendar field number plus an amount; load rebuilds it
				// with TimeUnit2.fromCalendarField from those two columns.
				stmt.setInt(19, period.getUnit().calendarField);
				stmt.setInt(20, period.getAmount());
				// Some booleans go through BooleanStrings as flag strings and others through
				// StatementBinder; load has to read each column with the matching reader, or the
				// value comes back wrong.
				stmt.setString(21, BooleanStrings.toFlag(archived));
				stmt.setString(22, BooleanStrings.toFlag(shuffle));
				stmt.setString(23, BooleanStrings.toFlag(showAnswers));
				stmt.setString(24, BooleanStrings.toFlag(allowRetake));
				stmt.setString(25, accessCode);
				stmt.setString(26, BooleanStrings.toFlag(anonymous));
				stmt.setFloat(27, maxScore);
				stmt.setString(28, category);
				stmt.setString(29, scoringMode.getCode());
				// A blank or null subject is replaced by a fixed default text; any other subject
				// is stored trimmed, so "  Math " is saved as "Math".
				subject = Validate.isBlank(subject) ? decodeString(7235, -9668)
						: subject.trim();
				stmt.setString(30, subject);
				// 2 is java.sql.Types.NUMERIC; a null sort order is stored as NULL, and load reads
				// it back as null by checking wasNull.
				if (sortOrder == null) {
					stmt.setNull(31, 2);
				} else {
					stmt.setInt(31, sortOrder);
				}
				stmt.setString(32, topic);
				StatementBinder.setBoolean(stmt, 33, shuffleQuestions);
				StatementBinder.setBoolean(stmt, 34, shuffleAnswers);

				stmt.setString(35, createdBy);
				stmt.setString(36, grantedBy);
				stmt.setInt(37, maxAttempts);
				stmt.setInt(38, duration2);
				stmt.setString(39, assessment);

				stmt.setString(40, title);
				// signatureInfo supplies the updater id, meaning and legal name for placeholders
				// 41, 43 and 44.
				stmt.setString(41, signatureInfo.getLastUpdatedByUid());
				// An explicit timestamp wins; only when the caller passes null is the signature's
				// last-updated date used for placeholder 42.
				updatedAtTimestamp = updatedAtTimestamp == null
						? signatureInfo.getLastUpdatedDate() : updatedAtTimestamp;
				stmt.setTimestamp(42, updatedAtTimestamp);
				stmt.setString(43, signatureInfo.getUpdateMeaning());
				stmt.setString(44, signatureInfo.getUpdaterLegalName());
				stmt.setString(45, BooleanStrings.toFlag(published));
				stmt.setString(46, BooleanStrings.toFlag(approved));
				stmt.setString(47, BooleanStrings.toFlag(requiresApproval));

				stmt.setString(48, policy.getCode());
				stmt.setString(49, BooleanStrings.toFlag(requiresApprovalFlag));
				stmt.setString(50, BooleanStrings.toFlag(approvedFlag));

				stmt.setString(51, assessmentId);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} catch (final SQLException sqle) {
			throw new RuntimeException(sqle);
		}

		// Runs only after the insert succeeded, since a failed insert throws above. load throws
		// when no score row exists, so a test row inserted without this step cannot be loaded.
		ScoreStore.create(connection, testID, version);
	}

	/**
	 * i is 1-based: the bundle text is formatted with i in the locale's integer format, then a
	 * separator and the title of question i - 1 are appended. For i = 3 the number shown is "3"
	 * and the title comes from getQuestions().get(2); i = 0 or i above the question count throws
	 * IndexOutOfBoundsException.
	 */
	public final String formatQuestionHeader(int i, Locale locale) {
		String messageText = BundleLoader.getString(decodeString(7257, -1851), locale);
		return MessageFormat.format(messageText, NumberFormat.getIntegerInstance(locale).format(i))
				+ decodeString(7234, 32468) + getQuestions().get(i - 1).getTitle();
	}

	public final TimeOffset getPeriod() {
		return period;
	}

	/** Returns true if any question has a score or the maximum score is above zero. */
	public final boolean hasAnyScore() {
		// Returns on the first question that reports a score; with no scored questions and
		// maxScore 0 the result is false, with maxScore 0.5 it is true.
		for (final AttemptScore question : this.questions) {
			if (question.hasScore()) {
				return true;
			}
		}
		return maxScore > 0;
	}

	public boolean isShuffled() {
		return shuffled;
	}

	public boolean isShowAnswers() {
		return showAnswers;
	}

	public final boolean isLogEnabled() {
		// Logs at debug level on every call, including each call through getResultLabel and
		// isFinished, not only when a caller reads the flag directly.
		AbstractLogger.getLogger().debug(decodeString(7259, 25798));
		return logEnabled;
	}

	public final String getResultLabel() {
		// Chooses between two fixed labels: one when isFinished holds, the other otherwise.
		if (isFinished()) {
			return decodeString(7250, -32348);
		}
		return decodeString(7247, 15736);
	}

	private final boolean isFinished() {
		// True when logging is enabled or a deadline is set; only a test with both logging off and
		// deadlineMillis of -1 returns false.
		if (!isLogEnabled() && !hasDeadline()) {
			return false;
		}
		return true;
	}

	public final boolean isArchived() {
		return this.archived;
	}


	/** Saves this test under the given id together with its questions, scores, permissions and progress. */
	public void publish(TransactionContext context, boolean publishQuestions,
			String targetAssessmentId, boolean unlockStructure)
			throws SQLException, AttemptTimeException, LocalizedException {

		// Gathers the signature helper, connection, id source, permission checker and current user
		// from the context before anything is written; the user's admin flag later decides whether
		// scores may be updated.
		ESignatureHelper helper = ESignatureHelper.fromContext(context);
		Connection connection = context.getConnection();
		DataSource idManager = context.getIDManager();

		PermissionChecker checker = context.getUserSession().getPermissions();
		UserAssignment assignment = context.assignment().get();
		String userId = assignment.getUserId();
		boolean isAdmin = assignment.isAdmin();

		// The time limit comes from a request parameter when present; otherwise the end date is
		// used, and it stays null when neither exists.
		Timestamp timeLimit = EKPDate.getTimestamp(decodeString(7240, 25723), context.getRequest(),
				context.calendarFactory());
		if (timeLimit == null && endDate != null) {
			timeLimit = new Timestamp(endDate.getTime());
		}

		// With unlockStructure the copy is saved with the source test's id as its section title,
		// instead of this test's own section title.
		String sectionTitleToSave = unlockStructure ? this.assessmentId : this.sectionTitle;
		// Only when a code is already set, a new 6-character code is drawn from one of two
		// alphabets, chosen by the configured upper-case setting, until TestStore reports it
		// unused. The field itself is overwritten, so this object carries the new code after the
		// call even if a later step fails.
		if (!Validate.isBlank(accessCode)) {
			boolean upperCase = context.getContextManager().getConfig().accessCodes.isUpperCase();
			TestStore testStore = new TestStore(connection);
			do {
				accessCode = CodeGenerator.generate(6,
						upperCase ? decodeString(7243, -18347) : decodeString(7241, -16301));
			} while (testStore.accessCodeExists(accessCode));
		}

		try {
			TestService service = new TestService(connection, idManager, userId,
					context.getContextManager().getUserSettings(userId, connection));

			// Iterables.find throws NoSuchElementException when no translation of the source
			// matches TranslationPredicate, which stops publishing before service.save writes
			// anything.
			List<TestTranslation> results = service.getTranslations().listTranslations(this.assessmentId);
			TestTranslation entity = Iterables.find(results, new TranslationPredicate(this));

			// Saved as a new test rather than a copy: the copy flag is false and no source id is
			// passed, unlike publishAs. The language comes from the translation matched above.
			service.save(targetAssessmentId, this.version, userId, active, maxAttempts, status,
					signatureRequired, maxScore, description, courseId, title, scoring, deadlineMillis,
					timed, allowReview, startDate, endDate, period, shuffled, logEnabled, showAnswers,
					archived, sectionTitleToSave, false, weightedScore, null, scoringMode,
					instructions, sortOrder, headline, anonymous, shuffleQuestions, shuffleAnswers,
					accessCode, layout, revision, duration, subject, helper, allowRetake,
					published, Clock.now(), null, LanguageResolver.resolve(entity.getLanguage()),
					this.policy, requiresApproval, approved, this.signature);

			// Each question gets the ids of all of the source's translations; unlockStructure
			// picks publishCopy, otherwise publish. An empty question list skips this step
			// entirely.
			if (!questions.isEmpty()) {
				ImmutableList translationIds = FluentIterable.from(results)
						.transform(DaoUtil.TO_ID).toList();
				for (final AttemptScore question : questions) {
					if (unlockStructure) {
						question.publishCopy(connection, targetAssessmentId, publishQuestions, timeLimit,
								idManager, helper, translationIds);
					} else {
						question.publish(connection, targetAssessmentId, publishQuestions, timeLimit,
								idManager, (SignatureInfo) helper, (Collection) translationIds);
					}
				}
			}

			// Runs after the test row and its questions exist under the target id. gradeAssessment
			// below reloads the target's questions from QuestionStore, so it has to follow the
			// question loop to see them.
			ResourceCopier.copy(connection, this.assessmentId, targetAssessmentId);

			// Copies this object's score row to the target only if ScorePermissions allows it for
			// this user; otherwise nothing is stored and publishing goes on.
			grantPermissions(checker, connection, isAdmin, targetAssessmentId, scores, 0);

			gradeAssessment(connection, targetAssessmentId, helper);
			PermissionChecker.copyPermissions(connection, this.assessmentId, targetAssessmentId, userId,
					ObjectType.TEST);
			PermissionChecker.copyPermissions(connection, this.assessmentId, targetAssessmentId, userId,
					ObjectType.TEST_REVIEW);

			// Repoints this object's progress at the target id before saving it, so the in-memory
			// progress no longer refers to the source test afterwards.
			this.recordProgress(service, targetAssessmentId, helper);
			service.getTranslations().copyTranslations(this.assessmentId, targetAssessmentId, helper, true, userId);
		} catch (final AttemptTimeException ate) {
			throw ate;
		} catch (LocalizedException e) {
			AbstractLogger.getLogger().log(LogLevel.ERROR, "", e);
			throw e;
		}
	}

	/** Saves this test under the given id and transfers its results there. */
	public void publishAs(ContextManager ctx, Connection connection, String targetAssessmentId,
			String userId, PermissionChecker checker, boolean isAdmin, SignatureInfo signatureInfo,
			DataSource idManager)
					throws SQLException, AttemptTimeException {
		// Follows the same order as publish, but saves the target as a copy of this test and moves
		// its results with ResultTransfer instead of publishing questions.
		try {
			TestService service = new TestService(connection, idManager, userId,
					ctx.getUserSettings(userId, connection));

			// Uses the source's default translation for the language, rather than matching
			// translations with a predicate as publish does.
			TestTranslation translation = service.getTranslations().getDefaultTranslation(assessmentId);

			// The copy flag is true and this test's id is passed as the source, and the current
			// section title is kept as is.
			service.save(targetAssessmentId, this.version, userId, active, maxAttempts, status,
					signatureRequired, maxScore, description, courseId, title, scoring, deadlineMillis,
					timed, allowReview, startDate, endDate, period, shuffled, logEnabled, showAnswers,
					archived, this.sectionTitle, true, weightedScore, assessmentId, scoringMode,
					instructions, sortOrder, headline, anonymous, shuffleQuestions, shuffleAnswers,
					accessCode, layout, revision, duration, subject, signatureInfo, allowRetake,
					published, Clock.now(), null, LanguageResolver.resolve(translation.getLanguage()),
					this.policy, requiresApproval, approved, signature);

			// A time limit is passed to the transfer only when time collection is on and an end
			// date exists; otherwise it stays null.
			boolean collectTimes = ctx.getTestSettings().isCollectTimes();
			Timestamp timeLimit = null;
			if (collectTimes && endDate != null) {
				timeLimit = new Timestamp(endDate.getTime());
			}

			// Moves the source's results to the target using the weighted score and the
			// time-collection settings; it runs after service.save, so the target test row already
			// exists.
			ResultTransfer transfer = new ResultTransfer(assessmentId, targetAssessmentId,
					weightedScore, collectTimes, timeLimit);
			transfer.execute(connection, idManager, signatureInfo);

			ResourceCopier.copy(connection, assessmentId, targetAssessmentId);

			// Same permission-gated score copy as in publish; a denied update stores nothing and
			// does not stop the method.
			grantPermissions(checker, connection, isAdmin, targetAssessmentId, scores, 0);

			gradeAssessment(connection, targetAssessmentId, signatureInfo);
			PermissionChecker.copyPermissions(connection, assessmentId, targetAssessmentId, userId,
					ObjectType.TEST);
			PermissionChecker.copyPermissions(connection, assessmentId, targetAssessmentId, userId,
					ObjectType.TEST_REVIEW);

			this.recordProgress(service, targetAssessmentId, signatureInfo);
			service.getTranslations().copyTranslations(assessmentId, targetAssessmentId, signatureInfo, true, userId);
		} catch (final AttemptTimeException ate) {
			throw ate;
		} catch (LocalizedException e) {
			// Unlike publish, a LocalizedException is logged and then wrapped in RuntimeException,
			// so callers only declare SQLException and AttemptTimeException.
			AbstractLogger.getLogger().log(LogLevel.ERROR, "", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Private; load is the only caller in this class, so every instance is built from a stored
	 * row. Dates are cloned so later changes to the caller's Date objects do not reach this
	 * object.
	 */
	private Assessment(String assessmentId, boolean active,
			Status status, AssessmentType scoring, int maxAttempts, String description,
			List<AttemptScore> questions, long deadlineMillis,
			boolean timed, boolean allowReview, String courseId, float maxScore,
			String title, float passingScore, boolean signatureRequired, Date startDate,
			Date endDate, TimeOffset period, boolean shuffled, boolean logEnabled,
			boolean showAnswers, boolean archived, int version, Timestamp updatedAt, String sectionTitle,
			boolean reviewed, float weightedScore, String note, String remark,
			ScoringMethod scoringMode, String instructions, Integer sortOrder,
			String headline, boolean anonymous, boolean shuffleQuestions, boolean shuffleAnswers,
			boolean published, String accessCode, String layout, int revision, int duration,
			String subject, String topic, String category, Timestamp createdAt,
			String createdBy, boolean allowRetake, Policy policy,
			boolean requiresApproval, boolean approved, String signature, String signer) {

		this.assessmentId = assessmentId;
		this.active = active;
		this.status = status;
		this.scoring = scoring;
		this.maxAttempts = maxAttempts;
		this.description = description;
		this.questions = questions;
		this.deadlineMillis = deadlineMillis;
		this.timed = timed;
		this.allowReview = allowReview;
		this.courseId = courseId;
		this.maxScore = maxScore;
		this.title = title;
		this.passingScore = passingScore;
		this.signatureRequired = signatureRequired;
		this.startDate = EKPDate.clone(startDate);
		this.endDate = EKPDate.clone(endDate);
		this.period = period;
		this.shuffled = shuffled;
		this.logEnabled = logEnabled;
		this.showAnswers = showAnswers;
		this.archived = archived;
		this.version = version;
		this.sectionTitle = sectionTitle;
		this.reviewed = reviewed;
		this.weightedScore = weightedScore;
		this.note = note;
		this.remark = remark;
		this.scoringMode = scoringMode;
		// Blank or null instructions become a fixed default text and others are trimmed; load
		// applies the same rule before calling, so a second pass changes nothing.
		this.instructions = Validate.isBlank(instructions) ? decodeString(7235, -9668) : instructions.trim();
		this.sortOrder = sortOrder;
		this.headline = headline;
		this.anonymous = anonymous;
		this.shuffleQuestions = shuffleQuestions;
		this.shuffleAnswers = shuffleAnswers;
		this.published = published;
		this.accessCode = accessCode;
		this.layout = layout;
		this.revision = revision;
		this.duration = duration;
		this.subject = subject;
		this.topic = topic;
		this.category = category;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.allowRetake = allowRetake;
		this.updatedAt = updatedAt;
		this.policy = policy;
		this.requiresApproval = requiresApproval;
		this.approved = approved;
		this.signature = signature;
		this.signer = signer;
	}

	/**
	 * Reads one test row by id, builds the object, then fills progress and scores. A missing row
	 * throws RecordNotFoundException; a missing or empty score row and any SQLException end in
	 * RuntimeException.
	 */
	public static final Assessment load(Connection connection,
			String assessmentId) {

		try {
			// Columns 1 to 47 are read by position below, so their order must match the query
			// text; four later columns are read by name.
			final PreparedStatement stmt = connection.prepareStatement(decodeString(7238, -30422));
			try {
				stmt.setString(1, assessmentId);
				final ResultSet rs = stmt.executeQuery();
				try {
					if (!rs.next()) {
						throw new RecordNotFoundException();
					}
					boolean active = ResultSetReader.readBoolean(rs, 1);
					Status status = Status.fromCode(rs.getString(2));
					AssessmentType scoringType = AssessmentType.fromId(rs.getInt(3));
					int maxAttempts = rs.getInt(4);
					String description = StringUtils.defaultString(rs.getString(5));
					long millis = rs.getLong(6);
					// A NULL deadline column becomes -1, the same "no deadline" value that
					// hasDeadline and insertAssessment use.
					millis = rs.wasNull() ? -1 : millis;
					boolean timed = ResultSetReader.readBoolean(rs, 7);
					boolean allowReview = ResultSetReader.readBoolean(rs, 8);
					// The course id joins two columns, treating NULL as empty: columns "A1" and
					// NULL give "A1", and NULL and NULL give "".
					String courseId = StringUtils.defaultString(rs.getString(9))
							+ StringUtils.defaultString(rs.getString(10));
					float maxScore = rs.getFloat(11);
					// The title column is trimmed without a null check, so a NULL title throws
					// NullPointerException here.
					String title = rs.getString(12).trim();
					float passingScore = rs.getFloat(13);
					boolean signatureRequired = ResultSetReader.readBoolean(rs, 14);
					Date startDate = ResultSetReader.readDate(rs, 15);
					Date endDate = ResultSetReader.readDate(rs, 16);
					int timeFrameInt = rs.getInt(17);
					int timeMeasure = rs.getInt(18);
					boolean shuffled = BooleanStrings.fromFlag(rs.getString(19));
					boolean logEnabled = ResultSetReader.readBoolean(rs, 20);
					boolean showAnswers = BooleanStrings.fromFlag(rs.getString(21));
					boolean archived = BooleanStrings.fromFlag(rs.getString(22));
					Timestamp updatedAt = rs.getTimestamp(23);
					String sectionTitle = rs.getString(24);
					boolean reviewed = BooleanStrings.fromFlag(rs.getString(25));
					float weightedScore = rs.getFloat(26);
					String note = rs.getString(27);
					String remark = rs.getString(28);
					ScoringMethod scoringMode = ScoringMethod.fromCode(rs.getString(29));
					String instructions = rs.getString(30);
					int sortOrderValue = rs.getInt(31);
					// wasNull distinguishes a stored 0 from NULL, which getInt alone would both
					// return as 0.
					Integer sortOrder = rs.wasNull() ? null : Integer.valueOf(sortOrderValue);
					String headline = rs.getString(32);
					boolean anonymous = ResultSetReader.readBoolean(rs, 33);
					boolean shuffleQuestions = ResultSetReader.readBoolean(rs, 34);
					String accessCode = rs.getString(35);
					String layout = rs.getString(36);
					int revision = rs.getInt(37);
					int duration = rs.getInt(38);
					String subject = rs.getString(39);
					String topic = rs.getString(40);
					String category = rs.getString(41);
					Timestamp createdAt = rs.getTimestamp(42);
					String createdBy = rs.getString(43);
					boolean allowRetake = BooleanStrings.fromFlag(rs.getString(44));
					boolean shuffleAnswers = BooleanStrings.fromFlag(rs.getString(45));
					boolean published = BooleanStrings.fromFlag(rs.getString(46));
					Policy policy = Policy.fromCode(rs.getString(47));

					// These four values are read by column name rather than position, so their
					// placement in the select list does not matter.
					boolean requiresApproval = BooleanStrings
							.fromFlag(rs.getString(decodeString(7263, 1013)));
					boolean approved = BooleanStrings
							.fromFlag(rs.getString(decodeString(7239, 4204)));
					String signature = rs.getString(decodeString(7256, 1417));
					String signer = rs.getString(decodeString(7242, -2294));

					// A missing category falls back to the remark read from column 28.
					category = category == null ? remark : category;
					TimeOffset period = new TimeOffset(TimeUnit2.fromCalendarField(timeFrameInt),
							timeMeasure);

					final List<AttemptScore> questions = QuestionStore.loadQuestions(connection, assessmentId);

					// The version is the first entry of the stored score row; a null or empty row
					// throws RuntimeException before the object is built.
					int version;
					try {
						int[] stored = ScoreStore.load(connection, assessmentId);
						if (stored == null || stored.length <= 0) {
							throw new RuntimeException(decodeString(7244, -21185));
						}
						version = stored[0];
					} catch (final SQLException sqle) {
						throw new RuntimeException(sqle);
					}

					instructions = Validate.isBlank(instructions) ? decodeString(7235, -9668)
							: instructions.trim();

					Assessment assessment = new Assessment(
							assessmentId, active, status, scoringType, maxAttempts, description, questions,
							millis, timed, allowReview, courseId, maxScore,
							title, passingScore, signatureRequired, startDate, endDate,
							period, shuffled, logEnabled, showAnswers, archived, version, updatedAt,
							sectionTitle, reviewed, weightedScore, note, remark, scoringMode,
							instructions, sortOrder, headline, anonymous, shuffleQuestions,
							shuffleAnswers, published, accessCode, layout, revision,
							duration, subject, topic, category, createdAt, createdBy,
							allowRetake, policy, requiresApproval, approved, signature,
							signer);

					// Progress and scores are loaded only after construction; loadScores reads the
					// same score row again and makes it the scores array.
					assessment.loadProgress(connection, assessmentId);
					assessment.loadScores(connection);
					return assessment;

				} finally {
					// The result set is closed before the statement, through the nested finally
					// blocks, on both success and failure.
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (final SQLException sqle) {
			// SQLException is wrapped unchecked; RecordNotFoundException and the RuntimeExceptions
			// from inside pass through unchanged.
			throw new RuntimeException(sqle);
		}
	}

	/** Calculate final score for a test; returns false if a page or the test has an out-of-range passing score. */
	public static final boolean gradeAssessment(Connection connection,
			String assessmentId, SignatureInfo signatureInfo) throws SQLException {
		// Scores each question page of the stored test, saves each page's score, sums them into
		// the test total, and reports whether every passing score fits its scoring method. The
		// scores are saved even when the result is false.
		boolean valid = true;
		float sum = 0F;

		for (final AttemptScore attemptScore : QuestionStore.loadQuestions(connection, assessmentId)) {
			int pageId = attemptScore.getPageId();
			// A selection page takes branch 2; any other page takes branch 1.
			int type = attemptScore.isSelectionPage() ? 2 : 1;

			float score;
			int denominator;

			switch (type) {
				case 1 : {
					// Reads score and denominator from the first row for this test and page;
					// column 1 is the score and column 2 the denominator.
					final PreparedStatement stmt = connection.prepareStatement(decodeString(7233, 8001));
					try {
						stmt.setString(1, assessmentId);
						stmt.setInt(2, pageId);
						final ResultSet rs = stmt.executeQuery();
						try {
							rs.next();
							score = rs.getFloat(1);
							denominator = rs.getInt(2);
						} finally {
							rs.close();
						}
					} finally {
						stmt.close();
					}
					break;
				}
				case 2 : {
					// A selection page's possible points are the sum of its selection's points,
					// used as both score and denominator; points 2, 3 and 5 give 10 and 10.
					denominator = sumPoints(connection, assessmentId, pageId);
					score = denominator;
					break;
				}
				default :
					throw new SQLException(decodeString(7248, 13982));
			}

			ScoringMethod scoringMethod = attemptScore.getScoringMethod();
			float points = attemptScore.getPassingScore();
			// Under POINTS a page's passing score must not exceed its score: passing 8 with score
			// 10 is valid, 12 is not. Other methods need the passing score to lie from 0 to 100
			// inclusive.
			if (scoringMethod == ScoringMethod.POINTS) {
				if (points > score) {
					valid = false;
				}
			}
			else if (points < 0 || points > 100) {
				valid = false;
			}

			// The page score is saved whatever the validity check found.
			QuestionStore.saveScore(connection, score, denominator,
					assessmentId, pageId, signatureInfo);
			sum += score;
		}

		float denominator = 0;
		ScoringMethod scoringMethod = ScoringMethod.POINTS;
		// Reads the test's passing value and scoring method; the loop keeps the last row's values,
		// and with no rows they stay 0 and POINTS.
		final PreparedStatement stmt = connection.prepareStatement(decodeString(7232, 10650));
		try {
			stmt.setString(1, assessmentId);
			final ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next()) {
					denominator = rs.getFloat(1);
					scoringMethod = ScoringMethod.fromCode(rs.getString(2));
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}

		// With pages scored 4 and 6 the sum is 10: a POINTS test with passing value 12 is invalid,
		// 10 is valid. The default of 0 under POINTS only fails when the sum is negative.
		if (scoringMethod == ScoringMethod.POINTS) {
			if (denominator > sum) {
				valid = false;
			}
		}
		else if (denominator < 0 || denominator > 100) {
			valid = false;
		}

		// The total is stored before returning, whether valid or not.
		TestStore testStore = new TestStore(connection);
		testStore.saveTotalScore(sum, assessmentId, signatureInfo);

		return valid;
	}

	/**
	 * Adds a title block to the PDF document, then renders each question in order, returning each
	 * question's answers keyed by its 1-based position. The translation follows the given user
	 * when userId is not blank, otherwise the test's default translation.
	 */
	public final Map<Integer, List<Map<Integer, String>>> renderPdfSections(ContextManager ctx,
			Connection connection, ResourceBundle bundle, Locale locale, NameFormat nameFormat,
			Document document, ServletContext servletContext, CalendarFactory calendarFactory,
			UserSession userSession, DataSource idManager, String userId)
					throws DocumentException, IOException, PageRenderException, ResponseValidationException {

		TranslationLoader languageHelper = new TranslationLoader(connection, idManager,
				ctx.getUserSettings(userSession.getUserId().orNull(), connection));

		TestTranslation entity;
		if (!Validate.isBlank(userId)) {
			entity = languageHelper.findTranslation(languageHelper.findTranslationKey(assessmentId, userId)).orNull();
		}
		else {
			entity = languageHelper.getDefaultTranslation(assessmentId);
		}

		final PdfFactory pdfFactory = new PdfFactory(ctx);

		// Without a heading the translation's name is the only title; with a heading, the heading
		// is the title and the name follows as a subtitle. Right-to-left languages set the run
		// direction of the cells.
		if (Validate.isBlank(entity.getHeading())) {
			document.add(this.createTitleCell(pdfFactory, entity.getName(), userSession
					.getLanguage().isRightToLeft()));
		}
		else {
			document.add(this.createTitleCell(pdfFactory, entity.getHeading(), userSession
					.getLanguage().isRightToLeft()));

			document.add(this.createSubtitleCell(pdfFactory, entity.getName(), userSession
					.getLanguage().isRightToLeft()));
		}
		document.add(pdfFactory.spacer(12));

		document.add(pdfFactory.spacer(12));
		document.add(pdfFactory.spacer(12));
		// Keys run from 1 to the question count without gaps; printAnswers depends on this when it
		// reads keys 1 through size().
		int index = 1;
		Map<Integer, List<Map<Integer, String>>> answerMap = new HashMap<Integer, List<Map<Integer, String>>>();
		while (index <= this.questions.size()) {
			AttemptScore attemptScore = this.questions.get(index - 1);
			List<Map<Integer, String>> answers = this.renderQuestion(connection, bundle, locale,
					document, attemptScore, index, servletContext, pdfFactory, ctx, userSession, entity);
			answerMap.put(index, answers);
			index++;
		}
		return answerMap;
	}

	/**
	 * Wraps the title in a one-column table with a single centered, borderless cell; the run
	 * direction is set only for right-to-left text.
	 */
	private final PdfPTable createTitleCell(PdfFactory pdfFactory, String title,
			boolean rightToLeft) {
		Paragraph titleParagraph = pdfFactory.paragraph(title, 16, 1);
		PdfPTable table = PdfFactory.table(1);
		PdfPCell cell = new PdfPCell(titleParagraph);
		if (rightToLeft) {
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		return table;
	}

	/**
	 * Built the same way as the title cell; only the paragraph factory method differs.
	 */
	private final PdfPTable createSubtitleCell(PdfFactory pdfFactory, String sectionTitle,
			boolean rightToLeft) {
		Paragraph sectionParagraph = pdfFactory.text(sectionTitle, 16);
		PdfPTable table = PdfFactory.table(1);
		PdfPCell cell = new PdfPCell(sectionParagraph);
		if (rightToLeft) {
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		return table;
	}

	/**
	 * Writes the page title and description unless the print settings hide them, then lets the
	 * question render itself with this object's stored answers. The user's assignment and page
	 * list are loaded again on every call, once per question.
	 */
	private final List<Map<Integer, String>> renderQuestion(Connection connection,
			ResourceBundle bundle, Locale locale, Document document, AttemptScore attemptScore, int index,
			ServletContext servletContext, PdfFactory pdfFactory, ContextManager ctx,
			UserSession userSession, TestTranslation entity)
			throws DocumentException, PageRenderException, ResponseValidationException {

		if (!ctx.getSiteConfig().getPrintSettings().isPageTitlesHidden()) {
			document.add(pdfFactory.spacer(14));
			document.add(pdfFactory.text(
					entity.getPageTitle(attemptScore.getPageKey()),
					14));
			document.add(pdfFactory.spacer(12));
			document.add(pdfFactory.text(
					entity.getPageDescription(attemptScore.getPageKey()),
					12));
		}

		UserAssignment assignment = UserAssignment.load(ctx, connection,
				userSession.getUserId().orNull());
		ImmutableList pageEntities = Attempt.listPages(entity.getLanguage(),
				assignment);
		// Answers come from the loaded progress, so an instance whose progress was never found
		// renders against the empty default.
		return attemptScore.renderPdf(connection, bundle, locale, document, index, servletContext,
				pdfFactory, progress.getAnswers(), ctx, userSession, pageEntities);
	}

	/**
	 * Writes a heading, then one borderless row per answer for each question in the map. A numeric
	 * answer is shown as rating labels, other answers as their text, and a missing answer as a
	 * bundle text.
	 */
	public final void printAnswers(PdfFactory pdfFactory, Document document, ResourceBundle bundle,
			Map<Integer, List<Map<Integer, String>>> answersByQuestion, UserSession userSession)
					throws DocumentException {

		String heading = MessageFormat.format(bundle.getString(decodeString(7260, 5928)),
				decodeString(7251, 22471) + description);
		document.add(
				createTitleCell(pdfFactory, heading, userSession.getLanguage().isRightToLeft()));
		document.add(pdfFactory.spacer(14));
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		int questionIndex = 1;
		// Reads keys 1 through size() in order, so the map must hold consecutive keys starting at
		// 1, as renderPdfSections produces.
		while (questionIndex <= answersByQuestion.size()) {
			List<Map<Integer, String>> answers = answersByQuestion.get(questionIndex);
			int answerIndex = 0;
			while (answerIndex < answers.size()) {
				// The line starts with fixed text, the question number and the 1-based answer
				// number joined without a separator: question 2, answer 3 gives "23" between the
				// fixed parts.
				String line = decodeString(7261, 19782) + questionIndex + "" + (answerIndex + 1)
						+ decodeString(7258, -25001);
				Map<Integer, String> answer = answers.get(answerIndex);
				// The answer shown is the value stored under the map's last key in iteration
				// order.
				Integer lastPageId = this.lastKey(answer);
				String lastAnswer = answer.get(lastPageId);
				// A numeric answer is read digit by digit, each digit used as an index into
				// RatingScale.LABELS, with a separator between labels: "32" becomes LABELS[3],
				// separator, LABELS[2]. Key 5 skips this and prints the digits as they are.
				if (lastAnswer != null && this.isNumeric(lastAnswer)
						&& !this.isMaxRating(lastPageId)) {
					final StringBuilder labels = new StringBuilder();
					for (int idx = 0; idx < lastAnswer.length(); ++idx) {
						int index = Integer
								.parseInt(lastAnswer.substring(idx, idx + 1));
						// Each digit must be a valid index into LABELS; a digit beyond its length
						// throws ArrayIndexOutOfBoundsException.
						final String label = RatingScale.LABELS[index];
						if (labels.length() > 0) {
							labels.append(decodeString(7254, -18319));
						}
						labels.append(label);
					}
					line += labels.toString();
				}
				else if (lastAnswer != null) {
					line += lastAnswer;
				}
				else {
					// Used only when the map has no value under its last key, including when the
					// map is empty.
					line += bundle.getString(decodeString(7237, 23753));
				}
				final PdfPCell cell = new PdfPCell();
				cell.setBorder(Rectangle.NO_BORDER);
				if (userSession.getLanguage().isRightToLeft()) {
					cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				}
				pdfFactory.addText(cell, line);
				table.addCell(cell);
				answerIndex++;
			}
			questionIndex++;
		}
		document.add(table);
	}

	/**
	 * True only for key 5; any other key returns false.
	 */
	private boolean isMaxRating(int key) {
		boolean isMax = false;
		if (5 == key) {
			isMax = true;
		}
		return isMax;
	}

	/**
	 * True when the whole string parses as an int: "12" and "-3" pass, "1.5" fails, and so does
	 * "12345678901" because it overflows int.
	 */
	private boolean isNumeric(String value) {
		boolean isNumeric = true;
		try {
			Integer anInteger = new Integer(value);
		} catch (NumberFormatException e) {
			isNumeric = false;
		}
		return isNumeric;
	}

	/**
	 * Walks the whole key set and keeps the last key seen, so the result follows the map's
	 * iteration order, not insertion order unless the map keeps it. An empty map gives null.
	 */
	private Integer lastKey(Map<Integer, String> map) {
		Set<Integer> keys = map.keySet();
		Integer result = null;
		for (final Integer key : keys) {
			result = key;
		}
		return result;
	}

	public final String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public Progress getProgress() {
		return progress;
	}

	/**
	 * Replaces the default Progress only when the store returns one; otherwise the empty default
	 * stays.
	 */
	private final void loadProgress(Connection connection, String id) {
		Progress entity = new ProgressStore(connection).load(id);
		if (entity != null) {
			progress = entity;
		}
	}

	/**
	 * Changes the assessment id of this object's progress to the target before saving, so the
	 * saved progress belongs to the target test.
	 */
	private final void recordProgress(TestService service, String targetAssessmentId, SignatureInfo signatureInfo) throws LocalizedException {
		progress.setAssessmentId(targetAssessmentId);
		service.saveProgress(progress, signatureInfo);
	}

	public final boolean isReviewed() {
		return reviewed;
	}

	public final void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public final float getWeightedScore() {
		return this.weightedScore;
	}

	public final void setWeightedScore(float weightedScore) {
		this.weightedScore = weightedScore;
	}

	public final String getNote() {
		return this.note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public boolean isShuffleQuestions() {
		return shuffleQuestions;
	}

	public boolean isShuffleAnswers() {
		return shuffleAnswers;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	/** Returns the stored score for the given position, starting with 1. */
	public final int getScore(int position) {
		// Positions start at 1: position 1 reads scores[0]. Position 0, or one past the array's
		// length, throws ArrayIndexOutOfBoundsException.
		return scores[position - 1];
	}

	/**
	 * Same 1-based mapping as getScore; the change stays in memory until grantPermissions saves
	 * the array.
	 */
	public final void setScore(int position, int score) {
		scores[position - 1] = score;
	}

	/**
	 * Builds a 15-entry score array from the given one and saves it under the id only if
	 * ScorePermissions allows the update. Returns whether it was saved.
	 */
	public static final boolean grantPermissions(PermissionChecker checker, Connection connection,
			boolean isAdmin, String assessmentId,
			int[] scores, int offset) {
		// Entries past the source length become -1: a six-entry source fills positions 0 to 5 and
		// sets 6 to 14 to -1. A source longer than 15 is cut to its first 15 entries.
		int scoresToCopy[] = new int[15];
		for (int i1 = 0; i1 < 15; i1++) {
			if (i1 >= scores.length) {
				scoresToCopy[i1] = -1;
			}
			else {
				scoresToCopy[i1] = scores[i1 + offset];
			}
		}
		// The permission check sees the padded array, so it judges exactly the values that would
		// be stored.
		if (ScorePermissions.canUpdate(checker, isAdmin, connection, scoresToCopy)) {
			ScoreStore.save(connection, assessmentId, scoresToCopy);
			return true;
		}
		return false;
	}

	/**
	 * Replaces the scores array with the stored row; SQLException is wrapped unchecked.
	 */
	private final void loadScores(Connection c) {
		try {
			this.scores = ScoreStore.load(c, assessmentId);
		} catch (final SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}

	/**
	 * Returns the sum of the page selection's points; a null point list counts as 0.
	 */
	private static final int sumPoints(Connection c, String assessmentId, int pageId) {
		PageSelection selection = PageSelectionStore.load(c, assessmentId, pageId);
		int sum = 0;
		List<Integer> points = selection.getPoints();
		if (points != null) {
			for (int i1 = 0; i1 < points.size(); i1++) {
				sum += points.get(i1);
			}
		}
		return sum;
	}

	public final String getAssessmentId() {
		return assessmentId;
	}

	public final boolean isAnonymousFlag() {
		return anonymous;
	}

	public final String getInstructions() {
		// Returns a fixed default text when the instructions are blank; the constructor already
		// normalizes blank values, so this is a second guard.
		return Validate.isBlank(instructions) ? decodeString(7235, -9668) : instructions;
	}

	/**
	 * Loads the whole test, with progress and scores, only to sum its questions' total points; a
	 * missing test throws as in load.
	 */
	public static final int totalPoints(Connection c, String testID) {
		final List<AttemptScore> questions = load(c, testID).getQuestions();
		int sum = 0;
		for (int i1 = 0; i1 < questions.size(); i1++) {
			final AttemptScore question = questions.get(i1);
			sum += question.getTotalPoints();
		}
		return sum;
	}

	/**
	 * Stamps the test row with the current time. The accessCode argument is bound as the second
	 * placeholder and the id as the third; SQLException reaches the caller.
	 */
	public static final void updateLastModified(Connection c, String assessmentId,
			String accessCode) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String userId = accessCode;
		final PreparedStatement stmt = c.prepareStatement(decodeString(7249, -6144));
		try {
			stmt.setTimestamp(1, now);
			stmt.setString(2, userId);
			stmt.setString(3, assessmentId);
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	public String getCategory() {
		return category;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getSubject() {
		return subject;
	}

	public String getTopic() {
		return topic;
	}

	public String getCourseId() {
		return this.courseId;
	}

	public String getReason() {
		return this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Timestamp getUpdatedAt() {
		return updatedAt;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public boolean isRequiresApproval() {
		return requiresApproval;
	}

	public boolean isApproved() {
		return approved;
	}

	public String getSignature() {
		return signature;
	}

	public String getSigner() {
		return signer;
	}

	/* Builds the encoded string table from two length-prefixed blocks. */
	static {
		// Splits the data text into length-prefixed segments and XORs each one into an entry of
		// the table. The first segment's length comes from partLength; after each segment, the
		// next character of the data gives the following length. A second block is then read the
		// same way with its own seed and initial length.
		String[] strings = new String[30];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 20;
		int position = -1;
		int seed = 34;
		boolean secondBlock = false;
		while (true) {
			position++;
			// position has just moved past the previous length character, so the segment starts
			// right after it.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				// The per-character key cycles through seven fixed values by index modulo 7, and
				// each is combined with the block's seed.
				switch (index % 7) {
					case 0:
						key = 72;
						break;
					case 1:
						key = 246;
						break;
					case 2:
						key = 119;
						break;
					case 3:
						key = 63;
						break;
					case 4:
						key = 237;
						break;
					case 5:
						key = 136;
						break;
					default:
						key = 48;
						break;
				}
				// XOR with seed ^ key both encodes and decodes, so this loop applies the same
				// transform that produced the data.
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// Moves past the segment; if data remains, the character at that position is the next
			// segment's length.
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			// The loop ends after the second block is used up; the first block resets the state
			// and switches to the second block.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 2;
			position = -1;
			seed = 238;
			secondBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[30];
	}

	/* Decodes and caches an entry of the encoded string table. */
	private static String decodeString(int id, int key) {
		// Maps an id to a table slot by XOR with 0x1c4a and keeps the low 16 bits: id 7235 gives
		// 9. The result is cached, so each slot is decoded once and later calls return the same
		// interned String.
		int index = (id ^ 0x1c4a) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int mask;
			// The mask is chosen by the low byte of the entry's first character, through the fixed
			// table below.
			switch (chars[0] & 0xff) {
				case 0: mask = 182; break;
				case 1: mask = 218; break;
				case 2: mask = 216; break;
				case 3: mask = 57; break;
				case 4: mask = 153; break;
				case 5: mask = 229; break;
				case 6: mask = 219; break;
				case 7: mask = 125; break;
				case 8: mask = 187; break;
				case 9: mask = 185; break;
				case 10: mask = 241; break;
				case 11: mask = 54; break;
				case 12: mask = 134; break;
				case 13: mask = 84; break;
				case 14: mask = 130; break;
				case 15: mask = 227; break;
				case 16: mask = 59; break;
				case 17: mask = 126; break;
				case 18: mask = 42; break;
				case 19: mask = 51; break;
				case 20: mask = 79; break;
				case 21: mask = 124; break;
				case 22: mask = 16; break;
				case 23: mask = 177; break;
				case 24: mask = 167; break;
				case 25: mask = 210; break;
				case 26: mask = 117; break;
				case 27: mask = 133; break;
				case 28: mask = 249; break;
				case 29: mask = 36; break;
				case 30: mask = 183; break;
				case 31: mask = 39; break;
				case 32: mask = 78; break;
				case 33: mask = 83; break;
				case 34: mask = 211; break;
				case 35: mask = 118; break;
				case 36: mask = 93; break;
				case 37: mask = 213; break;
				case 38: mask = 82; break;
				case 39: mask = 66; break;
				case 40: mask = 242; break;
				case 41: mask = 17; break;
				case 42: mask = 10; break;
				case 43: mask = 11; break;
				case 44: mask = 236; break;
				case 45: mask = 121; break;
				case 46: mask = 139; break;
				case 47: mask = 25; break;
				case 48: mask = 136; break;
				case 49: mask = 56; break;
				case 50: mask = 148; break;
				case 51: mask = 70; break;
				case 52: mask = 58; break;
				case 53: mask = 192; break;
				case 54: mask = 108; break;
				case 55: mask = 29; break;
				case 56: mask = 61; break;
				case 57: mask = 175; break;
				case 58: mask = 115; break;
				case 59: mask = 47; break;
				case 60: mask = 97; break;
				case 61: mask = 86; break;
				case 62: mask = 147; break;
				case 63: mask = 68; break;
				case 64: mask = 50; break;
				case 65: mask = 238; break;
				case 66: mask = 23; break;
				case 67: mask = 250; break;
				case 68: mask = 3; break;
				case 69: mask = 116; break;
				case 70: mask = 2; break;
				case 71: mask = 199; break;
				case 72: mask = 162; break;
				case 73: mask = 221; break;
				case 74: mask = 76; break;
				case 75: mask = 123; break;
				case 76: mask = 235; break;
				case 77: mask = 4; break;
				case 78: mask = 48; break;
				case 79: mask = 190; break;
				case 80: mask = 106; break;
				case 81: mask = 135; break;
				case 82: mask = 194; break;
				case 83: mask = 245; break;
				case 84: mask = 72; break;
				case 85: mask = 196; break;
				case 86: mask = 111; break;
				case 87: mask = 35; break;
				case 88: mask = 100; break;
				case 89: mask = 60; break;
				case 90: mask = 85; break;
				case 91: mask = 178; break;
				case 92: mask = 129; break;
				case 93: mask = 193; break;
				case 94: mask = 103; break;
				case 95: mask = 231; break;
				case 96: mask = 157; break;
				case 97: mask = 173; break;
				case 98: mask = 24; break;
				case 99: mask = 209; break;
				case 100: mask = 114; break;
				case 101: mask = 73; break;
				case 102: mask = 22; break;
				case 103: mask = 32; break;
				case 104: mask = 5; break;
				case 105: mask = 21; break;
				case 106: mask = 107; break;
				case 107: mask = 191; break;
				case 108: mask = 128; break;
				case 109: mask = 179; break;
				case 110: mask = 34; break;
				case 111: mask = 119; break;
				case 112: mask = 67; break;
				case 113: mask = 166; break;
				case 114: mask = 200; break;
				case 115: mask = 132; break;
				case 116: mask = 95; break;
				case 117: mask = 164; break;
				case 118: mask = 7; break;
				case 119: mask = 152; break;
				case 120: mask = 64; break;
				case 121: mask = 18; break;
				case 122: mask = 12; break;
				case 123: mask = 28; break;
				case 124: mask = 201; break;
				case 125: mask = 180; break;
				case 126: mask = 161; break;
				case 127: mask = 188; break;
				case 128: mask = 14; break;
				case 129: mask = 215; break;
				case 130: mask = 212; break;
				case 131: mask = 122; break;
				case 132: mask = 248; break;
				case 133: mask = 43; break;
				case 134: mask = 252; break;
				case 135: mask = 33; break;
				case 136: mask = 41; break;
				case 137: mask = 105; break;
				case 138: mask = 222; break;
				case 139: mask = 255; break;
				case 140: mask = 204; break;
				case 141: mask = 96; break;
				case 142: mask = 142; break;
				case 143: mask = 202; break;
				case 144: mask = 220; break;
				case 145: mask = 90; break;
				case 146: mask = 246; break;
				case 147: mask = 20; break;
				case 148: mask = 37; break;
				case 149: mask = 254; break;
				case 150: mask = 112; break;
				case 151: mask = 156; break;
				case 152: mask = 176; break;
				case 153: mask = 159; break;
				case 154: mask = 120; break;
				case 155: mask = 101; break;
				case 156: mask = 98; break;
				case 157: mask = 226; break;
				case 158: mask = 38; break;
				case 159: mask = 232; break;
				case 160: mask = 88; break;
				case 161: mask = 8; break;
				case 162: mask = 15; break;
				case 163: mask = 92; break;
				case 164: mask = 189; break;
				case 165: mask = 170; break;
				case 166: mask = 165; break;
				case 167: mask = 174; break;
				case 168: mask = 160; break;
				case 169: mask = 62; break;
				case 170: mask = 1; break;
				case 171: mask = 138; break;
				case 172: mask = 197; break;
				case 173: mask = 205; break;
				case 174: mask = 81; break;
				case 175: mask = 151; break;
				case 176: mask = 186; break;
				case 177: mask = 217; break;
				case 178: mask = 53; break;
				case 179: mask = 75; break;
				case 180: mask = 89; break;
				case 181: mask = 243; break;
				case 182: mask = 45; break;
				case 183: mask = 49; break;
				case 184: mask = 77; break;
				case 185: mask = 13; break;
				case 186: mask = 239; break;
				case 187: mask = 230; break;
				case 188: mask = 44; break;
				case 189: mask = 104; break;
				case 190: mask = 206; break;
				case 191: mask = 137; break;
				case 192: mask = 171; break;
				case 193: mask = 52; break;
				case 194: mask = 237; break;
				case 195: mask = 127; break;
				case 196: mask = 46; break;
				case 197: mask = 19; break;
				case 198: mask = 184; break;
				case 199: mask = 155; break;
				case 200: mask = 223; break;
				case 201: mask = 169; break;
				case 202: mask = 225; break;
				case 203: mask = 146; break;
				case 204: mask = 55; break;
				case 205: mask = 140; break;
				case 206: mask = 87; break;
				case 207: mask = 110; break;
				case 208: mask = 80; break;
				case 209: mask = 195; break;
				case 210: mask = 253; break;
				case 211: mask = 113; break;
				case 212: mask = 99; break;
				case 213: mask = 9; break;
				case 214: mask = 27; break;
				case 215: mask = 65; break;
				case 216: mask = 168; break;
				case 217: mask = 102; break;
				case 218: mask = 109; break;
				case 219: mask = 144; break;
				case 220: mask = 131; break;
				case 221: mask = 40; break;
				case 222: mask = 214; break;
				case 223: mask = 94; break;
				case 224: mask = 251; break;
				case 225: mask = 181; break;
				case 226: mask = 74; break;
				case 227: mask = 143; break;
				case 228: mask = 203; break;
				case 229: mask = 0; break;
				case 230: mask = 244; break;
				case 231: mask = 163; break;
				case 232: mask = 31; break;
				case 233: mask = 145; break;
				case 234: mask = 158; break;
				case 235: mask = 154; break;
				case 236: mask = 224; break;
				case 237: mask = 198; break;
				case 238: mask = 71; break;
				case 239: mask = 240; break;
				case 240: mask = 149; break;
				case 241: mask = 233; break;
				case 242: mask = 228; break;
				case 243: mask = 6; break;
				case 244: mask = 208; break;
				case 245: mask = 26; break;
				case 246: mask = 141; break;
				case 247: mask = 172; break;
				case 248: mask = 150; break;
				case 249: mask = 69; break;
				case 250: mask = 247; break;
				case 251: mask = 30; break;
				case 252: mask = 91; break;
				case 253: mask = 63; break;
				case 254: mask = 207; break;
				default: mask = 234; break;
			}
			// The low byte of key minus the mask gives the key for even positions, wrapped into 0
			// to 255: low byte 60 with mask 100 gives 216.
			int evenKey = (key & 0xff) - mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// Bits 8 to 15 of key, minus the mask and wrapped the same way, give the key for odd
			// positions.
			int oddKey = ((key & 0xffff) >>> 8) - mask;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate running keys. After each character is XORed, its
			// key is rotated right by 3 bits within a byte and XORed with the decoded character,
			// so each result depends on every earlier character at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if ((i % 2) == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and stored so later calls for the same id skip the decoding.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
