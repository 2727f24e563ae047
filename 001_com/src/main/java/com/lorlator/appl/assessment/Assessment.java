/*
 * Holds one assessment's settings as a read-only object and provides the static database helpers
 * around it: single and batch loading through AssessmentMapper, existence and value lookups, and
 * creation of a new row with default settings followed by its related stores and permissions.
 * Instances come from the constructor, which the mapper calls, and are read through getters; the
 * time, review and scoring checks combine several fields. render writes the delivery page into the
 * view context's page buffer, choosing between a plain layout and a full layout. SQL text, labels
 * and the public name constants are produced at run time by decode. The static initializer fills
 * decode's table before any constant is read.
 */
package com.lorlator.appl.assessment;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.BundledEntity;
import com.lorlator.appl.ap.store.ExamRoleStore;
import com.lorlator.appl.ap.store.ExamVersionStore;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.ap.assessment.ItemTimeLimit;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.quiz.ExamMode;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.quiz.Question;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.Info;
import com.lorlator.dao.InClause;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.Test2;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.StatementParams;
import com.lorlator.jdbc.query.StringListParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.test.deliver.DeliveryExtras;
import com.lorlator.tx.test.deliver.DeliveryScripts;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Converter;
import com.lorlator.util.JQuery;
import com.lorlator.util.PageWriter;
import com.lorlator.util.logging.AbstractLogger;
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

import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;

public class Assessment implements BundledEntity<Test2> {

    /**
     * Not final: the static initializer assigns it, and findById and loadAll use it as the leading
     * part of their SQL.
     */
    static String itemIdParam;

    public static final int DEFAULT_SIZE = 85;
    public static final String DEFAULT_NAME;
    public static final String selectionParam;
    public static final String NAME_PARAM;
    public static final String DEFAULT_TITLE;

    /**
     * Read through the deprecated getLegacyName; the constructor sets it but no check in this
     * class reads it.
     */
    @Deprecated
    public final String legacyName;
    private final boolean randomized;

    /**
     * Its code is written by insert, and create picks it from the grading choice and from whether
     * the type is reviewable.
     */
    public final ReviewPolicy status;

    private final int attempts;
    /**
     * Holds -1 when there is no limit. hasTimeLimit tests for exactly -1, and insert stores SQL
     * NULL for it.
     */
    public final long timeLimitMillis;
    private final String id;
    @Deprecated
    public final String openText;
    private final String description;
    private final float scale;
    private final String instructions;
    private final boolean isFlagged;
    private final Converter settings;
    private final String note;
    private final String endNote;
    private final boolean printable;
    private final boolean percentage;
    private final String reviewText;
    private final String[] options;
    private final String[] answers;
    /**
     * A separate int limit in milliseconds. hasAttempts treats any positive value as set, and
     * getTimeLimitSeconds divides it by 1000.
     */
    public final int timeLimitMs;
    private final int sequence;
    private final String createdBy;
    private final Timestamp createdDate;
    private final String dueText;
    private final Timestamp updatedDate;
    /**
     * Made with ImmutableList.copyOf in the constructor, so later changes to the caller's list do
     * not show here.
     */
    private final ImmutableList<PageConfig> gradedQuestions;
    /**
     * Also an immutable copy. setLanguageBundle refuses changes, so the bundles fixed at
     * construction are the only ones.
     */
    private final ImmutableList<Test2> languageBundles;
    /**
     * Stored as the caller's list without a copy. getQuestions, isScored and isAllCorrect all read
     * this same list.
     */
    private final List<Question> questions;
    private final AssessmentType access;
    /**
     * Never null after construction unless DEFAULT_NAME is null, because the constructor falls
     * back to DEFAULT_NAME when name is null.
     */
    private final String name;

    private final float weight;
    private final Date startDate;
    private final Date endDate;
    private final boolean enabled;
    private final Integer maxAttempts;
    private final ExamMode pageAssignment;

    private final boolean hidden;
    private final GradingMode scoring;
    private final boolean required;
    private final boolean open;
    private final boolean administered;
    private final boolean graded;
    private final boolean examMode;
    private final boolean timed;

    private final boolean locked;
    private final boolean publicAccess;
    private final boolean popup;
    private String individualName;
    private String companyName;
    private String catalogTitle;

    /**
     * Shared static state set through setPageContexts. The static initializer starts it as an
     * empty array of length four.
     */
    private static ViewContext[] pageContexts;
    /**
     * ENCODED_TABLE holds the packed entries and DECODED_CACHE holds their decoded forms at the
     * same index. Both have 33 slots and are filled by the static initializer.
     */
    private static final String[] ENCODED_TABLE, DECODED_CACHE;

