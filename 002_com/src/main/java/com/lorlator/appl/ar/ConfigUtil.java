/*
 * Holds the settings of one test as an immutable value, and provides static operations that read,
 * insert and rescore those settings in the database. Instances come from ConfigRowMapper, either
 * from a single-row lookup (find and load) or from chunked queries (loadAll). create fills in
 * defaults and hands them to write, which binds 46 statement parameters and then saves question
 * and permission links; create then grants object permissions. render writes page-start markup and
 * scripts into the ViewContext buffer. SQL text, table names and labels come from a string table
 * that the static initializer builds and decrypt resolves lazily, while the static contextKey
 * (null unless setContextKey is called) moves several loops and null checks onto alternate paths.
 */
package com.lorlator.appl.ar;

import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.ar.assessment.Category;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.ar.assessment.TimeLimitType;
import com.lorlator.appl.ar.links.PermissionLinks;
import com.lorlator.appl.ar.links.QuestionLinks;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.Info;
import com.lorlator.dao.SqlLists;
import com.lorlator.dao.appl.scoring.exam.ScoreCalculator;
import com.lorlator.dao.appl.scoring.exam.ScoreUpdater;
import com.lorlator.dao.binders.LocalizedEntry;
import com.lorlator.dao.binders.LocalizedTitle;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.graph.ParamType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.StatementBinder;
import com.lorlator.exception.AccessException;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.tx.test.deliver.DeliverUrls;
import com.lorlator.tx.test.deliver.DeliverWidgets;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DurationUnit;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;

