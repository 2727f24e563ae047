/*
 * Holds one exam's settings as read from the database, and offers static helpers that look exams
 * up, insert new ones and write an exam's delivery page. Instances come from the package-private
 * constructor; find and loadAll obtain them by passing ExamRowMapper to their queries. create
 * fills in defaults and hands them to insert, which writes the row and then the role and version
 * stores, after which create grants the creating user permissions. SQL text, markup and message
 * keys come from decode, which reads a string table built by the static initializer and caches
 * each entry the first time it is used. A static debug flag, switched on by that initializer and
 * shared by every caller, steers branches in render, insert, create, isWeighted, isComplete and
 * loadAll.
 */
package com.lorlator.appl.quiz;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.BundledEntity;
import com.lorlator.appl.ap.assessment.ItemTimeLimit;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.ap.store.ExamRoleStore;
import com.lorlator.appl.ap.store.ExamVersionStore;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.Info;
import com.lorlator.dao.InClause;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.Test2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.StatementParams;
import com.lorlator.exception.ApiException2;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.jdbc.query.StringListParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.tx.test.deliver.DeliveryExtras;
import com.lorlator.tx.test.deliver.DeliveryScripts;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Converter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.Messages;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;

public class Exam implements BundledEntity<Test2> {

	public static final int PART_LIMIT = 85;

	/**
	 * Set in the static initializer from the same table entry that hasLabel compares the label
	 * against.
	 */
	public static final String TEXT_F;

	/**
	 * Kept as the list given to the constructor; getQuestions hands out a fresh array on each
	 * call, so writing into that array does not alter this list.
	 */
	private final List<Question> questions;

	private final boolean shuffled;

	private final boolean started;

	private final boolean allowed;

	private final boolean previewing;

	/**
	 * -1 marks an exam without an id (see hasId); hasTimeLimit treats an exam with any other value
	 * as timed.
	 */
	public final long id;

	private final boolean graded;

	private final boolean locked;

	private final boolean finished;

	@Deprecated
	public final String legacyName;

	@Deprecated
	public final String legacyCode;

	private final float weight;

	private final String subtitle;

	private final float scale;

	private final boolean timed;

	/**
	 * Passed through EKPDate.clone both when stored and when returned by getStartDate, as is
	 * endDate.
	 */
	private final Date startDate;

	private final Date endDate;

	private final Converter converter;

	private final boolean retakeable;

	final public ReviewPolicy policy;

	private final String intro;

	private final String outro;

	private final boolean printable;

	private final String mode;

	/**
	 * allowedIds and excludedIds hold the arrays given as allowedRoles and excludedRoles; the
	 * getters return these same arrays, so callers that write into them change this exam.
	 */
	private final String[] allowedIds;

	private final String[] excludedIds;

	private final String notes;

	private final ExamType examType;

	private final int sequence;

	private final boolean reviewable;

	/**
	 * Time-out in milliseconds; only a value above zero counts as a time-out in hasTimeout and
	 * getTimeoutSeconds.
	 */
	public final int timeoutMillis;

	private final int maxQuestions;

	private final Timestamp openTime;

	private final String openedBy;

	private final Timestamp closeTime;

	private final String code;

	private final String title;

	/**
	 * Null when no attempt limit is recorded.
	 */
	private final Integer maxAttempts;

	private final GradingMode gradingMode;

	private final boolean reviewAtEnd;

	private final ExamMode examMode;

	/**
	 * pages and bundles are copied with ImmutableList.copyOf, which rejects a null list or a null
	 * element with a NullPointerException, so both arguments must be non-null and free of nulls.
	 */
	private final ImmutableList<PageConfig> pages;

	private final boolean active;

	private final boolean checked;

	private final boolean strict;

	private final ImmutableList<Test2> bundles;

	/**
	 * Static, so one setting applies to every Exam and to the static helpers; the static
	 * initializer turns it on before any other code of this class runs.
	 */
	private static boolean debugEnabled;

	/**
	 * Never null: the constructor stores the trimmed visibility role or, when that is null, a
	 * default string-table entry.
	 */
	private final String label;

	/**
	 * The raw table from the static initializer; decode turns entry i into decoded[i] once and
	 * reuses it afterwards.
	 */
	private static final String[] encoded;

	private static final String[] decoded;

	public static final String TEXT_C;

	public static final String TEXT_D;

	public static final String TEXT_E;

	/**
	 * Not final; find and loadAll put it in front of their SQL text, so a change affects every
	 * later query of those two methods.
	 */
	static String schema;