    public String getIndividualName() {
        return individualName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCatalogTitle() {
        return catalogTitle;
    }

    @Deprecated
    public String getLegacyName() {
        return legacyName;
    }

    /**
     * Package-private, so rows are built here by the mapper. Each argument is stored as given
     * except these: name is trimmed or replaced by DEFAULT_NAME, the two dates pass through
     * EKPDate.clone, and both lists go through ImmutableList.copyOf. copyOf throws
     * NullPointerException for a null list or a null element.
     */
    Assessment(final String id, final boolean randomized, final ReviewPolicy status, final AssessmentType access,
                       final int attempts, final String legacyName, final List<Question> questions,
                       final long timeLimitMillis, final boolean isFlagged, final boolean enabled,
                       final String openText, final float weight, final String description, final float scale,
                       final boolean required, final Date startDate, final Date endDate, final Converter settings,
                       final boolean open, final boolean hidden, final boolean popup, final boolean examMode,
                       final boolean timed, final String note, final String endNote, final boolean printable,
                       final boolean percentage, final String reviewText, final String[] options,
                       final String[] answers, final String name, final GradingMode scoring,
                       final Integer maxAttempts, final boolean publicAccess, final String instructions,
                       final int timeLimitMs, final int sequence, final String createdBy,
                       final Timestamp createdDate, final String dueText, final Timestamp updatedDate,
                       final boolean graded, final List<PageConfig> gradedQuestions,
                       final List<Test2> languageBundles, final ExamMode pageAssignment,
                       final boolean locked, final boolean administered) {
        this.id = id;
        this.randomized = randomized;
        this.status = status;
        this.access = access;
        this.attempts = attempts;
        this.legacyName = legacyName;
        this.questions = questions;
        this.timeLimitMillis = timeLimitMillis;
        this.isFlagged = isFlagged;
        this.enabled = enabled;
        this.openText = openText;
        this.weight = weight;
        this.description = description;
        this.scale = scale;
        this.required = required;

        // copyOf needs a non-null list with no null entries, so callers must pass an empty list
        // rather than null.
        this.gradedQuestions = ImmutableList.copyOf(gradedQuestions);

        this.startDate = EKPDate.clone(startDate);
        this.endDate = EKPDate.clone(endDate);
        this.settings = settings;
        this.open = open;
        this.hidden = hidden;
        this.popup = popup;
        this.examMode = examMode;
        this.timed = timed;
        this.note = note;
        this.endNote = endNote;
        this.printable = printable;
        this.percentage = percentage;
        this.reviewText = reviewText;
        this.options = options;
        this.answers = answers;
        // The name is trimmed once here, so a stored name of "  Quiz " becomes "Quiz" for getTitle
        // and isTitleChanged.
        this.name = name != null ? name.trim() : DEFAULT_NAME;
        this.scoring = scoring;
        this.maxAttempts = maxAttempts;
        this.publicAccess = publicAccess;
        this.instructions = instructions;
        this.timeLimitMs = timeLimitMs;
        this.sequence = sequence;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
        this.dueText = dueText;
        this.updatedDate = updatedDate;
        this.graded = graded;

        this.languageBundles = ImmutableList.copyOf(languageBundles);

        this.pageAssignment = pageAssignment;

        this.locked = locked;
        this.administered = administered;
    }

    public boolean isRandomized() {
        return randomized;
    }

    public final String getInstructions() {
        return instructions;
    }

    public final int getAttempts() {
        return attempts;
    }

    /**
     * Wraps findById and turns an absent result into AppException. A null or empty id therefore
     * throws without running any query.
     */
    public static Assessment getById(final Connection connection, final String id) throws AppException {
        final Optional<Assessment> tests = findById(connection, id);
        if (tests.isPresent()) {
            return tests.get();
        } else {
            throw new AppException();
        }
    }

    /**
     * Returns absent at once for a null or empty id. Otherwise it binds the id as the single query
     * parameter and maps only the first matching row.
     */
    private static Optional<Assessment> findById(final Connection connection, final String id) {
        if (Strings.isNullOrEmpty(id)) {
            return Optional.absent();
        }

        final Query2 query = new Query2(decode(32052, -21721),
                itemIdParam + decode(32038, 28669),
                QueryParam.of(id));

        // The mapper receives the same connection, so any further reads it makes while mapping
        // share this connection.
        return query.findFirst(connection, new AssessmentMapper(connection));
    }

    public final int getSequence() {
        return sequence;
    }

    public final boolean isAvailable() {
        return access.isAvailable();
    }

    public boolean hasTimeLimit() {
        // Only the value -1 means unlimited. Other negative values still count as a time limit
        // here.
        return timeLimitMillis != -1;
    }

    public final long getTimeLimit() {
        return timeLimitMillis;
    }

    public boolean isGraded() {
        return graded;
    }

    public final boolean isFlagged() {
        return isFlagged;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a new array on each call, so callers may reorder it without changing the question
     * list. The Question objects themselves are shared.
     */
    public Question[] getQuestions() {
        return questions.toArray(new Question[questions.size()]);
    }

    public float getWeight() {
        return weight;
    }

    public final String getDescription() {
        return description;
    }

    public float getScale() {
        return scale;
    }

    public final boolean isRequired() {
        return required;
    }

    public final boolean isPublic() {
        return publicAccess;
    }

    public final String[] getOptions() {
        return options;
    }

    public final String[] getAnswers() {
        return answers;
    }

    public GradingMode getScoring() {
        return scoring;
    }

    public final Integer getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * Passing null for script, title and description leaves the title and description parts of the
     * head empty.
     */
    public final void render(final ViewContext context) {
        render(context, null, null);
    }

    public final void render(final ViewContext context, final String script, final String titleToRender) {
        render(context, script, titleToRender, null);
    }

    /**
     * Appends to the context's existing page buffer rather than returning text. The head gets the
     * title, with an optional prefix from the system page settings, and the description only when
     * each is non-null. The layout branch then decides which stylesheet links, scripts and
     * delivery extras are written. The script argument is always appended last.
     */
    public final void render(final ViewContext context, final String script, final String titleToRender,
                             final String descriptionToRender) {

        final StringBuilder content = context.getPageBuffer();
        final boolean titlePrefixed = context.getContextManager().getSystemSettings().getPageSettings()
                .isTitlePrefixed();
        // The prefix is added only when page settings ask for prefixed titles, and only in front
        // of a non-null title.
        final String titlePrefix = titlePrefixed ? decode(32055, -20707) : "";

        final String head = new StringBuilder()
                .append(titleToRender != null ? titlePrefix + decode(32057, 3343) + titleToRender : "")
                .append(descriptionToRender != null ? decode(32059, -28640) + descriptionToRender : "")
                .toString();
        final Info info = context.getContextManager().getInfo();

        // The plain layout writes a single stylesheet link built from the resource URL and the
        // core droppable scripts. It omits the message bar, accessibility, delivery scripts and
        // exam extras.
        if (context.getUserSession().isPlainLayout()) {
            final List links = new ArrayList<>();

            final Link htmlComponentStylesheet = new Link();
            htmlComponentStylesheet.setRel(decode(32041, -425));
            htmlComponentStylesheet.setType(decode(32056, -18001));
            htmlComponentStylesheet.setHref(info.getResourceUrl() + decode(32063, 7670));
            links.add(htmlComponentStylesheet);
            PageWriter.writePage(content, null, null, decode(32036, -25260), head,
                    context.getContextManager(),
                    context, links);
            content.append(JQuery.newInstanceWithCore().droppable().getScripts(context));
        } else {
            // The full layout passes a fixed title plus this assessment's description. It then
            // adds the bundle scripts, the jQuery plugins with message bar and accessibility, and
            // the delivery scripts for the base URL.
            PageWriter.writePage(content, null, decode(32047, -27700),
                    this.description + decode(32058, 20411),
                    head, context.getContextManager(), context,
                    Collections.emptyList());
            PageWriter.writeScripts(content, decode(32048, 18971), context.getBundle(), context.getInfo());
            content.append(JQuery.newInstanceWithCore().droppable().messageBar(context)
                    .accessibility().getScripts(context));

            content.append(DeliveryScripts.create(context.getBaseUrl()));
            // Exam-mode assessments get DeliveryExtras, and only in the full layout.
            if (isExamMode()) {
                content.append(DeliveryExtras.create());
            }
        }
        // Appended whether the layout is plain or full, so the caller's script runs after all
        // scripts written above.
        content.append(new Script(script));
    }

    public Date getStartDate() {
        return EKPDate.clone(startDate);
    }

    public Date getEndDate() {
        return EKPDate.clone(endDate);
    }

    /**
     * Inserts one row with 43 bound parameters in a fixed order that must match the SQL text. It
     * then saves the role options and answers and the folder version for the same id. Every
     * SQLException, from the insert or from either store, is rethrown unchecked, so callers see
     * RuntimeException.
     */
    private static final void insert(final Connection conn, final String assessmentId, final int folder,
                                     final String courseId,
                                     final boolean library, final int points, final ReviewPolicy status,
                                     final boolean scored, final float weight,
                                     final String auditId, final String instructions, final String title,
                                     final AssessmentType type, final long timeLimitMillis,
                                     final boolean hidden, final boolean printable, final Date startDate,
                                     final Date endDate, final Converter settings, final boolean randomized,
                                     final boolean enabled, final boolean popup,
                                     final boolean graded,
                                     final boolean timedOnly, final String[] options, final String[] answers,
                                     final boolean percentage,
                                     final boolean badge, final GradingMode scoring,
                                     final Integer maxAttempts, final String note,
                                     final boolean publicAccess, final int sequence,
                                     final int passGrace,
                                     final SignatureInfo signatureInfo,
                                     final boolean locked, final ExamMode assignment,
                                     final boolean administered,
                                     final boolean isCertInNutshell) {
        final String sql = decode(32053, 12846);

        try {
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setString(1, assessmentId);
                ps.setString(2, courseId);
                // The third column is always bound as 0, whatever the arguments.
                ps.setInt(3, 0);
                StatementParams.setBoolean(ps, 4, library);
                ps.setInt(5, points);
                ps.setString(6, status.code);
                StatementParams.setBoolean(ps, 7, scored);
                // The creation time comes from Clock.now() at insert time, not from an argument.
                ps.setTimestamp(8, Clock.now());
                ps.setFloat(9, weight);
                ps.setString(10, auditId);
                ps.setString(11, instructions);
                ps.setString(12, title);
                ps.setInt(13, type.getValue());
                // -1 is the "no limit" marker used by hasTimeLimit, and it is stored as a BIGINT
                // NULL.
                if (timeLimitMillis == -1L) {
                    ps.setNull(14, Types.BIGINT);
                } else {
                    ps.setLong(14, timeLimitMillis);
                }

                StatementParams.setBoolean(ps, 15, hidden);
                StatementParams.setBoolean(ps, 16, printable);
                StatementParams.setDate(ps, 17, startDate);
                StatementParams.setDate(ps, 18, endDate);
                ps.setInt(19, settings.getUnit().calendarField);
                ps.setInt(20, settings.getAmount());
                ps.setString(21, BooleanStrings.toFlag(randomized));
                ps.setString(22, BooleanStrings.toFlag(enabled));
                ps.setString(23, BooleanStrings.toFlag(popup));
                ps.setString(24, BooleanStrings.toFlag(timedOnly));
                // The slot after the timed flag always gets DEFAULT_NAME. The caller's title goes
                // into the twelfth parameter.
                ps.setString(25, DEFAULT_NAME);
                ps.setString(26, BooleanStrings.toFlag(percentage));
                ps.setString(27, scoring.getCode());
                // A null maxAttempts is stored as NUMERIC NULL rather than 0. This keeps "no
                // limit" apart from a limit of zero.
                if (maxAttempts == null) {
                    ps.setNull(28, Types.NUMERIC);
                } else {
                    ps.setInt(28, maxAttempts);
                }

                ps.setString(29, note);
                StatementParams.setBoolean(ps, 30, publicAccess);
                ps.setInt(31, sequence);
                ps.setInt(32, passGrace);
                // courseId is bound twice, at the second and the thirty-third position.
                ps.setString(33, courseId);
                // The four signature columns come straight from signatureInfo, so it must not be
                // null.
                ps.setString(34, signatureInfo.getLastUpdatedByUid());
                ps.setTimestamp(35, signatureInfo.getLastUpdatedDate());
                ps.setString(36, signatureInfo.getUpdateMeaning());
                ps.setString(37, signatureInfo.getUpdaterLegalName());
                ps.setString(38, BooleanStrings.toFlag(locked));
                ps.setString(39, BooleanStrings.toFlag(graded));
                ps.setString(40, BooleanStrings.toFlag(badge));
                ps.setString(41, assignment.getCode());
                ps.setString(42, BooleanStrings.toFlag(administered));
                ps.setString(43, BooleanStrings.toFlag(isCertInNutshell));
                ps.executeUpdate();
            } finally {
                ps.close();
            }

            // These saves run on the same connection after the main row exists.
            ExamRoleStore.save(conn, assessmentId, options, answers);
            ExamVersionStore.save(conn, assessmentId, folder);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * number is one-based. For example, number 3 formats the bundle pattern with 3 and appends the
     * label of the third question. 0 or any value above the question count throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String formatQuestionLabel(final int number, final Locale locale) {
        final String messagePattern = BundleLoader.getString(decode(32039, -19541), locale);
        final Object[] args = {number};
        return MessageFormat.format(messagePattern, args) + decode(32061, -28067)
                + getQuestions()[number - 1].getLabel();
    }

    public final Converter getSettings() {
        return settings;
    }

    /**
     * True if any question is weighted; otherwise the result depends only on weight. With no
     * weighted questions and weight 0 the result is false, and the same holds for an empty
     * question list.
     */
    public boolean isScored() {
        for (final Question question : questions) {
            if (question.isWeighted()) {
                return true;
            }
        }
        return weight > 0;
    }

    public boolean isOpen() {
        return open;
    }

    public final boolean isPopup() {
        return popup;
    }

    public final boolean isExamMode() {
        return examMode;
    }

    public final boolean isTimed() {
        return timed;
    }

    /**
     * Returns the hidden flag and logs a debug message each time it is called, including calls
     * from isTimeLimited.
     */
    public final boolean isReviewable() {
        AbstractLogger.getLogger().debug(decode(32062, -26614));
        return hidden;
    }

    /**
     * Chooses between two fixed status strings according to isTimeLimited for the attempt.
     */
    public final String getStatus(final AssessmentAttempt attempt) {
        if (isTimeLimited(attempt)) {
            return decode(32035, 12961);
        } else {
            return decode(32025, 30300);
        }
    }

    /**
     * Checks in order. An assessment limit or the reviewable flag wins first. Then the attempt's
     * current question decides if its limit is not NOT_APPLY: NO_TIME_LIMIT gives false and a
     * question limit gives true. All other cases, including a null question, fall back to
     * hasAttempts.
     */
    private final boolean isTimeLimited(final AssessmentAttempt attempt) {
        if (hasTimeLimit() || isReviewable()) {
            return true;
        } else {
            // attempt is read only when the first test fails, so a null attempt throws only on
            // that path.
            final Question q = attempt.getQuestion();
            if (q != null && q.getTimeLimit() != ItemTimeLimit.NOT_APPLY) {
                if (q.getTimeLimit() == ItemTimeLimit.NO_TIME_LIMIT) {
                    return false;
                }
                if (q.hasTimeLimit()) {
                    return true;
                }
            }
            return hasAttempts();
        }
    }

    /**
     * Recomputes the total section weight for the assessment and writes it together with the
     * signature details through ReviewContext.
     */
    public static final void updateSignature(final Connection conn,
                                             final String assessmentId,
                                             final SignatureInfo signatureInfo) {
        float weight = SectionDao.totalWeight(conn, assessmentId);

        new ReviewContext(conn).updateWeight(weight, assessmentId, signatureInfo);
    }

    /**
     * Same as the full create with locked set to false.
     */
    public static final void create(final Connection conn, final String assessmentId, final String courseId,
                                    final String auditId,
                                    final AssessmentType type, final int folder,
                                    final boolean percentage,
                                    final ContextSettings theme, final SignatureInfo signatureInfo) {
        create(conn, assessmentId, courseId, auditId, type, folder, percentage, theme, false, signatureInfo);
    }

    /**
     * Creates a new assessment row with default settings. It sets the defaults, derives the
     * grading fields from percentage, reads the pass mark and page size from theme, calls insert,
     * and then copies test and test-review permissions from the course. Permissions are copied
     * only after the row and its stores are written.
     */
    public static final void create(final Connection conn, final String assessmentId, final String courseId,
                                    final String auditId,
                                    final AssessmentType type, final int folder,
                                    final boolean percentage,
                                    final ContextSettings theme, final boolean locked, final SignatureInfo signatureInfo) {
        // Only STANDARD_EXAM starts as scored, and the percentage branch below clears it again.
        boolean scored = AssessmentType.STANDARD_EXAM == type;

        final String description = "";
        final String title = decode(32047, -27700);
        final long timeLimitMillis = -1L;
        boolean enabled = false;
        final Converter settings = Converter.DEFAULT;
        final Date startDate = null;
        final Date endDate = null;

        final String[] options = null;
        final String[] answers = null;
        final Integer maxAttempts = null;
        // The page size of the theme's paging settings goes into the pass-grace column. Without a
        // theme it is 3.
        final int passGrace = theme != null ? theme.getPaging().getPageSize() : 3;
        final GradingMode scoring;
        final int points;
        final boolean timedOnly;
        final boolean hidden;
        final String note;
        final boolean publicAccess;
        final ReviewPolicy status;
        // The percentage choice sets percentage grading with 1 point, timed-only, hidden, never
        // reviewable, enabled and not public. Otherwise points grading uses 9999 points and is
        // public, and review is ALWAYS only when the type is reviewable.
        if (percentage) {
            scoring = GradingMode.PERCENTAGE;
            points = 1;
            timedOnly = true;
            hidden = true;
            scored = false;
            status = ReviewPolicy.NEVER;
            enabled = true;
            note = "";
            publicAccess = false;
        } else {
            scoring = GradingMode.POINTS;
            points = 9999;
            timedOnly = false;
            hidden = false;
            status = type.isReviewable() ? ReviewPolicy.ALWAYS : ReviewPolicy.NEVER;
            note = "";
            publicAccess = true;
        }
        float weight;
        // Any failure to parse the theme's pass mark falls back to its default value. If that also
        // fails to parse, NumberFormatException reaches the caller. For example, a value of "abc"
        // with a default of "70" gives 70.0.
        if (theme != null) {
            try {
                weight = Float.parseFloat(theme.getPassMark().getValue());
            } catch (Exception e) {
                weight = Float.parseFloat(theme.getPassMark().getDefaultValue());
            }
        } else {
            weight = 0f;
        }

        // Passes the positional arguments in insert's order: library and randomized as true,
        // printable, popup and graded as false, sequence 0, and EXAM_TIME as the page assignment.
        insert(conn, assessmentId, folder, courseId, true, points, status, scored, weight, auditId, description,
                title, type,
                timeLimitMillis, hidden, false,
                startDate, endDate, settings, true,
                enabled, false, false, timedOnly, options, answers, true,
                false, scoring, maxAttempts, note, publicAccess, 0,
                passGrace, signatureInfo, locked, ExamMode.EXAM_TIME, false, false);

        // Copies the course's permissions for both object types so that the new assessment and its
        // review start with the course's access.
        PermissionChecker.copyPermissions(conn, assessmentId, ObjectType.TEST, courseId);
        PermissionChecker.copyPermissions(conn, assessmentId, ObjectType.TEST_REVIEW, courseId);
    }

    public final String getNote() {
        return note;
    }

    public final String getEndNote() {
        return endNote;
    }

    public final boolean isPrintable() {
        return printable;
    }

    public final String getReviewText() {
        return reviewText;
    }

    public final String getTitle() {
        // The constructor has already applied the trim and the fallback, so this returns the same
        // value that was stored.
        return name != null ? name.trim() :
                DEFAULT_NAME;
    }

    public final boolean hasAttempts() {
        return timeLimitMs > 0;
    }

    public final int getTimeLimitMs() {
        return timeLimitMs;
    }

    /**
     * Whole seconds by integer division: 90500 gives 90 and 999 gives 0. Zero or negative values
     * give 0.
     */
    public final int getTimeLimitSeconds() {
        return timeLimitMs > 0 ? timeLimitMs / 1000 : 0;
    }

    public final boolean isTitleChanged() {
        // Uses the same decode arguments as DEFAULT_TITLE, so this is true whenever the title
        // differs from DEFAULT_TITLE. The cache returns the same interned string.
        return !decode(32032, 21848).equals(getTitle());
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Timestamp getCreatedDate() {
        return createdDate;
    }

    public String getDueText() {
        return dueText;
    }

    public Timestamp getDueDate() {
        return updatedDate;
    }

    public String getId() {
        return id;
    }

    public AssessmentType getAccess() {
        return access;
    }

    /**
     * True when the single-value query for the id returns a non-null row value.
     */
    public static final boolean exists(final Connection con, final String assessmentId) {
        final String idCol = decode(32045, -4041);
        return QueryExecutor.querySingle(decode(32042, 9986), con, idCol, LookupMode.SINGLE,
                new StringParam(assessmentId)) != null;
    }

    /**
     * Runs a one-column string query for the id and returns what QueryExecutor gives back for it.
     */
    public static final String lookup(final Connection con, final String assessmentId) {
        final String idCol = decode(32040, 13523);
        return QueryExecutor.queryString(decode(32037, -10670), con, idCol, LookupMode.STRING,
                new StringParam(assessmentId));
    }

    /**
     * Requires every question to be complete, so an empty question list gives true.
     */
    public boolean isAllCorrect() {
        for (final Question question : questions) {
            if (!question.isComplete()) {
                return false;
            }
        }
        return true;
    }

    public ImmutableList<PageConfig> getGradedQuestions() {
        return gradedQuestions;
    }

    public Test2 getLanguageBundle(final String locale) {
        return LocalizedEntity.forLanguage(languageBundles, locale);
    }

    @Override
    public ImmutableList<Test2> getLanguageBundles() {
        return languageBundles;
    }

    @Override
    public Test2 getPrimaryBundle() {
        // Guava's Iterables.find throws NoSuchElementException when no bundle is marked primary.
        return Iterables.find(languageBundles, LocalizedEntity.PRIMARY);
    }

    @Override
    public void setLanguageBundle(final String language, final Test2 bundle) {
        // Bundles are fixed at construction, so any attempt to change one fails with
        // AssertionError.
        throw new AssertionError(decode(32051, 1917));
    }

    /**
     * Loads in batches of at most 1000 ids, and each batch builds an IN clause with one
     * placeholder per id. For example, 2500 ids run three queries of 1000, 1000 and 500. Results
     * are appended batch by batch, and an empty iterable runs no query.
     */
    public static List<Assessment> loadAll(final Connection conn,
                                           final Iterable<String> assessmentIds) {

        final List<Assessment> tests = new ArrayList<>();

        for (final List<String> batch : Iterables.partition(assessmentIds, 1000)) {
            final SqlBuilder q = new SqlBuilder(itemIdParam)
                    .sql(decode(32054, 27012) + InClause.build(decode(32050, 13147), batch.size()),
                            StringListParam.of(batch))
                    .append(decode(32049, 29387));
            tests.addAll(q.list(conn, new AssessmentMapper(conn)));
        }
        return tests;
    }

    public final boolean isPercentage() {
        return percentage;
    }

    public ExamMode getPageAssignment() {
        return pageAssignment;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isAdministered() {
        return administered;
    }

    /**
     * Replaces the shared static array for every caller. The static initializer uses it to set the
     * starting array.
     */
    public static void setPageContexts(ViewContext[] pageContexts) {
        Assessment.pageContexts = pageContexts;
    }

    public static ViewContext[] getPageContexts() {
        return pageContexts;
    }

    // Resolves an encrypted string constant by its index key.
    private static String decode(final int id, final int key) {
        // The id is XORed with a fixed mask and limited to 16 bits to give the slot in both
        // tables, so each id/key pair maps to one cached result.
        final int index = (id ^ 0x7d39) & 0xffff;
        // Decodes only on the first request for a slot. Later calls return the cached interned
        // string. The result depends only on the table entry and the key, so repeating the work
        // gives the same string.
        if (DECODED_CACHE[index] == null) {
            final char[] array = ENCODED_TABLE[index].toCharArray();
            final int seed;
            // The low byte of the entry's first char selects the seed through a fixed 256-way
            // table.
            switch (array[0] & 0xff) {
                case 0: seed = 192; break;
                case 1: seed = 123; break;
                case 2: seed = 154; break;
                case 3: seed = 15; break;
                case 4: seed = 32; break;
                case 5: seed = 63; break;
                case 6: seed = 23; break;
                case 7: seed = 193; break;
                case 8: seed = 29; break;
                case 9: seed = 145; break;
                case 10: seed = 222; break;
                case 11: seed = 109; break;
                case 12: seed = 177; break;
                case 13: seed = 13; break;
                case 14: seed = 131; break;
                case 15: seed = 232; break;
                case 16: seed = 14; break;
                case 17: seed = 42; break;
                case 18: seed = 62; break;
                case 19: seed = 170; break;
                case 20: seed = 100; break;
                case 21: seed = 17; break;
                case 22: seed = 106; break;
                case 23: seed = 211; break;
                case 24: seed = 169; break;
                case 25: seed = 196; break;
                case 26: seed = 214; break;
                case 27: seed = 189; break;
                case 28: seed = 38; break;
                case 29: seed = 81; break;
                case 30: seed = 87; break;
                case 31: seed = 9; break;
                case 32: seed = 162; break;
                case 33: seed = 238; break;
                case 34: seed = 225; break;
                case 35: seed = 124; break;
                case 36: seed = 230; break;
                case 37: seed = 88; break;
                case 38: seed = 94; break;
                case 39: seed = 70; break;
                case 40: seed = 98; break;
                case 41: seed = 22; break;
                case 42: seed = 5; break;
                case 43: seed = 52; break;
                case 44: seed = 209; break;
                case 45: seed = 103; break;
                case 46: seed = 24; break;
                case 47: seed = 198; break;
                case 48: seed = 255; break;
                case 49: seed = 226; break;
                case 50: seed = 80; break;
                case 51: seed = 33; break;
                case 52: seed = 40; break;
                case 53: seed = 137; break;
                case 54: seed = 8; break;
                case 55: seed = 207; break;
                case 56: seed = 57; break;
                case 57: seed = 181; break;
                case 58: seed = 223; break;
                case 59: seed = 26; break;
                case 60: seed = 3; break;
                case 61: seed = 188; break;
                case 62: seed = 203; break;
                case 63: seed = 190; break;
                case 64: seed = 153; break;
                case 65: seed = 141; break;
                case 66: seed = 195; break;
                case 67: seed = 7; break;
                case 68: seed = 95; break;
                case 69: seed = 146; break;
                case 70: seed = 237; break;
                case 71: seed = 68; break;
                case 72: seed = 166; break;
                case 73: seed = 244; break;
                case 74: seed = 142; break;
                case 75: seed = 28; break;
                case 76: seed = 58; break;
                case 77: seed = 220; break;
                case 78: seed = 105; break;
                case 79: seed = 171; break;
                case 80: seed = 19; break;
                case 81: seed = 0; break;
                case 82: seed = 128; break;
                case 83: seed = 77; break;
                case 84: seed = 152; break;
                case 85: seed = 241; break;
                case 86: seed = 215; break;
                case 87: seed = 219; break;
                case 88: seed = 138; break;
                case 89: seed = 66; break;
                case 90: seed = 61; break;
                case 91: seed = 206; break;
                case 92: seed = 178; break;
                case 93: seed = 243; break;
                case 94: seed = 126; break;
                case 95: seed = 208; break;
                case 96: seed = 201; break;
                case 97: seed = 104; break;
                case 98: seed = 133; break;
                case 99: seed = 75; break;
                case 100: seed = 132; break;
                case 101: seed = 155; break;
                case 102: seed = 194; break;
                case 103: seed = 212; break;
                case 104: seed = 122; break;
                case 105: seed = 119; break;
                case 106: seed = 108; break;
                case 107: seed = 165; break;
                case 108: seed = 151; break;
                case 109: seed = 213; break;
                case 110: seed = 90; break;
                case 111: seed = 186; break;
                case 112: seed = 89; break;
                case 113: seed = 92; break;
                case 114: seed = 199; break;
                case 115: seed = 248; break;
                case 116: seed = 99; break;
                case 117: seed = 79; break;
                case 118: seed = 210; break;
                case 119: seed = 234; break;
                case 120: seed = 46; break;
                case 121: seed = 254; break;
                case 122: seed = 224; break;
                case 123: seed = 54; break;
                case 124: seed = 112; break;
                case 125: seed = 73; break;
                case 126: seed = 176; break;
                case 127: seed = 117; break;
                case 128: seed = 187; break;
                case 129: seed = 182; break;
                case 130: seed = 27; break;
                case 131: seed = 102; break;
                case 132: seed = 43; break;
                case 133: seed = 121; break;
                case 134: seed = 130; break;
                case 135: seed = 39; break;
                case 136: seed = 12; break;
                case 137: seed = 83; break;
                case 138: seed = 118; break;
                case 139: seed = 16; break;
                case 140: seed = 82; break;
                case 141: seed = 97; break;
                case 142: seed = 197; break;
                case 143: seed = 239; break;
                case 144: seed = 37; break;
                case 145: seed = 174; break;
                case 146: seed = 4; break;
                case 147: seed = 6; break;
                case 148: seed = 180; break;
                case 149: seed = 36; break;
                case 150: seed = 84; break;
                case 151: seed = 184; break;
                case 152: seed = 173; break;
                case 153: seed = 183; break;
                case 154: seed = 101; break;
                case 155: seed = 107; break;
                case 156: seed = 86; break;
                case 157: seed = 35; break;
                case 158: seed = 202; break;
                case 159: seed = 20; break;
                case 160: seed = 227; break;
                case 161: seed = 156; break;
                case 162: seed = 144; break;
                case 163: seed = 49; break;
                case 164: seed = 48; break;
                case 165: seed = 18; break;
                case 166: seed = 253; break;
                case 167: seed = 115; break;
                case 168: seed = 41; break;
                case 169: seed = 67; break;
                case 170: seed = 221; break;
                case 171: seed = 236; break;
                case 172: seed = 125; break;
                case 173: seed = 246; break;
                case 174: seed = 10; break;
                case 175: seed = 45; break;
                case 176: seed = 235; break;
                case 177: seed = 110; break;
                case 178: seed = 149; break;
                case 179: seed = 200; break;
                case 180: seed = 249; break;
                case 181: seed = 217; break;
                case 182: seed = 53; break;
                case 183: seed = 34; break;
                case 184: seed = 25; break;
                case 185: seed = 51; break;
                case 186: seed = 111; break;
                case 187: seed = 157; break;
                case 188: seed = 216; break;
                case 189: seed = 78; break;
                case 190: seed = 64; break;
                case 191: seed = 163; break;
                case 192: seed = 205; break;
                case 193: seed = 60; break;
                case 194: seed = 91; break;
                case 195: seed = 159; break;
                case 196: seed = 160; break;
                case 197: seed = 251; break;
                case 198: seed = 76; break;
                case 199: seed = 158; break;
                case 200: seed = 72; break;
                case 201: seed = 59; break;
                case 202: seed = 231; break;
                case 203: seed = 139; break;
                case 204: seed = 240; break;
                case 205: seed = 204; break;
                case 206: seed = 1; break;
                case 207: seed = 191; break;
                case 208: seed = 65; break;
                case 209: seed = 167; break;
                case 210: seed = 147; break;
                case 211: seed = 47; break;
                case 212: seed = 30; break;
                case 213: seed = 44; break;
                case 214: seed = 136; break;
                case 215: seed = 127; break;
                case 216: seed = 161; break;
                case 217: seed = 71; break;
                case 218: seed = 120; break;
                case 219: seed = 172; break;
                case 220: seed = 143; break;
                case 221: seed = 250; break;
                case 222: seed = 179; break;
                case 223: seed = 168; break;
                case 224: seed = 116; break;
                case 225: seed = 31; break;
                case 226: seed = 185; break;
                case 227: seed = 134; break;
                case 228: seed = 175; break;
                case 229: seed = 50; break;
                case 230: seed = 129; break;
                case 231: seed = 21; break;
                case 232: seed = 85; break;
                case 233: seed = 69; break;
                case 234: seed = 11; break;
                case 235: seed = 140; break;
                case 236: seed = 96; break;
                case 237: seed = 228; break;
                case 238: seed = 245; break;
                case 239: seed = 164; break;
                case 240: seed = 114; break;
                case 241: seed = 233; break;
                case 242: seed = 242; break;
                case 243: seed = 55; break;
                case 244: seed = 113; break;
                case 245: seed = 218; break;
                case 246: seed = 247; break;
                case 247: seed = 150; break;
                case 248: seed = 135; break;
                case 249: seed = 229; break;
                case 250: seed = 74; break;
                case 251: seed = 148; break;
                case 252: seed = 56; break;
                case 253: seed = 2; break;
                case 254: seed = 252; break;
                default: seed = 93; break;
            }
            // Two running keys: one from the key's low byte and one from its second byte. Each has
            // the seed subtracted and wraps into 0..255 by adding 256 when negative.
            int even = (key & 0xff) - seed;
            if (even < 0) {
                even += 256;
            }
            int odd = ((key & 0xffff) >>> 8) - seed;
            if (odd < 0) {
                odd += 256;
            }
            // Even positions use the first key and odd positions the second. After each char is
            // XORed, its key is rotated within 8 bits by three and mixed with the decoded char, so
            // every output char depends on the earlier ones at the same parity. The first char is
            // decoded as well.
            for (int k = 0; k < array.length; k++) {
                if (k % 2 == 0) {
                    array[k] = (char) (array[k] ^ even);
                    even = ((even >>> 3 | even << 5) ^ array[k]) & 0xff;
                } else {
                    array[k] = (char) (array[k] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ array[k]) & 0xff;
                }
            }
            // Interning lets equal results share one instance across slots and callers.
            DECODED_CACHE[index] = new String(array).intern();
        }
        return DECODED_CACHE[index];
    }

    // Unpacks the encrypted string table used by decode.
    static {
        // Unpacks entries into strs one after another. Each entry's length is taken from the char
        // that follows the previous entry, and every char is XORed with the pass key combined with
        // a mask that repeats every 7 positions. A second pass with its own starting length and
        // key runs after the first, and lastPart stops the loop after that pass.
        final String[] strs = new String[33];
        int si = 0;
        // Runs before any other step here, so the shared context array exists before any constant
        // is set.
        setPageContexts(new ViewContext[4]);
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\t';
        int offset = -1;
        int key = 112;
        boolean lastPart = false;

        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 205;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 233;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 232;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strs[si++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            offset = -1;
            key = 198;
            lastPart = true;
        }

        // Both arrays must be assigned before the first decode call below, because decode reads
        // them.
        ENCODED_TABLE = strs;
        DECODED_CACHE = new String[33];

        // These constants are set last because they depend on decode, and itemIdParam must be set
        // before any query helper runs.
        NAME_PARAM = decode(32046, 18562);
        DEFAULT_NAME = decode(32033, -21720);
        DEFAULT_TITLE = decode(32032, 21848);
        selectionParam = decode(32034, 19244);
        itemIdParam = decode(32060, -20337);
    }
}