public class ConfigUtil
implements LanguageBundleHolder<LocalizedTitle> {
    /**
     * Table name prefix used by find and loadAll, filled once by the static initializer from the
     * string table. It is not final, so any class in the package can reassign it.
     */
    static String tablePrefix;
    public static final int LIMIT = 85;
    /**
     * Replaces a null name in the constructor and in getName, and every insert in write also binds
     * it as parameter 25.
     */
    public static final String DEFAULT_NAME;
    public static final String LABEL_D;
    public static final String LABEL_E;
    /**
     * Only isNamedExplicitly compares against this, and it is a different constant from
     * DEFAULT_NAME, which replaces null names.
     */
    public static final String DEFAULT_CODE;
    private final String name;
    /**
     * Stored as passed, not copied into an immutable list, so the caller's list and this instance
     * share it; getParts hands out a fresh array on each call.
     */
    private final List<ExamPart> parts;
    private final boolean open;
    private final boolean requireLogin;
    private final boolean interactive;
    private final ExamType examType;
    private final boolean rated;
    private final String headerText;
    private final String footerText;
    private final boolean locked;
    private final boolean published;
    private final boolean active;
    public final Category category;
    private final int sequence;
    @Deprecated
    public final String legacyName;
    /**
     * A value of -1 means no limit: hasTimeLimit tests for exactly -1, and write binds -1 as SQL
     * NULL when no context key is set.
     */
    public final long timeLimit;
    private final boolean finished;
    private final boolean shuffleParts;
    private final boolean shuffleQuestions;
    private final boolean showAnswers;
    @Deprecated
    public final String legacyTitle;
    private final float maxScore;
    private final String instructions;
    private final float minScore;
    private final boolean gradable;
    private final Date startDate;
    private final Date endDate;
    private final DurationUnit timeUnit;
    private final boolean debugEnabled;
    private final String extraInfo;
    /**
     * getQuestionIds returns this array itself, so changes a caller makes to it show through in
     * this instance; the same holds for answerIds.
     */
    private final String[] questionIds;
    private final String[] answerIds;
    private final GradingType gradingType;
    /**
     * Null means no attempt count, and write binds it as SQL NULL in that case.
     */
    private final Integer maxAttempts;
    private final boolean allowSkip;
    private final String code;
    /**
     * Zero or a negative value counts as no duration in both hasDuration and getDurationSeconds.
     */
    public final int durationMillis;
    private final int questionCount;
    private final String subject;
    private final Timestamp openTime;
    private final String createdBy;
    private final Timestamp closeTime;
    private final String identifier;
    private final ImmutableList<Question> questions;
    private final ImmutableList<LocalizedTitle> bundles;
    private final TimerMode timerMode;
    private final boolean secured;
    private final boolean scored;
    private final boolean archived;
    private final boolean hidden;
    private final String externalId;
    private final ReviewPolicy reviewPolicy;
    private final SubmitPolicy submitPolicy;
    // Stays null unless set; when set, the guarded branches below take their alternate paths.
    private static String contextKey;
    /**
     * The 33 entries the static initializer produces; decrypt reads them by slot index.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings, where a null slot means the entry is not yet resolved and
     * decrypt fills it on first request.
     */
    private static final String[] decodedStrings;

    static {
        // Builds the 33-entry table from two blocks before resolving the five constants. The
        // constants must come after both arrays are assigned, because decrypt reads them.
        String[] entries = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; each later chunk length is read from the character that
        // follows the previous chunk.
        int partLength = 8;
        // Puts the guarded branches on their default path while the class loads.
        setContextKey(null);
        // Starts at -1 so the pre-increment below makes the first chunk begin at position 0; on
        // later passes the same increment skips the length character.
        int pos = -1;
        int mask = 12;
        boolean lastBlock = false;
        while (true) {
            char[] chars = data.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int salt;
                // The salt cycles with period seven over character positions and is combined with
                // the block mask; with mask 12, position 0 is XORed with 12 ^ 7 = 11, and position
                // 7 reuses that value.
                switch (index % 7) {
                    case 0: salt = 7; break;
                    case 1: salt = 175; break;
                    case 2: salt = 212; break;
                    case 3: salt = 95; break;
                    case 4: salt = 76; break;
                    case 5: salt = 28; break;
                    default: salt = 185; break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            // Interned so that equal entries share one String instance.
            entries[count++] = new String(chars).intern();
            // Moves past the chunk; while data remains, the character at the new position gives
            // the next chunk's length.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // Once the second block is used up the table is complete, and lastBlock prevents a
            // third pass.
            if (lastBlock) {
                break;
            }
            // second block of the table
            data = "";
            dataLength = "".length();
            // The second block starts with its own chunk length of 7 and mask 95, so the same loop
            // body produces different values for it.
            partLength = 7;
            pos = -1;
            mask = 95;
            lastBlock = true;
        }
        encodedStrings = entries;
        decodedStrings = new String[33];
        // Each constant is resolved through decrypt with a fixed id and key pair: the id selects
        // the table slot and the key seeds the per-character XOR.
        DEFAULT_CODE = decrypt(26740, -21916);
        LABEL_D = decrypt(26748, 22839);
        DEFAULT_NAME = decrypt(26725, -31998);
        LABEL_E = decrypt(26730, -16117);
        tablePrefix = decrypt(26728, 25715);
    }

    @Deprecated
    public String getLegacyName() {
        return this.legacyName;
    }

    /**
     * Stores each value as given except for three: questions and bundles pass through
     * ImmutableList.copyOf, which throws NullPointerException for a null list or a null element;
     * both dates pass through EKPDate.clone; and a null name becomes DEFAULT_NAME while any other
     * name is trimmed.
     */
    private ConfigUtil(String identifier, boolean active, Category category, ExamType examType, int sequence, String legacyName, List<ExamPart> parts, long timeLimit, boolean shuffleParts, boolean shuffleQuestions, boolean showAnswers, String legacyTitle, float maxScore, String instructions, float minScore, boolean gradable, Date startDate, Date endDate, DurationUnit timeUnit, boolean open, boolean debugEnabled, boolean requireLogin, boolean interactive, boolean rated, String headerText, String footerText, boolean locked, boolean published, String extraInfo, String[] questionIds, String[] answerIds, String name, GradingType gradingType, Integer maxAttempts, boolean allowSkip, String code, int durationMillis, int questionCount, String subject, Timestamp openTime, String createdBy, Timestamp closeTime, boolean finished, List<Question> questions, List<LocalizedTitle> bundles, TimerMode timerMode, boolean secured, boolean scored, boolean archived, boolean hidden, String externalId, ReviewPolicy reviewPolicy, SubmitPolicy submitPolicy) {
        this.identifier = identifier;
        this.active = active;
        this.category = category;
        this.examType = examType;
        this.sequence = sequence;
        this.legacyName = legacyName;
        this.parts = parts;
        this.timeLimit = timeLimit;
        this.shuffleParts = shuffleParts;
        this.shuffleQuestions = shuffleQuestions;
        this.legacyTitle = legacyTitle;
        this.maxScore = maxScore;
        this.instructions = instructions;
        this.minScore = minScore;
        this.gradable = gradable;
        this.questions = ImmutableList.copyOf(questions);
        this.startDate = EKPDate.clone(startDate);
        this.endDate = EKPDate.clone(endDate);
        this.timeUnit = timeUnit;
        this.open = open;
        this.debugEnabled = debugEnabled;
        this.requireLogin = requireLogin;
        this.interactive = interactive;
        this.rated = rated;
        this.headerText = headerText;
        this.footerText = footerText;
        this.locked = locked;
        this.published = published;
        this.extraInfo = extraInfo;
        this.questionIds = questionIds;
        this.answerIds = answerIds;
        this.name = name != null ? name.trim() : DEFAULT_NAME;
        this.gradingType = gradingType;
        this.maxAttempts = maxAttempts;
        this.allowSkip = allowSkip;
        this.code = code;
        this.durationMillis = durationMillis;
        this.questionCount = questionCount;
        this.subject = subject;
        this.createdBy = createdBy;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.finished = finished;
        this.showAnswers = showAnswers;
        this.bundles = ImmutableList.copyOf(bundles);
        this.timerMode = timerMode;
        this.secured = secured;
        this.scored = scored;
        this.archived = archived;
        this.hidden = hidden;
        this.externalId = externalId;
        this.reviewPolicy = reviewPolicy;
        this.submitPolicy = submitPolicy;
    }

    public boolean isActive() {
        return this.active;
    }

    public final String getCode() {
        return this.code;
    }

    public final int getSequence() {
        return this.sequence;
    }

    /**
     * Turns an absent lookup into AccessException, so callers get either a built instance or an
     * exception, never null. A null or empty identifier also ends in AccessException.
     */
    public static ConfigUtil load(Connection connection, String identifier) throws AccessException {
        Optional<ConfigUtil> config = ConfigUtil.find(connection, identifier);
        if (config.isPresent()) {
            return config.get();
        }
        throw new AccessException();
    }

    /**
     * Returns absent for a null or empty identifier without touching the database. Otherwise it
     * runs one parameterized query against the table named by tablePrefix plus a suffix and maps
     * the row with a ConfigRowMapper that shares the same connection.
     */
    private static Optional<ConfigUtil> find(Connection connection, String identifier) {
        if (Strings.isNullOrEmpty(identifier)) {
            return Optional.absent();
        }
        return new BooleanQuery2(decrypt(26734, -8041), tablePrefix + decrypt(26739, 10606), QueryParam.of(identifier)).findOne(connection, new ConfigRowMapper(connection));
    }

    public final int getQuestionCount() {
        return this.questionCount;
    }

    /**
     * Delegates to the exam type, whereas hasTimeLimit looks only at the stored limit; the two can
     * disagree.
     */
    public final boolean isTimedType() {
        return this.examType.isTimed();
    }

    /**
     * Only the sentinel -1 counts as "no limit", so a stored limit of 0 or any other negative
     * number still reports true.
     */
    public boolean hasTimeLimit() {
        return this.timeLimit != -1L;
    }

    public final long getTimeLimit() {
        return this.timeLimit;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public final boolean isShuffleParts() {
        return this.shuffleParts;
    }

    public final boolean isShuffleQuestions() {
        return this.shuffleQuestions;
    }

    public final boolean isShowAnswers() {
        return this.showAnswers;
    }

    /**
     * Copies the list into a new array on each call, so callers may reorder the array freely, but
     * the ExamPart objects themselves are shared.
     */
    public ExamPart[] getParts() {
        return this.parts.toArray(new ExamPart[this.parts.size()]);
    }

    public float getMaxScore() {
        return this.maxScore;
    }

    public final String getInstructions() {
        return this.instructions;
    }

    public float getMinScore() {
        return this.minScore;
    }

    public final boolean isGradable() {
        return this.gradable;
    }

    public final boolean isAllowSkipFlag() {
        return this.allowSkip;
    }

    public final String[] getQuestionIds() {
        return this.questionIds;
    }

    public final String[] getAnswerIds() {
        return this.answerIds;
    }

    public GradingType getGradingType() {
        return this.gradingType;
    }

    public final Integer getMaxAttempts() {
        return this.maxAttempts;
    }

    /**
     * Equivalent to the four-argument render with head, css and body all null; the three-argument
     * form below leaves only body null.
     */
    public final void render(ViewContext viewContext) {
        this.render(viewContext, null, null);
    }

    public final void render(ViewContext viewContext, String head, String css) {
        this.render(viewContext, head, css, null);
    }

    public final void render(ViewContext viewContext, String head, String css, String body) {
        String key = ConfigUtil.getContextKey();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        // This user preference alone decides whether the prefix is used, and the prefix only
        // appears when css is given.
        boolean titlePrefixed = viewContext.getContextManager().getUserContext().getPreferences().isTitlePrefixed();
        String prefix = titlePrefixed ? decrypt(26731, -25198) : "";
        // Joins two optional pieces: with css "x" and body null the title is prefix + fixed
        // separator + "x", and with both null it is the empty string.
        String title = new StringBuilder()
                .append(css == null ? "" : prefix + decrypt(26745, 27447) + css)
                .append(body == null ? "" : decrypt(26738, -756) + body)
                .toString();
        Info info = viewContext.getContextManager().getSiteInfo();
        boolean compactView = viewContext.getUserSession().isCompactView();
        // Compact view writes a page start carrying one extra link element whose href is under the
        // site's static root, followed by only the core droppable scripts.
        if (compactView) {
            List<Link> pageAttributes = new ArrayList<>();
            Link l = new Link();
            l.setRel(decrypt(26727, 27522));
            l.setType(decrypt(26744, -30109));
            l.setHref(info.getStaticRoot() + decrypt(26743, 24181));
            pageAttributes.add(l);
            LayoutUtil.writePageStart(pageBuffer, null, null, decrypt(26723, 9757), title, viewContext.getContextManager(), viewContext, pageAttributes);
            pageBuffer.append(JQuery.newInstanceWithCore().droppable().getScripts(viewContext));
        }
        // The full page start, message bar, accessibility scripts and delivery URLs are written
        // outside compact view. With a context key set they are written in compact view as well,
        // so two page starts reach the buffer.
        if (!compactView || key != null) {
            LayoutUtil.writePageStart(pageBuffer, null, decrypt(26732, 29377), this.instructions + decrypt(26749, 26661), title, viewContext.getContextManager(), viewContext, Collections.emptyList());
            HtmlBuffer.appendScript(pageBuffer, decrypt(26720, -30997), viewContext.getBundle(), viewContext.getInfo());
            pageBuffer.append(JQuery.newInstanceWithCore().droppable().messageBar(viewContext).accessibility().getScripts(viewContext));
            pageBuffer.append(DeliverUrls.forBaseUrl(viewContext.getBaseUrl()));
            // The delivery widget script is added only for interactive tests.
            if (this.isInteractive()) {
                pageBuffer.append(DeliverWidgets.getScript());
            }
        }
        // The head script is appended last on every path, after all page-start output.
        pageBuffer.append(new Script(head));
    }

    /**
     * Passes the stored date through EKPDate.clone on the way out, mirroring what the constructor
     * does on the way in.
     */
    public Date getStartDate() {
        return EKPDate.clone(this.startDate);
    }

    public Date getEndDate() {
        return EKPDate.clone(this.endDate);
    }

    /**
     * Inserts one settings row with a single prepared statement, whose 46 placeholders must stay
     * in the order the SQL text expects. It then saves question and answer links and permission
     * links through the same connection. The statement is closed in finally even when
     * executeUpdate fails, and an SQLException from prepareStatement, the insert or the outer try
     * is rethrown as RuntimeException. This method neither commits nor rolls back.
     */
    private static final void write(Connection connection, String identifier, int sequence, String subject, boolean isActive, int numQuestions, Category category, boolean isGradable, float minScoreValue, String name, String description, String header, ExamType examType, long timeLimit, boolean shuffleParts, boolean shuffleQuestions, Date startDate, Date endDate, DurationUnit timeUnit, boolean finishSet, boolean debugEnabled, boolean requireLogin, boolean interactive, boolean rated, String[] questionIds, String[] answerIds, boolean allowSkip, boolean finished, GradingType gradingType, Integer maxAttempts, String extraInfo, boolean showAnswers, int associatedId, int displayOrder, SignatureContext signatureContext, boolean signatureRequired, TimerMode gradingTimerMode, boolean randomize, boolean formatted, boolean emplToShowAnswers, boolean preloaded, String permission) {
        String key = ConfigUtil.getContextKey();
        try {
            PreparedStatement ps = connection.prepareStatement(decrypt(26715, 31160));
            try {
                ps.setString(1, identifier);
                ps.setString(2, subject);
                // Parameter 3 is bound to 0 for every insert.
                ps.setInt(3, 0);
                StatementBinder.bind(ps, 4, isActive);
                ps.setInt(5, numQuestions);
                ps.setString(6, category.code);
                StatementBinder.bind(ps, 7, isGradable);
                // The creation time comes from Clock.now, not from any argument.
                ps.setTimestamp(8, Clock.now());
                ps.setFloat(9, minScoreValue);
                ps.setString(10, name);
                ps.setString(11, description);
                ps.setString(12, header);
                ps.setInt(13, examType.id);
                // The -1 sentinel is bound as SQL NULL of type BIGINT (-5 in java.sql.Types); with
                // a context key set, the NULL is then replaced by -1 itself.
                if (timeLimit == -1L) {
                    ps.setNull(14, -5);
                    if (key != null) {
                        ps.setLong(14, timeLimit);
                    }
                } else {
                    ps.setLong(14, timeLimit);
                }
                StatementBinder.bind(ps, 15, shuffleParts);
                StatementBinder.bind(ps, 16, shuffleQuestions);
                // Dates go through StatementBinder, which receives null dates as passed by create.
                StatementBinder.bind(ps, 17, startDate);
                StatementBinder.bind(ps, 18, endDate);
                // The time unit occupies two columns: the calendar field number of its unit, and
                // the amount.
                ps.setInt(19, timeUnit.getUnit().calendarField);
                ps.setInt(20, timeUnit.getAmount());
                // Flags in this stretch are bound as strings through BooleanStrings.toFlag, while
                // parameters 4, 7, 15, 16 and 30 go through StatementBinder.bind. Keep each
                // column's form when adding or moving parameters.
                ps.setString(21, BooleanStrings.toFlag(finishSet));
                ps.setString(22, BooleanStrings.toFlag(debugEnabled));
                ps.setString(23, BooleanStrings.toFlag(requireLogin));
                ps.setString(24, BooleanStrings.toFlag(rated));
                // Binds DEFAULT_NAME here rather than the name argument, which went to parameter
                // 10.
                ps.setString(25, DEFAULT_NAME);
                ps.setString(26, BooleanStrings.toFlag(allowSkip));
                ps.setString(27, gradingType.getCode());
                // A null maxAttempts is bound as SQL NULL of type NUMERIC (2 in java.sql.Types).
                if (maxAttempts == null) {
                    ps.setNull(28, 2);
                    if (key != null) {
                        ps.setInt(28, maxAttempts);
                    }
                } else {
                    ps.setInt(28, maxAttempts);
                }
                ps.setString(29, extraInfo);
                StatementBinder.bind(ps, 30, showAnswers);
                ps.setInt(31, associatedId);
                ps.setInt(32, displayOrder);
                // subject is bound a second time here, after its first use at parameter 2.
                ps.setString(33, subject);
                // Parameters 34 to 37 copy the audit fields of the signature context, so
                // signatureContext must not be null.
                ps.setString(34, signatureContext.getLastUpdatedByUid());
                ps.setTimestamp(35, signatureContext.getLastUpdatedDate());
                ps.setString(36, signatureContext.getUpdateMeaning());
                ps.setString(37, signatureContext.getUpdaterLegalName());
                ps.setString(38, BooleanStrings.toFlag(signatureRequired));
                ps.setString(39, BooleanStrings.toFlag(interactive));
                ps.setString(40, BooleanStrings.toFlag(finished));
                ps.setString(41, gradingTimerMode.getCode());
                ps.setString(42, BooleanStrings.toFlag(randomize));
                ps.setString(43, BooleanStrings.toFlag(formatted));
                ps.setString(44, BooleanStrings.toFlag(emplToShowAnswers));
                ps.setString(45, BooleanStrings.toFlag(preloaded));
                ps.setString(46, permission);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            // Links are saved only after the insert has run and its statement is closed. A failure
            // here leaves the inserted row on the connection for the caller to commit or roll
            // back.
            QuestionLinks.save(connection, identifier, questionIds, answerIds);
            PermissionLinks.save(connection, identifier, sequence);
        } catch (SQLException sqle) {
            throw new RuntimeException(sqle);
        }
    }

    /**
     * sequence is 1-based: the number is formatted into a localized pattern, then a fixed
     * separator and the title of parts[sequence - 1] are appended, so 2 selects the second part. A
     * sequence of 0 or above the part count throws ArrayIndexOutOfBoundsException, and every call
     * copies all parts through getParts.
     */
    public final String getPartTitle(int sequence, Locale locale) {
        return MessageFormat.format(LocaleMessages.getString(decrypt(26736, -31760), locale), sequence) + decrypt(26746, 30687) + this.getParts()[sequence - 1].getTitle();
    }

    public final DurationUnit getTimeUnit() {
        return this.timeUnit;
    }

    /**
     * Returns true as soon as one part reports scoring, and otherwise falls back to a positive
     * maxScore. A test with no scoring parts, or with no parts at all, and maxScore 0 gives false.
     * With a context key set, only the first part is checked before the fallback.
     */
    public boolean hasAnyScoring() {
        String key = ConfigUtil.getContextKey();
        for (ExamPart p : this.parts) {
            if (p.hasScoring()) return true;
            if (key != null) break;
        }
        return this.maxScore > 0.0F;
    }

    public boolean isOpen() {
        return this.open;
    }

    public final boolean isRequireLogin() {
        return this.requireLogin;
    }

    public final boolean isInteractive() {
        return this.interactive;
    }

    /**
     * Writes a debug log line on every call, including the calls made from isExpired.
     */
    public final boolean isDebugEnabled() {
        LoggerFactory.getLogger().debug(decrypt(26750, 24046));
        return this.debugEnabled;
    }

    /**
     * Returns one of two fixed strings chosen by isExpired, so every test yields one of the same
     * two values.
     */
    public final String describe(TestAttempt testAttempt) {
        return this.isExpired(testAttempt) ? decrypt(26724, -6879) : decrypt(26751, 14375);
    }

    /**
     * Decides in order. A test time limit or debug mode gives true at once. Otherwise a missing
     * current part, or a part whose limit type is NOT_APPLY, defers to the test's duration;
     * NO_TIME_LIMIT gives false; a part without its own limit defers to the duration; any other
     * part gives true. Example: timeLimit -1, debug off and a NO_TIME_LIMIT part give false even
     * when durationMillis is 60000.
     */
    private final boolean isExpired(TestAttempt testAttempt) {
        if (this.hasTimeLimit() || this.isDebugEnabled()) {
            return true;
        }
        ExamPart p = testAttempt.getCurrentPart();
        if (p == null) return this.hasDuration();
        if (p.getTimeLimitType() == TimeLimitType.NOT_APPLY) return this.hasDuration();
        if (p.getTimeLimitType() == TimeLimitType.NO_TIME_LIMIT) {
            return false;
        }
        if (!p.hasTimeLimit()) return this.hasDuration();
        return true;
    }

    public final boolean isRated() {
        return this.rated;
    }

    /**
     * Computes the maximum score from the stored data for identifier, then writes it through
     * ScoreUpdater with the signature context. Both steps use the caller's connection, and no
     * instance is updated.
     */
    public static final void recalculateScore(Connection conn, String identifier, SignatureContext signatureContext) {
        float newScore = ScoreCalculator.calculateMaxScore(conn, identifier);
        new ScoreUpdater(conn).update(newScore, identifier, signatureContext);
    }

    /**
     * Same as the full create with submitEnabled false.
     */
    public static final void create(Connection connection, String subject, String identifier, String title, ExamType examType, int sequence, boolean isActive, ContextSettings settings, SignatureContext signatureContext) {
        ConfigUtil.create(connection, subject, identifier, title, examType, sequence, isActive, settings, false, signatureContext);
    }

    /**
     * Derives defaults from examType, isActive and settings, inserts them through write, and then
     * grants TEST and TEST_REVIEW permissions on the test to subject. gradable starts true only
     * for STANDARD_EXAM, and an active test then forces gradable off and debug on.
     */
    public static final void create(Connection connection, String subject, String identifier, String title, ExamType examType, int sequence, boolean isActive, ContextSettings settings, boolean submitEnabled, SignatureContext signatureContext) {
        String key = ConfigUtil.getContextKey();
        boolean gradable = ExamType.STANDARD_EXAM == examType;
        String header = decrypt(26732, 29377);
        boolean debugEnabled = false;
        DurationUnit timeUnit = DurationUnit.DEFAULT;
        // Without settings, the display order defaults to 3.
        int displayOrder = settings != null ? settings.getTestSettings().getDisplayOrder() : 3;
        GradingType gradingType;
        int numQuestions;
        boolean rated;
        boolean shuffleParts;
        Category category;
        String extraInfo;
        boolean showAnswers;
        if (isActive) {
            gradable = false;
            debugEnabled = true;
        }
        // with a context key set, an active test also takes the inactive defaults
        if (isActive && key == null) {
            // Active tests get percentage grading, one question, rated, shuffled parts and hidden
            // answers. The other branch uses points grading, a count of 9999, unrated, unshuffled
            // parts and shown answers, with the category chosen by the exam type.
            gradingType = GradingType.PERCENTAGE;
            numQuestions = 1;
            rated = true;
            shuffleParts = true;
            category = Category.NEVER;
            extraInfo = "";
            showAnswers = false;
        } else {
            gradingType = GradingType.POINTS;
            numQuestions = 9999;
            rated = false;
            shuffleParts = false;
            if (examType.usesAlwaysCategory()) {
                category = Category.ALWAYS;
            } else {
                category = Category.NEVER;
            }
            extraInfo = "";
            showAnswers = true;
        }
        float minScoreValue;
        // The passing score is parsed from the settings; if that throws, the fallback is parsed
        // instead, so "n/a" with a fallback of "70" gives 70.0. An exception from the fallback
        // parse is not caught. With a context key set the fallback becomes 0, and without settings
        // the minimum is 0.
        if (settings != null) {
            try {
                minScoreValue = Float.parseFloat(settings.getScoreSettings().getPassingScore());
            } catch (Exception e) {
                minScoreValue = Float.parseFloat(settings.getScoreSettings().getFallbackPassingScore());
                if (key != null) {
                    minScoreValue = 0.0F;
                }
            }
        } else {
            minScoreValue = 0.0F;
        }
        // Passes fixed values for the rest: time limit -1 (none), null dates, null maxAttempts, an
        // empty description and permission, and the EXAM_TIME timer mode. submitEnabled lands in
        // the slot write names signatureRequired.
        ConfigUtil.write(connection, subject, sequence, identifier, true, numQuestions, category, gradable, minScoreValue, title, "", header, examType, -1L, shuffleParts, false, null, null, timeUnit, true, debugEnabled, false, false, rated, null, null, true, false, gradingType, null, extraInfo, showAnswers, 0, displayOrder, signatureContext, submitEnabled, TimerMode.EXAM_TIME, false, false, false, false, "");
        // Grants run only after the row and its links are written, and both grants target the same
        // object identifier.
        PermissionManager.grant(connection, subject, ObjectType.TEST, identifier);
        PermissionManager.grant(connection, subject, ObjectType.TEST_REVIEW, identifier);
    }

    public final String getHeaderText() {
        return this.headerText;
    }

    public final String getFooterText() {
        return this.footerText;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final String getName() {
        return this.name != null ? this.name.trim() : DEFAULT_NAME;
    }

    public final boolean hasDuration() {
        return this.durationMillis > 0;
    }

    public final int getDurationMillis() {
        return this.durationMillis;
    }

    /**
     * Converts to whole seconds by integer division: 1500 ms gives 1 and 999 gives 0, and zero or
     * negative durations give 0.
     */
    public final int getDurationSeconds() {
        return this.durationMillis > 0 ? this.durationMillis / 1000 : 0;
    }

    /**
     * Returns false only when the trimmed name equals DEFAULT_CODE. A null name compares as
     * DEFAULT_NAME instead, so it counts as explicit unless the two constants are equal.
     */
    public final boolean isNamedExplicitly() {
        return !DEFAULT_CODE.equals(this.getName());
    }

    public String getSubject() {
        return this.subject;
    }

    public Timestamp getOpenTime() {
        return this.openTime;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Timestamp getCloseTime() {
        return this.closeTime;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Runs one fixed query whose only parameter is the identifier, and unboxes the Boolean result.
     */
    public static final boolean exists(Connection connection, String identifier) {
        String sql = decrypt(26735, 18176);
        return QueryExecutor.queryBoolean(decrypt(26742, 2994), connection, sql, BooleanResultType.INSTANCE, new StringParam(identifier)).booleanValue();
    }

    public ExamType getExamType() {
        return this.examType;
    }

    /**
     * Same pattern as exists, returning a single string value; nothing is cached, so each call
     * queries again.
     */
    public static final String findCode(Connection connection, String identifier) {
        String sql = decrypt(26733, -10582);
        return QueryExecutor.queryValue(decrypt(26729, -28905), connection, sql, ParamType.STRING, new StringParam(identifier));
    }

    /**
     * Returns true only when every part reports complete, so an empty part list gives true. With a
     * context key set, only the first part is checked.
     */
    public boolean isComplete() {
        String key = ConfigUtil.getContextKey();
        for (ExamPart p : this.parts) {
            if (!p.isComplete()) return false;
            if (key != null) break;
        }
        return true;
    }

    public ImmutableList<Question> getQuestions() {
        return this.questions;
    }

    /**
     * Looks up a bundle by name in the immutable bundle list and casts the result to
     * LocalizedTitle.
     */
    public LocalizedTitle findBundle(String bundle) {
        return (LocalizedTitle) LocalizedEntry.findByName(this.bundles, bundle);
    }

    @Override
    public ImmutableList<LocalizedTitle> getLanguageBundles() {
        return this.bundles;
    }

    /**
     * Iterables.find throws NoSuchElementException when no bundle passes the filter, for example
     * when the bundle list is empty.
     */
    @Override
    public LocalizedTitle getPrimaryBundle() {
        return (LocalizedTitle) Iterables.find(this.bundles, LocalizedEntry.anyFilter);
    }

    /**
     * Instances never change after construction, so this interface method always throws
     * AssertionError instead of storing the bundle.
     */
    @Override
    public void setLanguageBundle(String string, LocalizedTitle localizedTitle) {
        throw new AssertionError(decrypt(26721, 15722));
    }

    /**
     * Splits identifiers into chunks of at most 1000 and runs one query per chunk, with one
     * placeholder per entry; 2500 identifiers give queries with 1000, 1000 and 500 placeholders.
     * Rows are ordered within each chunk and chunk results are appended in turn, so the whole list
     * is not globally sorted. Identifiers with no row are simply absent, an empty input gives an
     * empty list, and with a context key set only the first chunk is queried.
     */
    public static List<ConfigUtil> loadAll(Connection connection, Iterable<String> identifiers) {
        List<ConfigUtil> answer = new ArrayList<>();
        String key = ConfigUtil.getContextKey();
        for (List<String> chunk : Iterables.partition(identifiers, 1000)) {
            answer.addAll(new SqlBuilder(tablePrefix).where(decrypt(26722, 27378) + SqlLists.placeholders(decrypt(26741, 32624), chunk.size()), ParamBuilder.ofStrings(chunk)).orderBy(decrypt(26726, 18307)).list(connection, new ConfigRowMapper(connection)));
            if (key != null) break;
        }
        return answer;
    }

    public final boolean isPublished() {
        return this.published;
    }

    public TimerMode getTimerMode() {
        return this.timerMode;
    }

    public final boolean isSecured() {
        return this.secured;
    }

    public final boolean isScored() {
        return this.scored;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public ReviewPolicy getReviewPolicy() {
        return this.reviewPolicy;
    }

    public SubmitPolicy getSubmitPolicy() {
        return this.submitPolicy;
    }

    public String getExternalId() {
        return this.externalId;
    }

    /**
     * Accepts raw lists and an ExtraOptions argument that goes nowhere, and passes every other
     * argument unchanged to the private constructor.
     */
    ConfigUtil(String identifier, boolean active, Category category, ExamType examType, int sequence, String legacyName, List parts, long timeLimit, boolean shuffleParts, boolean shuffleQuestions, boolean showAnswers, String legacyTitle, float maxScore, String instructions, float minScore, boolean gradable, Date startDate, Date endDate, DurationUnit timeUnit, boolean open, boolean debugEnabled, boolean requireLogin, boolean interactive, boolean rated, String headerText, String footerText, boolean locked, boolean published, String extraInfo, String[] questionIds, String[] answerIds, String name, GradingType gradingType, Integer maxAttempts, boolean allowSkip, String code, int durationMillis, int questionCount, String subject, Timestamp openTime, String createdBy, Timestamp closeTime, boolean finished, List questions, List bundles, TimerMode timerMode, boolean secured, boolean scored, boolean archived, boolean hidden, String externalId, ReviewPolicy reviewPolicy, SubmitPolicy submitPolicy, ExtraOptions extraOptions) {
        this(identifier, active, category, examType, sequence, legacyName, parts, timeLimit, shuffleParts, shuffleQuestions, showAnswers, legacyTitle, maxScore, instructions, minScore, gradable, startDate, endDate, timeUnit, open, debugEnabled, requireLogin, interactive, rated, headerText, footerText, locked, published, extraInfo, questionIds, answerIds, name, gradingType, maxAttempts, allowSkip, code, durationMillis, questionCount, subject, openTime, createdBy, closeTime, finished, questions, bundles, timerMode, secured, scored, archived, hidden, externalId, reviewPolicy, submitPolicy);
    }

    /**
     * Static and unsynchronized, so the value is shared by every instance and thread. It changes
     * paths in render, write, create, hasAnyScoring, isComplete and loadAll.
     */
    public static void setContextKey(String s) {
        contextKey = s;
    }

    public static String getContextKey() {
        return contextKey;
    }

    // Resolves an entry of the encoded string table, decoding and caching it on first use.
    private static String decrypt(int id, int key) {
        // The slot index is the id XORed with 0x687b, kept to 16 bits; for example, id 26740 gives
        // slot 15. The result must be below 33, or the array access throws.
        int index = (id ^ 0x687b) & 0xffff;
        // Each slot is computed at most once per successful call, and later calls return the
        // cached value directly.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the entry's first character selects a seed from a fixed 256-way
            // table, and 255 falls to the default case.
            switch (chars[0] & 0xff) {
                case 0: seed = 175; break;
                case 1: seed = 132; break;
                case 2: seed = 237; break;
                case 3: seed = 26; break;
                case 4: seed = 232; break;
                case 5: seed = 106; break;
                case 6: seed = 53; break;
                case 7: seed = 144; break;
                case 8: seed = 109; break;
                case 9: seed = 114; break;
                case 10: seed = 83; break;
                case 11: seed = 7; break;
                case 12: seed = 157; break;
                case 13: seed = 235; break;
                case 14: seed = 204; break;
                case 15: seed = 70; break;
                case 16: seed = 189; break;
                case 17: seed = 100; break;
                case 18: seed = 182; break;
                case 19: seed = 64; break;
                case 20: seed = 242; break;
                case 21: seed = 251; break;
                case 22: seed = 101; break;
                case 23: seed = 119; break;
                case 24: seed = 58; break;
                case 25: seed = 68; break;
                case 26: seed = 134; break;
                case 27: seed = 122; break;
                case 28: seed = 89; break;
                case 29: seed = 0; break;
                case 30: seed = 147; break;
                case 31: seed = 160; break;
                case 32: seed = 176; break;
                case 33: seed = 156; break;
                case 34: seed = 181; break;
                case 35: seed = 150; break;
                case 36: seed = 27; break;
                case 37: seed = 5; break;
                case 38: seed = 75; break;
                case 39: seed = 20; break;
                case 40: seed = 31; break;
                case 41: seed = 231; break;
                case 42: seed = 179; break;
                case 43: seed = 164; break;
                case 44: seed = 172; break;
                case 45: seed = 188; break;
                case 46: seed = 171; break;
                case 47: seed = 61; break;
                case 48: seed = 240; break;
                case 49: seed = 73; break;
                case 50: seed = 65; break;
                case 51: seed = 197; break;
                case 52: seed = 117; break;
                case 53: seed = 77; break;
                case 54: seed = 99; break;
                case 55: seed = 43; break;
                case 56: seed = 211; break;
                case 57: seed = 246; break;
                case 58: seed = 97; break;
                case 59: seed = 28; break;
                case 60: seed = 146; break;
                case 61: seed = 34; break;
                case 62: seed = 190; break;
                case 63: seed = 94; break;
                case 64: seed = 30; break;
                case 65: seed = 143; break;
                case 66: seed = 63; break;
                case 67: seed = 44; break;
                case 68: seed = 130; break;
                case 69: seed = 23; break;
                case 70: seed = 95; break;
                case 71: seed = 113; break;
                case 72: seed = 49; break;
                case 73: seed = 206; break;
                case 74: seed = 32; break;
                case 75: seed = 127; break;
                case 76: seed = 47; break;
                case 77: seed = 81; break;
                case 78: seed = 152; break;
                case 79: seed = 71; break;
                case 80: seed = 252; break;
                case 81: seed = 203; break;
                case 82: seed = 239; break;
                case 83: seed = 155; break;
                case 84: seed = 54; break;
                case 85: seed = 224; break;
                case 86: seed = 236; break;
                case 87: seed = 112; break;
                case 88: seed = 115; break;
                case 89: seed = 135; break;
                case 90: seed = 166; break;
                case 91: seed = 84; break;
                case 92: seed = 149; break;
                case 93: seed = 107; break;
                case 94: seed = 11; break;
                case 95: seed = 120; break;
                case 96: seed = 133; break;
                case 97: seed = 223; break;
                case 98: seed = 141; break;
                case 99: seed = 116; break;
                case 100: seed = 50; break;
                case 101: seed = 124; break;
                case 102: seed = 90; break;
                case 103: seed = 103; break;
                case 104: seed = 199; break;
                case 105: seed = 217; break;
                case 106: seed = 125; break;
                case 107: seed = 128; break;
                case 108: seed = 238; break;
                case 109: seed = 18; break;
                case 110: seed = 110; break;
                case 111: seed = 55; break;
                case 112: seed = 57; break;
                case 113: seed = 215; break;
                case 114: seed = 111; break;
                case 115: seed = 244; break;
                case 116: seed = 229; break;
                case 117: seed = 253; break;
                case 118: seed = 25; break;
                case 119: seed = 98; break;
                case 120: seed = 59; break;
                case 121: seed = 202; break;
                case 122: seed = 56; break;
                case 123: seed = 121; break;
                case 124: seed = 219; break;
                case 125: seed = 170; break;
                case 126: seed = 82; break;
                case 127: seed = 1; break;
                case 128: seed = 48; break;
                case 129: seed = 88; break;
                case 130: seed = 15; break;
                case 131: seed = 92; break;
                case 132: seed = 129; break;
                case 133: seed = 91; break;
                case 134: seed = 72; break;
                case 135: seed = 158; break;
                case 136: seed = 118; break;
                case 137: seed = 196; break;
                case 138: seed = 148; break;
                case 139: seed = 79; break;
                case 140: seed = 16; break;
                case 141: seed = 93; break;
                case 142: seed = 225; break;
                case 143: seed = 247; break;
                case 144: seed = 159; break;
                case 145: seed = 78; break;
                case 146: seed = 41; break;
                case 147: seed = 51; break;
                case 148: seed = 87; break;
                case 149: seed = 14; break;
                case 150: seed = 233; break;
                case 151: seed = 104; break;
                case 152: seed = 154; break;
                case 153: seed = 183; break;
                case 154: seed = 195; break;
                case 155: seed = 255; break;
                case 156: seed = 67; break;
                case 157: seed = 187; break;
                case 158: seed = 42; break;
                case 159: seed = 153; break;
                case 160: seed = 145; break;
                case 161: seed = 185; break;
                case 162: seed = 221; break;
                case 163: seed = 214; break;
                case 164: seed = 227; break;
                case 165: seed = 4; break;
                case 166: seed = 248; break;
                case 167: seed = 139; break;
                case 168: seed = 17; break;
                case 169: seed = 6; break;
                case 170: seed = 228; break;
                case 171: seed = 85; break;
                case 172: seed = 13; break;
                case 173: seed = 142; break;
                case 174: seed = 80; break;
                case 175: seed = 105; break;
                case 176: seed = 201; break;
                case 177: seed = 66; break;
                case 178: seed = 108; break;
                case 179: seed = 198; break;
                case 180: seed = 169; break;
                case 181: seed = 36; break;
                case 182: seed = 86; break;
                case 183: seed = 9; break;
                case 184: seed = 40; break;
                case 185: seed = 192; break;
                case 186: seed = 33; break;
                case 187: seed = 250; break;
                case 188: seed = 254; break;
                case 189: seed = 21; break;
                case 190: seed = 46; break;
                case 191: seed = 52; break;
                case 192: seed = 173; break;
                case 193: seed = 177; break;
                case 194: seed = 184; break;
                case 195: seed = 212; break;
                case 196: seed = 180; break;
                case 197: seed = 241; break;
                case 198: seed = 234; break;
                case 199: seed = 3; break;
                case 200: seed = 174; break;
                case 201: seed = 138; break;
                case 202: seed = 194; break;
                case 203: seed = 123; break;
                case 204: seed = 12; break;
                case 205: seed = 245; break;
                case 206: seed = 19; break;
                case 207: seed = 178; break;
                case 208: seed = 191; break;
                case 209: seed = 38; break;
                case 210: seed = 162; break;
                case 211: seed = 69; break;
                case 212: seed = 22; break;
                case 213: seed = 226; break;
                case 214: seed = 62; break;
                case 215: seed = 200; break;
                case 216: seed = 74; break;
                case 217: seed = 249; break;
                case 218: seed = 102; break;
                case 219: seed = 60; break;
                case 220: seed = 140; break;
                case 221: seed = 136; break;
                case 222: seed = 222; break;
                case 223: seed = 220; break;
                case 224: seed = 167; break;
                case 225: seed = 193; break;
                case 226: seed = 151; break;
                case 227: seed = 2; break;
                case 228: seed = 186; break;
                case 229: seed = 218; break;
                case 230: seed = 230; break;
                case 231: seed = 208; break;
                case 232: seed = 205; break;
                case 233: seed = 39; break;
                case 234: seed = 45; break;
                case 235: seed = 209; break;
                case 236: seed = 10; break;
                case 237: seed = 37; break;
                case 238: seed = 8; break;
                case 239: seed = 24; break;
                case 240: seed = 163; break;
                case 241: seed = 76; break;
                case 242: seed = 207; break;
                case 243: seed = 165; break;
                case 244: seed = 131; break;
                case 245: seed = 210; break;
                case 246: seed = 168; break;
                case 247: seed = 161; break;
                case 248: seed = 126; break;
                case 249: seed = 137; break;
                case 250: seed = 29; break;
                case 251: seed = 96; break;
                case 252: seed = 35; break;
                case 253: seed = 213; break;
                case 254: seed = 216; break;
                default: seed = 243; break;
            }
            // The low and high bytes of key each have the seed subtracted, wrapped into 0 to 255;
            // a key byte of 10 with seed 20 gives -10 + 256 = 246.
            int low = (key & 0xff) - seed;
            if (low < 0) {
                low += 256;
            }
            int high = ((key & 0xffff) >>> 8) - seed;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low value and odd positions the high value. After each
            // character, that value is rotated right by three bits within one byte and XORed with
            // the character just produced, so each output depends on the earlier outputs of the
            // same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            // The interned result is stored in the cache, so later calls return the identical
            // instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