	@Deprecated
	public String getLegacyCode() {
		return legacyCode;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Stores nearly every argument as given; only pages and bundles are copied into immutable
	 * lists, the dates pass through EKPDate.clone and visibilityRole is trimmed into label.
	 * Several parameters are renamed on the way in: allowedRoles becomes allowedIds, excludedRoles
	 * excludedIds, visibilityRole label, and startdate and enddate become startDate and endDate.
	 */
	Exam(String code, boolean active, ReviewPolicy policy,
		 ExamType examType, int sequence, String legacyCode, List<Question> questions,
		 long id, boolean locked, boolean finished, String legacyName, float weight,
		 String subtitle, float scale, boolean timed, Date startdate, Date enddate,
		 Converter converter, boolean shuffled, boolean previewing,
		 boolean started, boolean allowed, boolean retakeable,
		 String intro, String outro, boolean printable, boolean reviewable,
		 String mode, String[] allowedRoles, String[] excludedRoles,
		 String visibilityRole, GradingMode gradingMode, Integer maxAttempts, boolean reviewAtEnd, String title,
		 int timeoutMillis, int maxQuestions, String notes, Timestamp openTime,
		 String openedBy, Timestamp closeTime, boolean graded, List<PageConfig> pages,
		 List<Test2> bundles, ExamMode examMode, boolean checked, boolean strict
	) {
		this.code = code;
		this.active = active;
		this.policy = policy;
		this.examType = examType;
		this.sequence = sequence;
		this.legacyCode = legacyCode;
		this.questions = questions;
		this.id = id;
		this.locked = locked;
		this.finished = finished;
		this.legacyName = legacyName;
		this.weight = weight;
		this.subtitle = subtitle;
		this.scale = scale;
		this.timed = timed;
		this.pages = ImmutableList.copyOf(pages);
		this.startDate = EKPDate.clone(startdate);
		this.endDate = EKPDate.clone(enddate);
		this.converter = converter;
		this.shuffled = shuffled;
		this.previewing = previewing;
		this.started = started;
		this.allowed = allowed;
		this.retakeable = retakeable;
		this.intro = intro;
		this.outro = outro;
		this.printable = printable;
		this.reviewable = reviewable;
		this.mode = mode;
		this.allowedIds = allowedRoles;
		this.excludedIds = excludedRoles;
		this.label = visibilityRole != null ? visibilityRole.trim() : decode(-25844, 11650);
		this.gradingMode = gradingMode;
		this.maxAttempts = maxAttempts;
		this.reviewAtEnd = reviewAtEnd;
		this.title = title;
		this.timeoutMillis = timeoutMillis;
		this.maxQuestions = maxQuestions;
		this.notes = notes;
		this.openedBy = openedBy;
		this.openTime = openTime;
		this.closeTime = closeTime;
		this.graded = graded;
		this.bundles = ImmutableList.copyOf(bundles);
		this.examMode = examMode;
		this.checked = checked;
		this.strict = strict;
	}


	public final String getTitle() {
		return title;
	}

	public final int getSequence() {
		return sequence;
	}

	/**
	 * Returns the first exam found for the code; a null or empty code, or a code with no matching
	 * row, ends in ApiException2 rather than a null result.
	 */
	public static Exam load(final Connection connection, String code) throws ApiException2 {
		final Optional<Exam> optExam = find(connection, code);
		if (optExam.isPresent()) {
			return optExam.get();
		}
		throw new ApiException2();
	}

	private static Optional<Exam> find(
			final Connection connection, final String code) {
		// Returns absent before touching the connection, so no query ever runs with an empty code.
		if (Strings.isNullOrEmpty(code)) { return Optional.absent(); }
		// The query text is the schema prefix plus a table entry, with the code as its only bound
		// parameter; findFirst maps just the first row through an ExamRowMapper on the same
		// connection.
		final Query2 query = new Query2(
				decode(-25855, 18875), schema + decode(-25847, -16046),
				QueryParam.of(code));
		return query.findFirst(connection, new ExamRowMapper(connection));
	}

	public final int getMaxQuestions() {
		return maxQuestions;
	}

	public final boolean isStandalone() {
		return examType.isStandalone();
	}

	public boolean hasId() {
		return this.id != -1L;
	}

	public final long getId() {
		return id;
	}

	public boolean isGraded() {
		return graded;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Builds a new array sized to the list on every call, so code that calls it repeatedly, such
	 * as getQuestionLabel, copies the list each time.
	 */
	public Question[] getQuestions() {
		return this.questions.toArray(new Question[this.questions.size()]);
	}

	public float getWeight() {
		return this.weight;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public float getScale() {
		return scale;
	}

	public final boolean isTimed() {
		return this.timed;
	}

	public final boolean isReviewAtEnd() {
		return this.reviewAtEnd;
	}

	public final String[] getAllowedIds() {
		return allowedIds;
	}

	public final String[] getExcludedIds() {
		return excludedIds;
	}

	public GradingMode getGradingMode() {
		return this.gradingMode;
	}

	public final Integer getMaxAttempts() {
		return this.maxAttempts;
	}

	/**
	 * Shortcut that passes null for both scripts and the after-body text; a null bodyScript or
	 * afterBodyStr leaves that fragment out of the page body.
	 */
	public final void render(ViewContext context) {
		this.render(context, null, null);
	}

	public final void render(ViewContext context, String headScript, final String bodyScript) {
		this.render(context, headScript, bodyScript, null);
	}

	/**
	 * Appends to the context's page buffer in a fixed order: the page written by PageWriter with
	 * the assembled body, then jQuery scripts, then, for the full page, the delivery scripts, and
	 * the head script last. Nothing is cleared first, so anything already in the buffer stays in
	 * front of this output.
	 */
	public final void render(final ViewContext context, final String headScript, final String bodyScript,
							  final String afterBodyStr) {
		final StringBuilder page = context.getPageBuffer();

		final boolean debug = isDebugEnabled();

		// Constant-first equals keeps a missing display parameter from failing; only the exact
		// value print switches on the print prefix.
		final boolean isPrinting = "print".equals(context.getStringParameter("display"));
		final String emptyStr = "";
		final String listStart = isPrinting ? decode(-25831, -3776) : emptyStr;

		// The body is the optional body-script fragment followed by the optional after-body
		// fragment; with bodyScript set and afterBodyStr null it is just the first fragment, which
		// starts with listStart only when printing.
		final String headFragment = bodyScript == null ? emptyStr
				: listStart + decode(-25839, 5475) + bodyScript + "";
		final String afterFragment = afterBodyStr == null ? emptyStr
				: decode(-25843, 21184) + afterBodyStr + "";
		final String bodyFragment = new StringBuilder().append(headFragment).append(afterFragment).toString();
		final Info info = context.getContextManager().getInfo();

		// The plain layout writes a page with a single stylesheet link under the assets path,
		// followed by jQuery core with the droppable plugin.
		final boolean plainLayout = context.getUserSession().isPlainLayout();
		if (plainLayout) {
			final List<Link> linkList = new ArrayList<>();
			final Link cssLink = new Link();
			cssLink.setRel(decode(-25850, -24394));
			cssLink.setType(decode(-25835, 13566));
			cssLink.setHref(info.getAssetsPath() + decode(-25827, -23551));
			linkList.add(cssLink);
			PageWriter.writePage(page, null, null, decode(-25834, 24553), bodyFragment, context.getContextManager(), context,
					linkList);

			page.append(JQuery.newInstanceWithCore().droppable().getScripts(context));
		}
		// the full page is also written for the plain layout when the debug flag is off
		if (!plainLayout || !debug) {
			// The full page adds the message bar and accessibility scripts, the delivery scripts
			// built for the base URL and, only for an exam whose allowed flag is set, the delivery
			// extras.
			PageWriter.writePage(page, null,
					decode(-25848, 11860),
					subtitle + decode(-25852, -16341), bodyFragment, context.getContextManager(), context,
					Collections.emptyList()
			);

			HtmlBuffer.appendScript(page, decode(-25849, -9369), context.getBundle(), context.getInfo());

			page.append(JQuery.newInstanceWithCore().droppable()
					.messageBar(context).accessibility().getScripts(context));

			page.append(DeliveryScripts.create(context.getBaseUrl()));
			if (this.isAllowed()) {
				page.append(DeliveryExtras.create());
			}
		}

		// Appended in every case and after everything above, so the head script comes after all
		// page scripts in the output.
		page.append(new Script(headScript));
	}

	public Date getStartDate() {
		return EKPDate.clone(startDate);
	}

	public Date getEndDate() {
		return EKPDate.clone(endDate);
	}

	/**
	 * Writes one exam row with 43 positional parameters whose order must match the statement text
	 * taken from the string table, then saves the role lists and the version through their stores
	 * on the same connection. Those stores run only after executeUpdate has returned, and any
	 * SQLException, from the insert or from the stores, is rethrown as an unchecked
	 * RuntimeException.
	 */
	private static final void insert(Connection connection, String examCode,
								int version,
								String userId,
								boolean active,
								int maxScore,
								ReviewPolicy policy,
								boolean weighted,
								float scale,
								String assetsPath,
								String baseUrl,
								String title,
								ExamType examType,
								long timeoutMillis,
								boolean timed,
								boolean reviewable,
								Date startdate,
								Date enddate,
								Converter converter,
								boolean shuffled,
								boolean previewing,
								boolean started,
								boolean allowed,
								boolean locked,
								String[] allowedIds,
								String[] excludedIds,
								boolean reviewAtEnd,
								boolean checked,
								GradingMode gradingMode,
								Integer maxAttempts,
								String label,
								boolean graded,
								final int maxQuestions,
								int sequence,
								ESignature2 e,
								boolean strict, ExamMode examMode,
								boolean lockDate, boolean cloneOnTemplate) {
		final boolean debug = isDebugEnabled();
		final PreparedStatement statement;
		try {
			statement = connection.prepareStatement(decode(-25797, 10708));
			// The inner try closes the statement even when a setter or executeUpdate throws; the
			// outer catch then wraps that failure.
			try {
				statement.setString(1, examCode);
				statement.setString(2, userId);
				// Slot 3 always gets 0 and slot 8 the current time from Clock.now, whatever the
				// caller passes.
				statement.setInt(3, 0);
				StatementParams.setBoolean(statement, 4, active);
				statement.setInt(5, maxScore);
				// policy, examType, converter, gradingMode, e and examMode are dereferenced
				// without checks, so a null for any of them fails with a NullPointerException
				// before executeUpdate runs.
				statement.setString(6, policy.code);
				StatementParams.setBoolean(statement, 7, weighted);
				statement.setTimestamp(8, Clock.now());
				statement.setFloat(9, scale);
				statement.setString(10, assetsPath);
				statement.setString(11, baseUrl);
				statement.setString(12, title);
				statement.setInt(13, examType.id);
				if (timeoutMillis == -1L) {
					statement.setNull(14, Types.BIGINT);
				}
				if (timeoutMillis != -1L || !debug) {
					statement.setLong(14, timeoutMillis);
				}
				// Booleans are written two ways: some through StatementParams.setBoolean, others
				// as text from Values.booleanToText; keep each column's helper when adding or
				// moving a parameter, since the two may store different forms.
				StatementParams.setBoolean(statement, 15, timed);
				StatementParams.setBoolean(statement, 16, reviewable);
				StatementParams.setDate(statement, 17, startdate);
				StatementParams.setDate(statement, 18, enddate);
				// The converter is stored as two numbers: the calendar field of its unit and its
				// amount.
				statement.setInt(19, converter.getUnit().calendarField);
				statement.setInt(20, converter.getAmount());
				statement.setString(21, Values.booleanToText(shuffled));
				statement.setString(22, Values.booleanToText(previewing));
				statement.setString(23, Values.booleanToText(started));
				statement.setString(24, Values.booleanToText(locked));
				// Slot 25 takes the same table entry that the constructor uses as the default
				// label, not any argument.
				statement.setString(25, decode(-25844, 11650));
				statement.setString(26, Values.booleanToText(reviewAtEnd));
				statement.setString(27, gradingMode.getCode());
				if (maxAttempts == null) {
					statement.setNull(28, Types.NUMERIC);
				}
				if (maxAttempts != null || !debug) {
					statement.setInt(28, maxAttempts);
				}
				statement.setString(29, label);
				StatementParams.setBoolean(statement, 30, graded);
				statement.setInt(31, maxQuestions);
				statement.setInt(32, sequence);
				// userId fills slot 33 as well as slot 2; slots 34 to 37 copy the electronic
				// signature's updater id, update date, meaning and legal name.
				statement.setString(33, userId);
				statement.setString(34, e.getLastUpdatedByUid());
				statement.setTimestamp(35, e.getLastUpdatedDate());
				statement.setString(36, e.getUpdateMeaning());
				statement.setString(37, e.getUpdaterLegalName());
				statement.setString(38, Values.booleanToText(strict));
				statement.setString(39, Values.booleanToText(allowed));
				statement.setString(40, Values.booleanToText(checked));
				statement.setString(41, examMode.getCode());
				statement.setString(42, Values.booleanToText(lockDate));
				statement.setString(43, Values.booleanToText(cloneOnTemplate));
				statement.executeUpdate();
			}
			finally {
				statement.close();
			}

			// Runs only after the row insert succeeded; a failure here leaves that row in place
			// unless the caller rolls back its transaction on this connection.
			ExamRoleStore.save(connection, examCode, allowedIds, excludedIds);
			ExamVersionStore.save(connection, examCode, version);
		}
		catch (SQLException e2) {
			throw new RuntimeException(e2);
		}
	}

	/**
	 * questionNo is one-based: the message is formatted with questionNo itself, while the label
	 * comes from element questionNo - 1. For questionNo 3 the result is the formatted message, a
	 * separator from the string table and the third question's label; 0, or a number past the last
	 * question, throws ArrayIndexOutOfBoundsException.
	 */
	public final String getQuestionLabel(int questionNo, final Locale locale) {
		final String formatStr = Messages.getMessage(decode(-25856, 14210), locale);
		final Object[] args = {questionNo};
		return MessageFormat.format(formatStr, args) + decode(-25825, 17713) + getQuestions()[questionNo - 1].getLabel();
	}

	public final Converter getConverter() {
		return converter;
	}

	/**
	 * True as soon as a question reports itself weighted; otherwise the exam's own weight decides,
	 * with zero or less meaning unweighted.
	 */
	public boolean isWeighted() {
		final boolean debug = isDebugEnabled();
		for (Question question : questions) {
			if (question.isWeighted()) { return true; }
			if (!debug) { break; }
		}
		return weight > 0.0F;
	}

	public boolean isShuffled() {
		return this.shuffled;
	}

	public final boolean isStarted() {
		return this.started;
	}

	public final boolean isAllowed() {
		return this.allowed;
	}

	/**
	 * Logs a debug message on every call, which includes each check made by hasTimeLimit.
	 */
	public final boolean isPreviewing() {
		BaseLogger.getDefaultLogger().debug(decode(-25853, -16122));
		return this.previewing;
	}

	/**
	 * Picks one of two string-table entries, the first when hasTimeLimit holds for the attempt.
	 */
	public final String getStyle(AssessmentAttempt attempt) {
		if (hasTimeLimit(attempt)) {
			return decode(-25828, 30992);
		}
		return decode(-25851, -15646);
	}

	/**
	 * Checks in this order: an exam with an id or in preview is always timed, without reading the
	 * attempt. Next, a missing question or one whose limit does not apply falls back to the exam's
	 * time-out, NO_TIME_LIMIT turns timing off, a question with its own limit turns it on, and
	 * anything else again uses the exam's time-out. Example: no id, not previewing, a question
	 * with NO_TIME_LIMIT and timeoutMillis 60000 gives false.
	 */
	private final boolean hasTimeLimit(AssessmentAttempt attempt) {
		if (hasId() || isPreviewing()) { return true; }
		final Question question = attempt.getQuestion();
		if (question == null || question.getTimeLimit() == ItemTimeLimit.NOT_APPLY) {
			return this.hasTimeout();
		}
		if (question.getTimeLimit() == ItemTimeLimit.NO_TIME_LIMIT) {
			return false;
		}
		if (question.hasTimeLimit()) { return true; }

		return this.hasTimeout();
	}

	public final boolean isRetakeable() {
		return retakeable;
	}

	/**
	 * Recomputes the exam weight as the total SectionDao reports for the exam's sections and
	 * stores it through ReviewContext with the signature e, so the stored weight follows the
	 * sections only when this is called.
	 */
	public final static void updateWeight(
			Connection connection, String examCode, ESignature2 e) {

		final float weight = SectionDao.totalWeight(connection, examCode);
		new ReviewContext(connection).updateWeight(weight, examCode, e);
	}

	/**
	 * Same as the full create with cloneOnTemplate false.
	 */
	public final static void create(Connection connection, String examCode,
								final String userId,
								String subtitle, ExamType examType, final int maxQuestions,
								boolean active, ContextSettings config, ESignature2 e) {
		create(connection, examCode, userId, subtitle, examType, maxQuestions, active, config, false, e);
	}

	/**
	 * Fills in defaults for a new exam, hands them to insert and then grants the creating user
	 * permissions. Nothing is returned; use load with the same code to read the exam back.
	 */
	public final static void create(Connection connection, String examCode,
								final String userId,
								final String subtitle, final ExamType examType,
								final int maxQuestions,
								final boolean active, final ContextSettings layoutConfig, final boolean cloneOnTemplate,
								ESignature2 e) {
		// True when the static debug flag is off.
		final boolean notDebug = isDebugDisabled();

		// Only a STANDARD_EXAM starts out weighted, and the active block below switches weighting
		// off again.
		boolean weighted = ExamType.STANDARD_EXAM == examType;
		boolean previewing = false;
		final Converter converter = Converter.DEFAULT;
		final Date startdate = null;
		final Date enddate = null;
		final String[] allowedIds = null;
		final String[] excludedIds = null;
		final Integer maxAttempts = null;
		// The page size from the layout's paging settings becomes the sequence; without layout
		// settings the sequence is 3.
		final int sequence = layoutConfig != null ? layoutConfig.getPaging().getPageSize() : 3;

		GradingMode gradingMode;
		int maxScore;
		boolean locked;
		boolean timed;
		ReviewPolicy reviewPolicy;
		String label;
		boolean graded;
		// An active exam turns weighting off and previewing on, whichever branch below then runs.
		if (active) {
			weighted = false;
			previewing = true;
		}
		// with the debug flag off, an active exam still takes the points settings below
		if (active && !notDebug) {
			// With the debug flag on, an active exam gets percentage grading with a maximum score
			// of 1, is locked and timed, is never reviewed and is not graded.
			gradingMode = GradingMode.PERCENTAGE;
			maxScore = 1;
			locked = true;
			timed = true;
			reviewPolicy = ReviewPolicy.NEVER;
			label = "";
			graded = false;
		} else {
			// Otherwise: points grading with a maximum score of 9999, unlocked, untimed and
			// graded, reviewed always only when the exam type is always reviewable.
			gradingMode = GradingMode.POINTS;
			maxScore = 9999;
			locked = false;
			timed = false;
			reviewPolicy = examType.isAlwaysReviewable() ? ReviewPolicy.ALWAYS : ReviewPolicy.NEVER;
			label = "";
			graded = true;
		}
		float points;
		// The pass mark is parsed from the layout's pass-mark value; if that parse fails the
		// default value is parsed instead, and a failure there propagates to the caller. Without
		// layout settings the pass mark is 0. Example: a value of 70 gives 70.0.
		if (layoutConfig != null) {
			try {
				points = Float.parseFloat(layoutConfig.getPassMark().getValue());
			} catch (Exception ex) {
				points = Float.parseFloat(layoutConfig.getPassMark().getDefaultValue());
				if (notDebug) {
					points = 0.0F;
				}
			}
		} else {
			points = 0.0F;
		}
		// Arguments are positional against insert's long parameter list, and many neighbours share
		// a type, so match each one against insert's signature when editing; the pass mark goes
		// into the scale slot.
		insert(connection, examCode, maxQuestions,
				userId,
				true,
				maxScore,
				reviewPolicy,
				weighted,
				points,
				subtitle,
				"",
				decode(-25848, 11860),
				examType,
				-1L,
				timed,
				false,
				startdate,
				enddate,
				converter,
				true,
				previewing,
				false,
				false,
				locked,
				allowedIds,
				excludedIds,
				true,
				false,
				gradingMode,
				maxAttempts,
				label,
				graded,
				0,
				sequence,
				e,
				cloneOnTemplate,
				ExamMode.EXAM_TIME,
				false,
				false
		);

		// give the creating user access to the new test and its review
		PermissionChecker.grant(connection, examCode, ObjectType.TEST, userId);
		PermissionChecker.grant(connection, examCode, ObjectType.TEST_REVIEW, userId);
	}

	public final String getIntro() {
		return intro;
	}

	public final String getOutro() {
		return outro;
	}

	public final boolean isPrintable() {
		return this.printable;
	}

	public final String getMode() {
		return mode;
	}

	/**
	 * label is never null after construction, so in practice this returns the stored label trimmed
	 * once more.
	 */
	public final String getLabel() {
		return this.label != null ? label.trim() : decode(-25844, 11650);
	}

	public final boolean hasTimeout() {
		return timeoutMillis > 0;
	}

	public final int getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * Whole seconds, rounded down: 90500 gives 90, and a time-out of zero or less gives 0.
	 */
	public final int getTimeoutSeconds() {
		return timeoutMillis > 0 ? timeoutMillis/1000 : 0;
	}

	/**
	 * False when the trimmed label equals the table entry also stored in TEXT_F; the comparison is
	 * exact and case-sensitive.
	 */
	public final boolean hasLabel() {
		return !decode(-25854, -7520).equals(this.getLabel());
	}

	public String getNotes() {
		return notes;
	}

	public Timestamp getOpenTime() {
		return openTime;
	}

	public String getOpenedBy() {
		return openedBy;
	}

	public Timestamp getCloseTime() {
		return this.closeTime;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Runs a lookup with nameStr as its only parameter and reports, through the HAS_NEXT
	 * extractor, whether the result has at least one row.
	 */
	public final static boolean exists(Connection connection, String nameStr) {
		final String col = decode(-25833, -22826);
		return QueryRunner.query(decode(-25836, 25733), connection,
					col, ResultSetExtractors.HAS_NEXT,
					new StringParam(nameStr)
			).booleanValue();
	}

	public ExamType getExamType() {
		return this.examType;
	}

	/**
	 * Returns the first string of the column given by col for the row matching code, using
	 * LookupMode.FIRST_STRING.
	 */
	public final static String findValue(Connection connection, String code) {
		final String col = decode(-25841, 2958);
		return QueryRunner.queryString(
						decode(-25845, 10021),
						connection, col, LookupMode.FIRST_STRING, new StringParam(code)
				);
	}

	/**
	 * False at the first incomplete question; an exam with no questions counts as complete.
	 */
	public boolean isComplete() {
		boolean debug = isDebugDisabled();
		for (Question section : questions) {
			if (!section.isComplete()) { return false; }
			if (debug) { break; }
		}
		return true;
	}

	public ImmutableList<PageConfig> getPages() {
		return this.pages;
	}

	/**
	 * Picks the bundle for the language code through LocalizedEntity.forLanguage over the bundles
	 * fixed at construction.
	 */
	public Test2 getLanguageBundle(String code) {
		return LocalizedEntity.forLanguage(bundles, code);
	}

	@Override public ImmutableList<Test2> getLanguageBundles() {
		return bundles;
	}

	/**
	 * Iterables.find throws NoSuchElementException when no bundle matches LocalizedEntity.PRIMARY,
	 * so the exam must carry a primary bundle before this is called.
	 */
	@Override public Test2 getPrimaryBundle() {
		return Iterables.find(bundles, LocalizedEntity.PRIMARY);
	}

	/**
	 * Always throws: bundles are an immutable list fixed in the constructor, so an exam cannot
	 * take a new language bundle.
	 */
	@Override public void setLanguageBundle(String tag, Test2 entity) {
		throw new AssertionError(decode(-25846, 26034));
	}


	/**
	 * Splits the codes into groups of at most 1000, builds for a group a query whose IN clause has
	 * one slot per code in it, and appends the rows in group order. Example: 2500 codes split into
	 * 1000, 1000 and 500. An empty codes iterable yields an empty list without any query.
	 */
	public static List<Exam> loadAll(
			Connection connection, Iterable<String> codes) {
		boolean debug = isDebugDisabled();
		final List<Exam> records = new ArrayList<Exam>();
		for (List<String> part : Iterables.partition(codes, 1000)) {
			records.addAll(
							new SqlBuilder(schema)
									.sql(decode(-25832, -5952)
											+ InClause.build(decode(-25837, -27193), part.size()),
											StringListParam.of(part))
									.append(decode(-25840, 11422))
									.list(connection, new ExamRowMapper(connection))
					);
			if (debug) { break; }
		}
		return records;
	}

	public final boolean isReviewable() {
		return this.reviewable;
	}

	public ExamMode getExamMode() {
		return examMode;
	}

	public final boolean isChecked() { return checked; }

	/** The pass mark: the points (or percentage) an attempt needs to pass. */
	public float getPassingScore() {
		return scale;
	}

	public final boolean isStrict() {return strict;}


	/**
	 * Changes the flag for the whole class, including exams already built, because each reader
	 * calls isDebugEnabled at the moment it runs.
	 */
	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}
	/**
	 * The negation of isDebugEnabled, read by create, isComplete and loadAll.
	 */
	public static boolean isDebugDisabled() {
		final boolean debug = isDebugEnabled();
		return debug == false;
	}

	// lazily decodes an entry of the string table
	private static String decode(int i, int j) {
		// The first argument becomes the table index: XOR with a fixed constant, keeping the low
		// 16 bits; the result must fall inside the 33 entries or the array access throws.
		i = (i ^ 0xffff9b1b) & 0xffff;
		// Each entry is worked out once; later calls return the cached, interned string, so the
		// second argument matters only on the first call for a given index.
		if (decoded[i] == null) {
			char[] c = encoded[i].toCharArray();
			int skey = 0;
			// The low byte of the entry's first character selects a base key from this table; a
			// byte of 255 falls to the default.
			switch (c[0] & 0xff) {
				case 0:
					skey = 145;
					break;

				case 1:
					skey = 210;
					break;

				case 2:
					skey = 115;
					break;

				case 3:
					skey = 31;
					break;

				case 4:
					skey = 80;
					break;

				case 5:
					skey = 130;
					break;

				case 6:
					skey = 120;
					break;

				case 7:
					skey = 33;
					break;

				case 8:
					skey = 59;
					break;

				case 9:
					skey = 102;
					break;

				case 10:
					skey = 150;
					break;

				case 11:
					skey = 131;
					break;

				case 12:
					skey = 235;
					break;

				case 13:
					skey = 138;
					break;

				case 14:
					skey = 254;
					break;

				case 15:
					skey = 20;
					break;

				case 16:
					skey = 35;
					break;

				case 17:
					skey = 244;
					break;

				case 18:
					skey = 205;
					break;

				case 19:
					skey = 233;
					break;

				case 20:
					skey = 157;
					break;

				case 21:
					skey = 141;
					break;

				case 22:
					skey = 92;
					break;

				case 23:
					skey = 4;
					break;

				case 24:
					skey = 139;
					break;

				case 25:
					skey = 253;
					break;

				case 26:
					skey = 232;
					break;

				case 27:
					skey = 224;
					break;

				case 28:
					skey = 191;
					break;

				case 29:
					skey = 148;
					break;

				case 30:
					skey = 243;
					break;

				case 31:
					skey = 63;
					break;

				case 32:
					skey = 99;
					break;

				case 33:
					skey = 114;
					break;

				case 34:
					skey = 144;
					break;

				case 35:
					skey = 26;
					break;

				case 36:
					skey = 160;
					break;

				case 37:
					skey = 156;
					break;

				case 38:
					skey = 159;
					break;

				case 39:
					skey = 84;
					break;

				case 40:
					skey = 0;
					break;

				case 41:
					skey = 174;
					break;

				case 42:
					skey = 158;
					break;

				case 43:
					skey = 216;
					break;

				case 44:
					skey = 112;
					break;

				case 45:
					skey = 168;
					break;

				case 46:
					skey = 100;
					break;

				case 47:
					skey = 96;
					break;

				case 48:
					skey = 172;
					break;

				case 49:
					skey = 61;
					break;

				case 50:
					skey = 117;
					break;

				case 51:
					skey = 201;
					break;

				case 52:
					skey = 44;
					break;

				case 53:
					skey = 5;
					break;

				case 54:
					skey = 21;
					break;

				case 55:
					skey = 82;
					break;

				case 56:
					skey = 146;
					break;

				case 57:
					skey = 220;
					break;

				case 58:
					skey = 163;
					break;

				case 59:
					skey = 118;
					break;

				case 60:
					skey = 213;
					break;

				case 61:
					skey = 142;
					break;

				case 62:
					skey = 77;
					break;

				case 63:
					skey = 221;
					break;

				case 64:
					skey = 107;
					break;

				case 65:
					skey = 143;
					break;

				case 66:
					skey = 188;
					break;

				case 67:
					skey = 199;
					break;

				case 68:
					skey = 50;
					break;

				case 69:
					skey = 132;
					break;

				case 70:
					skey = 9;
					break;

				case 71:
					skey = 176;
					break;

				case 72:
					skey = 134;
					break;

				case 73:
					skey = 8;
					break;

				case 74:
					skey = 249;
					break;

				case 75:
					skey = 36;
					break;

				case 76:
					skey = 34;
					break;

				case 77:
					skey = 242;
					break;

				case 78:
					skey = 177;
					break;

				case 79:
					skey = 15;
					break;

				case 80:
					skey = 27;
					break;

				case 81:
					skey = 137;
					break;

				case 82:
					skey = 60;
					break;

				case 83:
					skey = 136;
					break;

				case 84:
					skey = 250;
					break;

				case 85:
					skey = 55;
					break;

				case 86:
					skey = 103;
					break;

				case 87:
					skey = 190;
					break;

				case 88:
					skey = 87;
					break;

				case 89:
					skey = 228;
					break;

				case 90:
					skey = 86;
					break;

				case 91:
					skey = 95;
					break;

				case 92:
					skey = 83;
					break;

				case 93:
					skey = 151;
					break;

				case 94:
					skey = 29;
					break;

				case 95:
					skey = 7;
					break;

				case 96:
					skey = 45;
					break;

				case 97:
					skey = 236;
					break;

				case 98:
					skey = 97;
					break;

				case 99:
					skey = 125;
					break;

				case 100:
					skey = 246;
					break;

				case 101:
					skey = 241;
					break;

				case 102:
					skey = 219;
					break;

				case 103:
					skey = 81;
					break;

				case 104:
					skey = 192;
					break;

				case 105:
					skey = 167;
					break;

				case 106:
					skey = 75;
					break;

				case 107:
					skey = 43;
					break;

				case 108:
					skey = 85;
					break;

				case 109:
					skey = 247;
					break;

				case 110:
					skey = 166;
					break;

				case 111:
					skey = 73;
					break;

				case 112:
					skey = 94;
					break;

				case 113:
					skey = 209;
					break;

				case 114:
					skey = 69;
					break;

				case 115:
					skey = 123;
					break;

				case 116:
					skey = 52;
					break;

				case 117:
					skey = 47;
					break;

				case 118:
					skey = 187;
					break;

				case 119:
					skey = 76;
					break;

				case 120:
					skey = 152;
					break;

				case 121:
					skey = 62;
					break;

				case 122:
					skey = 119;
					break;

				case 123:
					skey = 155;
					break;

				case 124:
					skey = 122;
					break;

				case 125:
					skey = 198;
					break;

				case 126:
					skey = 79;
					break;

				case 127:
					skey = 22;
					break;

				case 128:
					skey = 214;
					break;

				case 129:
					skey = 140;
					break;

				case 130:
					skey = 106;
					break;

				case 131:
					skey = 202;
					break;

				case 132:
					skey = 185;
					break;

				case 133:
					skey = 197;
					break;

				case 134:
					skey = 161;
					break;

				case 135:
					skey = 88;
					break;

				case 136:
					skey = 121;
					break;

				case 137:
					skey = 90;
					break;

				case 138:
					skey = 54;
					break;

				case 139:
					skey = 240;
					break;

				case 140:
					skey = 32;
					break;

				case 141:
					skey = 10;
					break;

				case 142:
					skey = 184;
					break;

				case 143:
					skey = 6;
					break;

				case 144:
					skey = 109;
					break;

				case 145:
					skey = 222;
					break;

				case 146:
					skey = 64;
					break;

				case 147:
					skey = 215;
					break;

				case 148:
					skey = 229;
					break;

				case 149:
					skey = 38;
					break;

				case 150:
					skey = 93;
					break;

				case 151:
					skey = 11;
					break;

				case 152:
					skey = 104;
					break;

				case 153:
					skey = 248;
					break;

				case 154:
					skey = 169;
					break;

				case 155:
					skey = 127;
					break;

				case 156:
					skey = 154;
					break;

				case 157:
					skey = 41;
					break;

				case 158:
					skey = 126;
					break;

				case 159:
					skey = 48;
					break;

				case 160:
					skey = 89;
					break;

				case 161:
					skey = 252;
					break;

				case 162:
					skey = 46;
					break;

				case 163:
					skey = 237;
					break;

				case 164:
					skey = 212;
					break;

				case 165:
					skey = 231;
					break;

				case 166:
					skey = 238;
					break;

				case 167:
					skey = 78;
					break;

				case 168:
					skey = 3;
					break;

				case 169:
					skey = 170;
					break;

				case 170:
					skey = 175;
					break;

				case 171:
					skey = 28;
					break;

				case 172:
					skey = 223;
					break;

				case 173:
					skey = 67;
					break;

				case 174:
					skey = 30;
					break;

				case 175:
					skey = 208;
					break;

				case 176:
					skey = 194;
					break;

				case 177:
					skey = 206;
					break;

				case 178:
					skey = 182;
					break;

				case 179:
					skey = 189;
					break;

				case 180:
					skey = 42;
					break;

				case 181:
					skey = 39;
					break;

				case 182:
					skey = 164;
					break;

				case 183:
					skey = 49;
					break;

				case 184:
					skey = 68;
					break;

				case 185:
					skey = 181;
					break;

				case 186:
					skey = 147;
					break;

				case 187:
					skey = 70;
					break;

				case 188:
					skey = 2;
					break;

				case 189:
					skey = 173;
					break;

				case 190:
					skey = 91;
					break;

				case 191:
					skey = 178;
					break;

				case 192:
					skey = 196;
					break;

				case 193:
					skey = 165;
					break;

				case 194:
					skey = 71;
					break;

				case 195:
					skey = 58;
					break;

				case 196:
					skey = 19;
					break;

				case 197:
					skey = 74;
					break;

				case 198:
					skey = 162;
					break;

				case 199:
					skey = 113;
					break;

				case 200:
					skey = 207;
					break;

				case 201:
					skey = 149;
					break;

				case 202:
					skey = 25;
					break;

				case 203:
					skey = 66;
					break;

				case 204:
					skey = 40;
					break;

				case 205:
					skey = 1;
					break;

				case 206:
					skey = 18;
					break;

				case 207:
					skey = 153;
					break;

				case 208:
					skey = 98;
					break;

				case 209:
					skey = 234;
					break;

				case 210:
					skey = 57;
					break;

				case 211:
					skey = 124;
					break;

				case 212:
					skey = 211;
					break;

				case 213:
					skey = 111;
					break;

				case 214:
					skey = 17;
					break;

				case 215:
					skey = 16;
					break;

				case 216:
					skey = 200;
					break;

				case 217:
					skey = 239;
					break;

				case 218:
					skey = 217;
					break;

				case 219:
					skey = 203;
					break;

				case 220:
					skey = 226;
					break;

				case 221:
					skey = 227;
					break;

				case 222:
					skey = 179;
					break;

				case 223:
					skey = 110;
					break;

				case 224:
					skey = 13;
					break;

				case 225:
					skey = 195;
					break;

				case 226:
					skey = 255;
					break;

				case 227:
					skey = 128;
					break;

				case 228:
					skey = 24;
					break;

				case 229:
					skey = 51;
					break;

				case 230:
					skey = 37;
					break;

				case 231:
					skey = 53;
					break;

				case 232:
					skey = 245;
					break;

				case 233:
					skey = 72;
					break;

				case 234:
					skey = 218;
					break;

				case 235:
					skey = 180;
					break;

				case 236:
					skey = 14;
					break;

				case 237:
					skey = 183;
					break;

				case 238:
					skey = 129;
					break;

				case 239:
					skey = 56;
					break;

				case 240:
					skey = 133;
					break;

				case 241:
					skey = 105;
					break;

				case 242:
					skey = 108;
					break;

				case 243:
					skey = 135;
					break;

				case 244:
					skey = 116;
					break;

				case 245:
					skey = 171;
					break;

				case 246:
					skey = 65;
					break;

				case 247:
					skey = 251;
					break;

				case 248:
					skey = 204;
					break;

				case 249:
					skey = 225;
					break;

				case 250:
					skey = 193;
					break;

				case 251:
					skey = 230;
					break;

				case 252:
					skey = 23;
					break;

				case 253:
					skey = 101;
					break;

				case 254:
					skey = 186;
					break;

				default:
					skey = 12;
					break;
			}
			// Both starting keys come from the second argument: its low byte for even positions
			// and its next byte for odd ones, each minus the base key and wrapped into 0 to 255.
			// Example with made-up values: a low byte of 130 and a base key of 200 give 130 - 200
			// + 256 = 186.
			int evenKey = (j & 0xff) - skey;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((j & 0xffff) >>> 8) - skey;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions form two separate streams. After each character, its stream's
			// key is rotated right by three bits within a byte and mixed with the character just
			// produced, so each output character depends on every earlier one in its stream.
			for (int k = 0; k < c.length; k++) {
				if (k % 2 == 0) {
					c[k] = (char) (c[k] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ c[k]) & 0xff;
				} else {
					c[k] = (char) (c[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ c[k]) & 0xff;
				}
			}
			// Interned, so equal entries share one String instance.
			decoded[i] = new String(c).intern();
		}
		return decoded[i];
	}

	// unpacks the string table: two packed blocks, each chunk after the first prefixed by its length
	static {
		// Sized to match decoded; a table with more chunks than that would overflow this array.
		final String[] table = new String[33];
		int count = 0;
		// The debug flag is switched on here, before any other code of the class can read it.
		setDebugEnabled(true);
		final String[] blocks = {"", ""};
		final int[] firstLengths = {13, 4};
		final int[] keys = {172, 175};
		for (int block = 0; block < blocks.length; block++) {
			final String packed = blocks[block];
			int chunkLength = firstLengths[block];
			// pos starts at -1 and is bumped before each chunk, which steps over the length
			// character so the chunk starts right after it. With a first length of 13, the first
			// chunk covers positions 0 to 12, the next length is read at 13, and the next chunk
			// starts at 14.
			int pos = -1;
			while (true) {
				pos++;
				final char[] c = packed.substring(pos, pos + chunkLength).toCharArray();
				int k = 0;
				do {
					int mask;
					// Each character is XORed with the block's key combined with a mask that
					// repeats every seven positions.
					switch (k % 7) {
						case 0:
							mask = 246;
							break;
						case 1:
							mask = 222;
							break;
						case 2:
							mask = 230;
							break;
						case 3:
							mask = 198;
							break;
						case 4:
							mask = 132;
							break;
						case 5:
							mask = 204;
							break;
						default:
							mask = 31;
							break;
					}
					c[k] = (char) (c[k] ^ (keys[block] ^ mask));
					k++;
				} while (k < c.length);
				table[count++] = new String(c).intern();
				pos += chunkLength;
				// The block ends once the position reaches its end; otherwise the character there
				// gives the next chunk's length.
				if (pos >= packed.length()) {
					break;
				}
				chunkLength = packed.charAt(pos);
			}
		}
		// encoded and decoded must be assigned before the decode calls below, since decode reads
		// both arrays; that is why TEXT_F, TEXT_C, TEXT_D, TEXT_E and schema are filled last.
		encoded = table;
		decoded = new String[33];
		TEXT_F = decode(-25854, -7520);
		TEXT_C = decode(-25838, -30277);
		TEXT_D = decode(-25829, 13628);
		TEXT_E = decode(-25842, 22294);
		schema = decode(-25826, 26985);
	}

	/** Whether the results are shown to the user: the exam may be reviewed. */
	public final boolean isResultVisible() {
		return reviewable;
	}

	/** Whether the outcome (passed or failed) is shown: the exam is graded. */
	public final boolean isOutcomeShown() {
		return graded;
	}

	/** The time an attempt may take, in milliseconds; -1 where the exam is not timed. */
	public final long getTimeLimit() {
		return timed ? timeoutMillis : -1L;
	}

	/** The longest an attempt counts, in milliseconds (its time-out); 0 for no limit. */
	public final int getMaxDuration() {
		return timeoutMillis;
	}

	/** The score group whose items the result lists: the exam's id (0: none). */
	public final long getScoreGroupId() {
		return id;
	}

	/** Writes the head of a page of the exam: the script, then the text of the key over the exam's title. */
	public final void writeHeader(final ViewContext context, final String headScript, final String titleKey, final String styleClass) {
		final StringBuilder page = context.getPageBuffer();
		// The script is optional; without one the header starts directly with the div.
		if (headScript != null) {
			page.append(new Script(headScript));
		}
		final Div head = new Div();
		// writeTitle passes null here as the style class.
		head.setClass(styleClass);
		// The text resolved for the title key and the exam title are both HTML-escaped, so markup
		// in either is shown as text rather than interpreted.
		head.addElement(new H1(StringEscapeUtils.escapeHtml4(context.getResourceString(titleKey))));
		head.addElement(new H2(StringEscapeUtils.escapeHtml4(title)));
		page.append(head);
	}

	public final void writeTitle(final ViewContext context, final String headScript, final String titleKey) {
		writeHeader(context, headScript, titleKey, null);
	}

	/** The category of the exam, as reports label it: its exam type. */
	public final ExamType getCategory() {
		return examType;
	}

	/** The name of the exam (its label; a default where none was given). */
	public final String getName() {
		return label;
	}
}
