/*
 * Holds one exam's settings in immutable fields, reads exams from the database, inserts new exam
 * rows, and writes the exam page's header and scripts into a view buffer. Instances come from the
 * three constructors or from builder(); find, load and loadAll map query rows through
 * ExamRowMapper, while createExam picks defaults from the scoring mode and user settings and
 * passes them to saveRow. saveRow binds 46 statement parameters, then stores roles and versions,
 * and createExam grants permissions after that. The query text, link attributes, script fragments
 * and message keys the class uses come from lookupString, which unmasks an entry of STRING_TABLE
 * on first use and keeps it in STRING_CACHE. The static initializer must fill both arrays before
 * it assigns the public constants, because those assignments already call lookupString.
 */
package com.lorlator.appl.assessment;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.ap.assessment.ItemTimeLimit;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.ap.store.ExamRoleStore;
import com.lorlator.appl.ap.store.ExamVersionStore;
import com.lorlator.appl.quiz.ExamMode;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TestContent;
import com.lorlator.error.AppException;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.StatementParams;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.jdbc.query.StringListParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.settings.system.UserContext;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.tx.test.deliver.DeliveryExtras;
import com.lorlator.tx.test.deliver.DeliveryScripts;
import com.lorlator.util.Converter;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.PageWriter;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;

/**
 * Represents an exam.
 */
public class Exam implements LanguageBundleHolder<TestContent> {

    /**
     * Not final, but only the static initializer assigns it here. find uses it as the prefix of
     * its query text, and loadAll uses it as the SqlBuilder namespace.
     */
    static String queryNamespace;
    /**
     * Fixed at 85. The per-exam pass ratio is a separate value, which createExam parses from the
     * user's score settings.
     */
    public static final int PASS_PERCENT = 85;
    /**
     * These four constants and queryNamespace are filled at the end of the static initializer from
     * table entries, once STRING_TABLE and STRING_CACHE exist. hasName compares against
     * UNSET_NAME.
     */
    public static final String TITLE_PREFIX;
    public static final String DEFAULT_SUFFIX;
    public static final String SEPARATOR;
    public static final String UNSET_NAME;

    /**
     * The static initializer sets it to 0. setDepth can change it, and computeFlag reads it.
     */
    private static int depth;
    /**
     * Holds 50 masked entries, filled once by the static initializer. lookupString maps each id it
     * receives to an index into this array.
     */
    private static final String[] STRING_TABLE;
    /**
     * Runs parallel to STRING_TABLE. An entry is null until lookupString unmasks the matching
     * table entry, and then holds the interned result.
     */
    private static final String[] STRING_CACHE;

    private final String name;

    private final String version;
    private final boolean active;
    private final ExamType type;
    private final boolean locked;
    private final String intro;
    private final String outro;
    private final boolean required;
    private final boolean anonymous;
    /**
     * Stored as given, without a copy. getQuestions returns a fresh array, while getQuestionList
     * returns this list itself.
     */
    private final List<com.lorlator.appl.quiz.Question> questions;
    /**
     * saveRow writes its code field into the sixth statement parameter, so a null rule fails the
     * insert with a NullPointerException.
     */
    public final ReviewPolicy gradingRule;
    private final int timeLimit;
    @Deprecated
    public final String code;
    /**
     * The value -1L means no deadline. hasDeadline tests for it, and saveRow writes SQL NULL
     * instead of the number.
     */
    public final long deadline;
    private final boolean published;
    private final boolean retakeAllowed;
    private final boolean timed;
    private final boolean hidden;
    @Deprecated
    public final String legacyLabel;
    /**
     * Any value above zero makes isScored return true, even when no question is weighted.
     */
    private final float passRatio;
    private final String welcomeText;
    private final float cutoff;
    private final boolean secure;
    private final Date startDate;
    private final Date endDate;
    /**
     * saveRow stores it as two columns: the calendar field of its unit and its amount.
     */
    private final Converter period;
    private final boolean sequential;
    private final boolean draft;
    /**
     * isReviewable returns this flag.
     */
    private final boolean showScore;
    /**
     * isScoreVisible returns this flag. When it is set, render adds the DeliveryExtras output.
     */
    private final boolean showAnswers;
    private final String category;
    /**
     * getTags returns this array itself, so a caller that changes the array also changes what this
     * exam reports.
     */
    private final String[] tags;
    private final String[] groups;
    private final ScoreUnit gradingMode;
    private final Integer weight;
    private final boolean graded;
    private final String description;
    /**
     * A positive value means the exam has a time limit (hasTimeLimit). getTimeLimitSeconds derives
     * whole seconds from it.
     */
    public final int timeLimitMs;
    private final int maxAttempts;
    private final String createdBy;
    private final Timestamp createdAt;
    private final String updatedBy;
    private final Timestamp updatedAt;
    /**
     * These are assessment sections, a different Question type from the quiz questions in the
     * questions field.
     */
    private final ImmutableList<Question> sections;
    private final ImmutableList<TestContent> bundles;
    /**
     * getPolicy returns this value. createExam always saves ExamMode.EXAM_TIME for it.
     */
    private final ExamMode layout;
    private final boolean autoSubmit;
    private final boolean preview;
    private final boolean retakeRule;
    private final boolean printable;
    private final String note;
    private final ItemType accessRule;
    private final AssessmentPolicy scoreRule;
    private final String ownerKey;
    private final String secondaryLabel;
    private final String tertiaryLabel;
    private final String footer;

    // Builds the masked string table from length-prefixed chunks stored in two parts.
    static {
        // Holds 50 slots, so the two parts together may yield at most 50 chunks before the table
        // overflows.
        String[] decoded = new String[50];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setDepth(0);
        // Sets the length of the first chunk only. After each chunk, the char that follows it in
        // data gives the next chunk's length.
        char chunkLength = '\u0011';
        // Starts at -1 because the loop increments it first, so the first chunk begins at 0. Later
        // the increment skips the length char.
        int offset = -1;
        int chunkKey = 50;
        boolean lastPart = false;
        while (true) {
            offset++;
            // Trace with length 17: the chunk spans offsets 0 to 16, offset then becomes 17, where
            // the next length char sits, and the next pass starts at 18.
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the position inside the chunk modulo 7, so positions 0, 7
                // and 14 share a mask.
                switch (index % 7) {
                case 0:
                    mask = 136;
                    break;
                case 1:
                    mask = 220;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 115;
                    break;
                }
                // Each char is XORed with the part's key combined with the cyclic mask. The first
                // part uses key 50 and the second uses key 176.
                chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal table strings share one instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // If a length char still follows inside the current part, the loop reads the next
            // chunk from the same data.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // The loop stops only after the second part is used up. When the first part ends, the
            // code below switches to the second part.
            if (lastPart) {
                break;
            }
            // Resets the state for the second part: new data, first chunk length 8, offset back to
            // -1 and key 176.
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            offset = -1;
            chunkKey = 176;
            lastPart = true;
        }
        // Both arrays must be assigned before the lookups below, since lookupString reads
        // STRING_TABLE and STRING_CACHE and would fail on null arrays.
        STRING_TABLE = decoded;
        STRING_CACHE = new String[50];
        UNSET_NAME = lookupString(13887, 26722);
        TITLE_PREFIX = lookupString(13841, 21604);
        SEPARATOR = lookupString(13843, 32536);
        DEFAULT_SUFFIX = lookupString(13852, -648);
        queryNamespace = lookupString(13837, -27190);
    }

    /**
     * Reached only through the package-private marker constructor. Unlike the public constructor,
     * it copies sections and bundles into ImmutableLists, passes both dates through EKPDate.clone,
     * and trims name.
     */
    private Exam(String version,
                 boolean active,
                 ReviewPolicy gradingRule,
                 ExamType type,
                 int timeLimit,
                 String code,
                 List<com.lorlator.appl.quiz.Question> questions,
                 long deadline,
                 boolean retakeAllowed,
                 boolean timed,
                 boolean hidden,
                 String legacyLabel,
                 float passRatio,
                 String welcomeText,
                 float cutoff,
                 boolean secure,
                 Date startDate,
                 Date endDate,
                 Converter period,
                 boolean sequential,
                 boolean draft,
                 boolean showScore,
                 boolean showAnswers,
                 boolean locked,
                 String intro,
                 String outro,
                 boolean required,
                 boolean anonymous,
                 String category,
                 String[] tags,
                 String[] groups,
                 String name,
                 ScoreUnit gradingMode,
                 Integer weight,
                 boolean graded,
                 String description,
                 int timeLimitMs,
                 int maxAttempts,
                 String createdBy,
                 Timestamp createdAt,
                 String updatedBy,
                 Timestamp updatedAt,
                 boolean published,
                 List<Question> sections,
                 List<TestContent> bundles,
                 ExamMode layout,
                 boolean autoSubmit,
                 boolean preview,
                 boolean retakeRule,
                 boolean printable,
                 String note,
                 ItemType accessRule,
                 AssessmentPolicy scoreRule,
                 String ownerKey,
                 String secondaryLabel,
                 String tertiaryLabel,
                 String footer
    ) {
        this.version = version;
        this.active = active;
        this.gradingRule = gradingRule;
        this.type = type;
        this.timeLimit = timeLimit;
        this.code = code;
        this.questions = questions;
        this.deadline = deadline;
        this.retakeAllowed = retakeAllowed;
        this.timed = timed;
        this.legacyLabel = legacyLabel;
        this.passRatio = passRatio;
        this.welcomeText = welcomeText;
        this.cutoff = cutoff;
        this.secure = secure;
        // Guava's ImmutableList.copyOf throws on a null list or a null element, so sections and
        // bundles must be non-null and hold no nulls.
        this.sections = ImmutableList.copyOf(sections);
        // The getters also pass these dates through EKPDate.clone. The public constructor stores
        // the Date objects as given.
        this.startDate = EKPDate.clone(startDate);
        this.endDate = EKPDate.clone(endDate);
        this.period = period;
        this.sequential = sequential;
        this.draft = draft;
        this.showScore = showScore;
        this.showAnswers = showAnswers;
        this.locked = locked;
        this.intro = intro;
        this.outro = outro;
        this.required = required;
        this.anonymous = anonymous;
        this.category = category;
        this.tags = tags;
        this.groups = groups;
        // A null name is replaced by a table entry, so getDisplayName never sees null from this
        // path.
        this.name = name != null ? name.trim() : lookupString(13877, -5892);

        this.gradingMode = gradingMode;
        this.weight = weight;
        this.graded = graded;
        this.description = description;

        this.timeLimitMs = timeLimitMs;
        this.maxAttempts = maxAttempts;
        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;

        this.published = published;
        this.hidden = hidden;
        this.bundles = ImmutableList.copyOf(bundles);
        this.layout = layout;
        this.autoSubmit = autoSubmit;
        this.preview = preview;
        this.retakeRule = retakeRule;
        this.printable = printable;
        this.note = note;
        this.accessRule = accessRule;
        this.scoreRule = scoreRule;
        this.ownerKey = ownerKey;
        this.secondaryLabel = secondaryLabel;
        this.tertiaryLabel = tertiaryLabel;
        this.footer = footer;
    }

    @Deprecated
    public String getCode() {
        return code;
    }

    public boolean isActive() {
        return active;
    }

    public final String getDescription() {
        return description;
    }

    public final int getTimeLimit() {
        return timeLimit;
    }

    /**
     * Wraps find and throws a plain AppException when no exam is found, both for a null or empty
     * code and for a code with no matching row.
     */
    public static Exam load(final Connection conn, final String code) throws AppException {
        final Optional<Exam> exam = find(conn, code);
        if (exam.isPresent()) {
            return exam.get();
        } else {
            throw new AppException();
        }
    }

    /**
     * Returns absent for a null or empty code without touching the connection.
     */
    private static Optional<Exam> find(final Connection conn, final String code) {
        if (Strings.isNullOrEmpty(code)) {
            return Optional.absent();
        }
        // Binds code as the only query parameter and maps just the first row through an
        // ExamRowMapper built on the same connection.
        return new Query2(lookupString(13849, -25808), queryNamespace + lookupString(13846, 17271),
                QueryParam.of(code)).findFirst(conn, new ExamRowMapper(conn));
    }

    public String getOwnerKey() {
        return ownerKey;
    }


    public String getSecondaryLabel() {
        return secondaryLabel;
    }


    public String getTertiaryLabel() {
        return tertiaryLabel;
    }


    public String getFooter() {
        return footer;
    }

    public final int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * Delegates to the exam type, so type must be non-null.
     */
    public final boolean isOpen() {
        return type.isStandalone();
    }

    /**
     * Compares against -1L, the same sentinel that saveRow turns into SQL NULL.
     */
    public boolean hasDeadline() {
        return deadline != -1L;
    }

    /**
     * Returns the raw deadline, including -1L when the exam has none.
     */
    public final long getTimeout() {
        return deadline;
    }

    public boolean isPublished() {

        return published;
    }

    public final boolean isRetakeAllowed() {
        return retakeAllowed;
    }

    public final boolean isTimed() {
        return timed;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Copies the list into a new array on each call, so changing the array leaves the exam
     * unchanged.
     */
    public com.lorlator.appl.quiz.Question[] getQuestions() {
        return questions.toArray(new com.lorlator.appl.quiz.Question[questions.size()]);
    }

    public float getPassRatio() {
        return passRatio;
    }

    public final String getWelcomeText() {
        return welcomeText;
    }

    public float getCutoff() {
        return cutoff;
    }

    public final boolean isSecure() {
        return secure;
    }

    public final boolean isGraded() {
        return graded;
    }

    public final String[] getTags() {
        return tags;
    }

    public final String[] getGroups() {
        return groups;
    }

    public ScoreUnit getGradingMode() {
        return gradingMode;
    }

    public final Integer getWeight() {
        return weight;
    }


    /**
     * Renders with no extra scripts, title or subtitle.
     */
    public final void render(ViewContext pageContext) {
        render(pageContext, null, null);
    }

    /**
     * Renders with no subtitle.
     */
    public final void render(ViewContext pageContext, String scripts, String title) {
        render(pageContext, scripts, title, null);
    }

    /**
     * Renders the exam to the page context buffer.
     */
    public final void render(ViewContext pageContext, String scripts, String title, final String subtitle) {
        // Everything below appends to this one buffer in order: header, page frame, library
        // scripts and finally the caller's scripts.
        StringBuilder buffer = pageContext.getPageBuffer();
        ContextManager context = ContextManager.getInstance();
        // Adds a prefix to the title only when debug is enabled in the system settings.
        String prefix = context.getSystem().getSettings().isDebugEnabled() ? lookupString(13879, 27372) : "";
        // Example: with title "T", subtitle null and debug off, the title becomes a table entry
        // followed by "T". A null title drops the prefix as well, and a null subtitle adds
        // nothing.
        String pageTitle = (title == null ? "" : prefix + lookupString(13825, 30752) + title + "")
                + (subtitle == null ? "" : lookupString(13839, -17915) + subtitle + "");
        Info info = context.getInfo();

        ElementContainer container = new ElementContainer();
        // Holds the head element from buildHead, which writeHeader receives as its single extra
        // container.
        container.addElement(buildHead(pageContext, this));

        pageContext.getLayout().
                writeHeader(context, buffer, null, welcomeText + lookupString(13844, 9440), lookupString(13824, -3191), null, Collections.emptyList(), Collections.singletonList(container), pageContext);

        // A plain-layout session gets one stylesheet link and only the droppable jQuery scripts.
        // The full layout also gets the message bar, accessibility scripts and delivery scripts.
        if (pageContext.getUserSession().isPlainLayout()) {
            List<Link> stylesheets = new ArrayList<>();
            Link link = new Link();
            link.setRel(lookupString(13836, -24246));
            link.setType(lookupString(13865, 6069));
            // The stylesheet address is the resource URL with a fixed table entry appended.
            link.setHref(info.getResourceUrl() + lookupString(13878, -5377));
            stylesheets.add(link);

            PageWriter.writePage(buffer, null, null, lookupString(13838, 17853), pageTitle, context, pageContext, stylesheets);
            buffer.append(JQuery.newInstanceWithCore().droppable().getScripts(pageContext));
        } else {
            // The full layout passes the same table entry and welcome-text pair that writeHeader
            // received, but no stylesheets.
            PageWriter.writePage(buffer, null, lookupString(13824, -3191), welcomeText + lookupString(13844, 9440), pageTitle, context, pageContext, Collections.emptyList());

            HtmlBuffer.appendScript(buffer, lookupString(13845, -14389), pageContext.getBundle(), pageContext.getInfo());

            buffer.append(JQuery.newInstanceWithCore().droppable().messageBar(pageContext).accessibility()
                    .getScripts(pageContext));
            buffer.append(DeliveryScripts.create(pageContext.getBaseUrl()));

            // Adds the DeliveryExtras output only when isScoreVisible (the showAnswers flag) is
            // true.
            if (isScoreVisible()) {
                buffer.append(DeliveryExtras.create());
            }
        }
        // Runs for both layouts, so the caller's scripts always come last in the buffer.
        buffer.append(new Script(scripts));
    }

    /**
     * Goes through EKPDate.clone on each read, like getEndDate.
     */
    public Date getStartDate() {
        return EKPDate.clone(startDate);
    }

    public Date getEndDate() {
        return EKPDate.clone(endDate);
    }


    /**
     * Inserts one exam row by binding 46 positional parameters to a statement taken from the
     * table, then writes roles and versions. typeId and the tags and groups arrays are not bound
     * to the insert; they only reach ExamRoleStore and ExamVersionStore. gradingRule, type,
     * period, gradingMode, layout and signature are dereferenced, so all must be non-null.
     */
    private static final void saveRow(final Connection conn, final String examCode, final int typeId, final String createdBy, final boolean active, final int timeLimit, final ReviewPolicy gradingRule, final boolean standardExam, final float passRatio, final String secondaryLabel, final String tertiaryLabel, final String footer, final ExamType type, final long deadline, final boolean retakeAllowed, final boolean timed, final Date startDate, final Date endDate, final Converter period, final boolean sequential, final boolean draft, final boolean showScore, final boolean locked, final boolean showAnswers, final String[] tags, final String[] groups, final boolean required, final boolean anonymous, final ScoreUnit gradingMode, final Integer weight, final String description, final boolean graded, final int timeLimitMs, final int maxAttempts, final SignatureContext signature, final boolean autoSubmit,
                              final ExamMode layout, final boolean preview, final boolean retakeRule, final boolean printable, final boolean showInPortal, final String note)

    {
        try {
            final String sql = lookupString(13827, 22069);
            // The statement is closed in the finally block, so a failed bind or update does not
            // leave it open.
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setString(1, examCode);
                ps.setString(2, createdBy);
                // The third column always receives 0, whatever the caller passes.
                ps.setInt(3, 0);
                StatementParams.setBoolean(ps, 4, active);
                ps.setInt(5, timeLimit);
                ps.setString(6, gradingRule.code);
                StatementParams.setBoolean(ps, 7, standardExam);
                ps.setTimestamp(8, Clock.now());
                ps.setFloat(9, passRatio);
                ps.setString(10, secondaryLabel);
                ps.setString(11, tertiaryLabel);
                ps.setString(12, footer);
                ps.setInt(13, type.id);
                // Turns the -1L sentinel into a BIGINT NULL. Any other value is stored as is.
                if (deadline == -1L) {
                    ps.setNull(14, Types.BIGINT);
                } else {
                    ps.setLong(14, deadline);
                }
                StatementParams.setBoolean(ps, 15, retakeAllowed);
                StatementParams.setBoolean(ps, 16, timed);
                StatementParams.setDate(ps, 17, startDate);
                StatementParams.setDate(ps, 18, endDate);
                // Stores the period as two integers, the calendar field of its unit and its
                // amount, which must match how readers rebuild the period.
                ps.setInt(19, period.getUnit().calendarField);
                ps.setInt(20, period.getAmount());
                // From here on most flags are written as BooleanText flag strings, while earlier
                // columns use StatementParams.setBoolean. Each column keeps the encoding it
                // already has.
                ps.setString(21, BooleanText.toFlag(sequential));
                ps.setString(22, BooleanText.toFlag(draft));
                ps.setString(23, BooleanText.toFlag(showScore));
                ps.setString(24, BooleanText.toFlag(showAnswers));
                // Always writes the same table entry that the private constructor uses when name
                // is null, so new rows get the unset-name value.
                ps.setString(25, lookupString(13877, -5892));
                ps.setString(26, BooleanText.toFlag(required));
                ps.setString(27, gradingMode.getCode());

                // A null weight becomes a NUMERIC NULL. Otherwise the Integer is unboxed.
                if (weight == null) {
                    ps.setNull(28, Types.NUMERIC);
                } else {
                    ps.setInt(28, weight);
                }
                ps.setString(29, description);
                StatementParams.setBoolean(ps, 30, graded);
                ps.setInt(31, timeLimitMs);
                ps.setInt(32, maxAttempts);
                // createdBy is bound a second time here, after its first use in column 2.
                ps.setString(33, createdBy);
                // Columns 34 to 37 come from the signature context: last updater id, update date,
                // meaning and legal name.
                ps.setString(34, signature.getLastUpdatedByUid());
                ps.setTimestamp(35, signature.getLastUpdatedDate());
                ps.setString(36, signature.getUpdateMeaning());
                ps.setString(37, signature.getUpdaterLegalName());
                ps.setString(38, BooleanText.toFlag(autoSubmit));
                ps.setString(39, BooleanText.toFlag(locked));
                ps.setString(40, BooleanText.toFlag(anonymous));
                ps.setString(41, layout.getCode());
                ps.setString(42, BooleanText.toFlag(preview));
                ps.setString(43, BooleanText.toFlag(retakeRule));
                ps.setString(44, BooleanText.toFlag(printable));
                ps.setString(45, BooleanText.toFlag(showInPortal));
                ps.setString(46, note);

                ps.executeUpdate();
            } finally {
                ps.close();
            }
            // Runs only after executeUpdate returns, so roles and versions are not written when
            // the insert fails. All three writes share the caller's connection.
            ExamRoleStore.save(conn, examCode, tags, groups);
            ExamVersionStore.save(conn, examCode, typeId);
        } catch (final SQLException e) {
            // Wraps SQLException from prepare, bind, execute or the two stores in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }


    /**
     * qnIndex is 1-based: 0 or a value above the question count throws
     * ArrayIndexOutOfBoundsException. Example: for qnIndex 2, the localized template is formatted
     * with 2, a table entry is appended, and then the label of the second question.
     */
    public final String formatQuestionTitle(final int qnIndex, final Locale locale) {
        final String template = LocaleMessages.getString(lookupString(13882, 21182), locale);
        return MessageFormat.format(template, new Object[] {qnIndex}) + lookupString(13834, 25126) + getQuestions()[qnIndex - 1].getLabel();
    }

    public final Converter getPeriod() {
        return this.period;
    }

    /**
     * Returns true at the first weighted question. With none, including an empty list, the result
     * depends only on passRatio being above zero.
     */
    public boolean isScored() {

        for (final com.lorlator.appl.quiz.Question question : questions) {
            if (question.isWeighted()) {

                return true;
            }
        }

        return passRatio > 0.0F;
    }

    public boolean isSequenced() {
        return sequential;
    }

    /**
     * Returns showScore. The similarly named isScoreVisible returns showAnswers instead.
     */
    public final boolean isReviewable() {
        return showScore;
    }

    public final boolean isScoreVisible() {
        return showAnswers;
    }

    public final boolean isDraft() {
        // Logs at debug level on each call, including the calls that isExpired makes.
        LoggerFactory.getLogger().debug(lookupString(13876, -22917));
        return draft;
    }

    /**
     * Returns one of two table entries, chosen by isExpired for the given attempt.
     */
    public final String getStatusLabel(final AssessmentAttempt accessibleItems) {
        if (this.isExpired(accessibleItems)) {
            return lookupString(13826, -8842);
        } else {
            return lookupString(13885, -25622);
        }
    }

    /**
     * Checks run in order: a deadline or draft state wins first. Next, the attempt's current
     * question can settle the result. Otherwise the exam's own millisecond limit decides. The
     * attempt must be non-null.
     */
    private final boolean isExpired(final AssessmentAttempt accessibleItems) {
        if (hasDeadline() || isDraft()) {
            return true;
        }

        final com.lorlator.appl.quiz.Question qn = accessibleItems.getQuestion();
        if (qn != null) {
            // NOT_APPLY skips the question rule entirely. NO_TIME_LIMIT forces false even when the
            // exam itself has a limit.
            if (qn.getTimeLimit() != ItemTimeLimit.NOT_APPLY) {
                if (qn.getTimeLimit() == ItemTimeLimit.NO_TIME_LIMIT) {
                    return false;
                } else if (qn.hasTimeLimit()) {
                    return true;
                }
            }
        }

        // Example: no deadline, not a draft, question NOT_APPLY and timeLimitMs 60000 give true;
        // with timeLimitMs 0 they give false.
        return hasTimeLimit();
    }

    public final boolean isLockedForEdit() {
        return locked;
    }

    /**
     * Sums the section weights of the owner through SectionDao and stores that total through
     * ReviewContext with the given signature. Both calls use the caller's connection.
     */
    public static final void updateSequence(final Connection conn, final String ownerKey, final SignatureContext signature) {
        final float sequence = SectionDao.totalWeight(conn, ownerKey);
        new ReviewContext(conn).updateWeight(sequence, ownerKey, signature);
    }

    /**
     * Same as the longer overload, with autoSubmit false.
     */
    public static final void createExam(final Connection conn, final String examCode, final String createdBy, final String label, final ExamType type, final int typeId, final boolean percentageScoring, final UserContext user, final SignatureContext signature) {
        createExam(conn, examCode, createdBy, label, type, typeId, percentageScoring, user, false, signature);
    }

    public static final void createExam(final Connection conn, final String examCode, final String createdBy, final String label, final ExamType type, final int typeId, final boolean percentageScoring, final UserContext user, final boolean autoSubmit, final SignatureContext signature) {
        // Percentage scoring later forces this back to false, even for the standard exam type.
        boolean standardExam = ExamType.STANDARD_EXAM == type;
        // With no user, the default is 3 attempts. Otherwise the user's assessment settings supply
        // it.
        final int maxAttempts = (user != null) ? user.getAssessmentSettings().getDefaultMaxAttempts() : 3;
        ScoreUnit gradingMode;
        int timeLimit;
        boolean showAnswers;
        boolean retakeAllowed;
        ReviewPolicy gradingRule;
        boolean draft = false;
        boolean graded;
        // Percentage mode: percentage units, timeLimit 1, answers shown, retakes allowed, review
        // never, draft true and ungraded.
        if (percentageScoring) {
            gradingMode = ScoreUnit.PERCENTAGE;
            timeLimit = 1;
            showAnswers = true;
            retakeAllowed = true;
            standardExam = false;
            gradingRule = ReviewPolicy.NEVER;
            draft = true;
            graded = false;
        } else {
            // Points mode: point units, timeLimit 9999, answers hidden, no retakes, graded, and
            // draft stays false.
            gradingMode = ScoreUnit.POINTS;
            timeLimit = 9999;
            showAnswers = false;
            retakeAllowed = false;
            // The review policy follows the exam type: ALWAYS when the type is always reviewable,
            // otherwise NEVER.
            gradingRule = type.isAlwaysReviewable() ? ReviewPolicy.ALWAYS : ReviewPolicy.NEVER;
            graded = true;
        }
        float passRatio;
        if (user != null) {
            try {
                // Any exception while reading or parsing the pass score, such as an unparsable or
                // null value, falls back to the fallback pass score. A failure there is not
                // caught.
                passRatio = Float.parseFloat(user.getScoreSettings().getPassScore());
            } catch (Exception e) {
                passRatio = Float.parseFloat(user.getScoreSettings().getFallbackPassScore());
            }
        } else {
            // With no user, passRatio is 0, so isScored then depends on weighted questions alone.
            passRatio = 0.0F;
        }

        // Fixed defaults for a new exam: active, no deadline, untimed, no dates, default period,
        // sequential, unlocked, required, not anonymous, no weight, no tags or groups, timeLimitMs
        // 0 and exam-time layout. The label goes into secondaryLabel.
        saveRow(conn, examCode, typeId, createdBy, true, timeLimit, gradingRule, standardExam, passRatio, label, "", lookupString(13824, -3191), type, -1L, retakeAllowed, false, null, null, Converter.DEFAULT, true, draft, false, false, showAnswers, null, null, true, false, gradingMode, null, "", graded, 0, maxAttempts, signature, autoSubmit, ExamMode.EXAM_TIME, false, false, false, false, "");

        // Grants run only after saveRow returns, giving the creator both the TEST and TEST_REVIEW
        // permissions on the new code.
        PermissionManager.grant(conn, examCode, ObjectType.TEST, createdBy);
        PermissionManager.grant(conn, examCode, ObjectType.TEST_REVIEW, createdBy);

    }

    public final String getIntroText() {
        return intro;
    }

    public final String getOutroText() {
        return outro;
    }

    public final boolean isMandatory() {
        return required;
    }

    public final String getCategory() {
        return this.category;
    }

    /**
     * Trims again because the public constructor stores name untrimmed. A null name yields the
     * same table entry that the private constructor substitutes.
     */
    public final String getDisplayName() {
        return name != null ? name.trim() : lookupString(13877, -5892);
    }

    /**
     * Zero and negative values both mean no limit.
     */
    public final boolean hasTimeLimit() {
        return timeLimitMs > 0;
    }

    public final int getTimeLimitMs() {
        return timeLimitMs;
    }

    /**
     * Integer division truncates: 1999 ms gives 1 second, and any non-positive value gives 0.
     */
    public final int getTimeLimitSeconds() {
        return (timeLimitMs > 0) ? (timeLimitMs / 1000) : 0;
    }

    /**
     * True unless the trimmed display name equals UNSET_NAME.
     */
    public final boolean hasName() {
        return !UNSET_NAME.equals(getDisplayName());
    }


    public String getCreatedBy() {
        return createdBy;
    }


    public Timestamp getCreatedAt() {
        return createdAt;
    }


    public String getUpdatedBy() {
        return updatedBy;
    }


    public Timestamp getUpdatedAt() {
        return updatedAt;
    }


    public String getVersion() {
        return version;
    }

    /**
     * Runs a table query with the code as its only string parameter through
     * QueryRunner.queryBoolean with ConnectionSource.EXISTS, and unboxes the result.
     */
    public static final boolean hasSubmissions(final Connection conn, final String assessmentCode) {
        final String query = lookupString(13855, -27068);
        return QueryRunner.queryBoolean(lookupString(13872, 19968), conn, query,
                ConnectionSource.EXISTS, new StringParameter(assessmentCode)).booleanValue();
    }

    public ExamType getType() {
        return this.type;
    }

    /**
     * Returns the single string column that QueryRunner.queryForString yields for the test code.
     */
    public static final String lookupStatus(final Connection conn, final String testCode) {
        final String query = lookupString(13840, -24837);
        return QueryRunner.queryForString(lookupString(13847, 22285), conn, query,
                ParamType.STRING, new StringParameter(testCode));
    }

    /**
     * Stops at the first incomplete question. An empty list counts as valid.
     */
    public boolean allQuestionsValid() {
        boolean valid = true;
        for (final com.lorlator.appl.quiz.Question qn : questions) {
            if (!qn.isComplete()) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    public ImmutableList<Question> getSections() {
        return sections;
    }

    /**
     * Picks the bundle whose description matches localeCode through
     * LocalizedItem.findByDescription.
     */
    public TestContent getBundle(String localeCode) {
        return LocalizedItem.findByDescription(bundles, localeCode);
    }

    @Override
    public ImmutableList<TestContent> getLanguageBundles() {
        return bundles;
    }

    /**
     * Guava's Iterables.find throws NoSuchElementException when no bundle is marked primary.
     */
    @Override
    public TestContent getPrimaryBundle() {
        return Iterables.find(bundles, LocalizedItem.IS_PRIMARY);
    }

    /**
     * Always throws, because the bundles are held in an ImmutableList and this class offers no way
     * to replace one.
     */
    @Override
    public void setLanguageBundle(String languageCode, TestContent newBundle) {
        throw new AssertionError(lookupString(13875, -28660));
    }

    /**
     * Loads exams in batches of 1000 codes, one query per batch, and concatenates the results in
     * batch order. Example: 2500 codes give three queries of 1000, 1000 and 500. An empty iterable
     * runs no query and returns an empty list.
     */
    public static List<Exam> loadAll(Connection connection, Iterable<String> codes) {
        List<Exam> examList = new ArrayList<>();
        for (List<String> codeBatch : Iterables.partition(codes, 1000)) {
            examList.addAll(
                    new SqlBuilder(queryNamespace)
                            .sql(lookupString(13829, -32613) +
                                            Placeholders.build(lookupString(13883, 20670),
                                                    codeBatch.size()),
                                    StringListParam.of(codeBatch)).append(lookupString(13873, -21380))
                            .list(connection, new ExamRowMapper(connection)));
        }

        return examList;
    }

    public final boolean isAnonymous() {
        return anonymous;
    }

    public ExamMode getPolicy() {
        return layout;
    }

    public final boolean isAutoSubmit() {
        return autoSubmit;
    }

    public final boolean isPreview() {
        return preview;
    }

    public boolean isRetakeAllowedByRule() {

        return retakeRule;
    }

    public boolean isPrintable() {
        return printable;
    }

    public ItemType getAccessRule() {
        return accessRule;
    }

    public AssessmentPolicy getScoreRule() {
        return scoreRule;
    }

    public String getNote() {
        return note;
    }

    /**
     * Builds a head element with one inline script. When the user context has EKS enabled, it also
     * adds an external script and a block that carries a Base64 form of the default key. exam is
     * the instance being rendered, passed in from render.
     */
    private Element buildHead(final ViewContext pageContext, final Exam exam) {
        final boolean isEKSEnabled = UserContext.getInstance().isEksEnabled();
        final StringBuilder builder = new StringBuilder();
        // Starts as a table entry and is replaced by the encoded key bytes. If the algorithm is
        // unavailable, the error is logged and the entry stays.
        String encodedKey = lookupString(13833, -5918);

        try {
            // Encodes the default key's bytes as Base64 and reads them back as a UTF-8 string. The
            // key is computed whether or not EKS is enabled, but it goes into the script only when
            // it is.
            encodedKey = new String(Base64.getEncoder().encode(CustomPasswordAlgorithm.defaultKey().getEncoded()),
                    StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            LoggerFactory.getLogger()
                    .error(lookupString(13854, 23103) + e.getMessage());
        }

        Head head = new Head();
        // The external script path is the document root with a table entry appended. The seven
        // fragments below go into the inline script only in this case.
        if (isEKSEnabled) {
            head.addElement(HtmlBuffer.script(pageContext.getDocumentRoot() +
                    lookupString(13880, 6180)));
            builder.append(lookupString(13886, 6215))
                    .append(lookupString(13864, 26267))
                    .append(lookupString(13828, 18217))
                    .append(lookupString(13830, 24794) + encodedKey + lookupString(13884, -5738))
                    .append(lookupString(13851, -1981))
                    .append(lookupString(13842, 19840))
                    .append(lookupString(13853, -5698));
        }

        // Blank means null, empty or whitespace only, as StringUtils.isNotBlank defines it.
        final boolean IS_STR1_NOT_EMPTY = StringUtils.isNotBlank(exam.getIntroText());
        final boolean IS_STR2_NOT_EMPTY = StringUtils.isNotBlank(exam.getOutroText());


        builder.append(lookupString(13848, 25585));

        // The intro and outro fragments are added only under EKS, and each only when its text is
        // not blank.
        if (isEKSEnabled && (IS_STR1_NOT_EMPTY || IS_STR2_NOT_EMPTY)) {
            if (IS_STR1_NOT_EMPTY) {
                builder.append(lookupString(13874, 26500));
            }
            if (IS_STR2_NOT_EMPTY) {
                builder.append(lookupString(13881, 16484));
            }
        }

        // These three closing fragments are appended in every case, so the inline script is never
        // empty.
        builder.append(lookupString(13832, 7518));
        builder.append(lookupString(13850, -25853));
        builder.append(lookupString(13831, 26338));
        head.addElement(new Script(builder.toString()));
        return head;
    }

    /**
     * Returns a new ExamBuilder on each call.
     */
    public static ExamBuilder builder() {
        return new ExamBuilder();
    }

    /**
     * Public constructor that stores every argument as given. Unlike the private one, it neither
     * copies sections and bundles nor passes dates through EKPDate.clone nor trims name.
     */
    public Exam(String name, List<com.lorlator.appl.quiz.Question> questions, boolean sequential, boolean showScore,
                boolean showAnswers, ExamType type, boolean locked, String intro, String outro,
                boolean required, boolean anonymous, boolean active, ReviewPolicy gradingRule, int timeLimit,
                String code, long deadline, boolean published, boolean retakeAllowed, boolean timed,
                boolean hidden, String legacyLabel, float passRatio, String welcomeText, float cutoff,
                boolean secure, Date startDate, Date endDate, Converter period, boolean draft,
                String category, String[] tags, String[] groups, ScoreUnit gradingMode, Integer weight,
                boolean graded, String description, int timeLimitMs, int maxAttempts, String createdBy,
                Timestamp createdAt, String updatedBy, Timestamp updatedAt, String version,
                ImmutableList<Question> sections, ImmutableList<TestContent> bundles, ExamMode layout,
                boolean autoSubmit, boolean preview, boolean retakeRule, boolean printable, String note,
                ItemType accessRule, AssessmentPolicy scoreRule, String ownerKey, String secondaryLabel,
                String tertiaryLabel, String footer) {
        this.name = name;
        this.questions = questions;
        this.sequential = sequential;
        this.showScore = showScore;
        this.showAnswers = showAnswers;
        this.type = type;
        this.locked = locked;
        this.intro = intro;
        this.outro = outro;
        this.required = required;
        this.anonymous = anonymous;
        this.active = active;
        this.gradingRule = gradingRule;
        this.timeLimit = timeLimit;
        this.code = code;
        this.deadline = deadline;
        this.published = published;
        this.retakeAllowed = retakeAllowed;
        this.timed = timed;
        this.hidden = hidden;
        this.legacyLabel = legacyLabel;
        this.passRatio = passRatio;
        this.welcomeText = welcomeText;
        this.cutoff = cutoff;
        this.secure = secure;
        this.startDate = startDate;
        this.endDate = endDate;
        this.period = period;
        this.draft = draft;
        this.category = category;
        this.tags = tags;
        this.groups = groups;
        this.gradingMode = gradingMode;
        this.weight = weight;
        this.graded = graded;
        this.description = description;
        this.timeLimitMs = timeLimitMs;
        this.maxAttempts = maxAttempts;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.updatedBy = updatedBy;
        this.updatedAt = updatedAt;
        this.version = version;
        this.sections = sections;
        this.bundles = bundles;
        this.layout = layout;
        this.autoSubmit = autoSubmit;
        this.preview = preview;
        this.retakeRule = retakeRule;
        this.printable = printable;
        this.note = note;
        this.accessRule = accessRule;
        this.scoreRule = scoreRule;
        this.ownerKey = ownerKey;
        this.secondaryLabel = secondaryLabel;
        this.tertiaryLabel = tertiaryLabel;
        this.footer = footer;
    }

    /**
     * Returns the stored list itself, not a copy, unlike getQuestions.
     */
    public List<com.lorlator.appl.quiz.Question> getQuestionList() {
        return questions;
    }

    /**
     * marker is never read. It only gives this constructor a signature distinct from the private
     * one, so code in the package can reach the copying and trimming constructor.
     */
    Exam(String version, boolean active, ReviewPolicy gradingRule, ExamType type, int timeLimit, String code, List<com.lorlator.appl.quiz.Question> questions, long deadline, boolean retakeAllowed, boolean timed, boolean hidden, String legacyLabel, float passRatio, String welcomeText, float cutoff, boolean secure, Date startDate, Date endDate, Converter period, boolean sequential, boolean draft, boolean showScore, boolean showAnswers, boolean locked, String intro, String outro, boolean required, boolean anonymous, String category, String[] tags, String[] groups, String name, ScoreUnit gradingMode, Integer weight, boolean graded, String description, int timeLimitMs, int maxAttempts, String createdBy, Timestamp createdAt, String updatedBy, Timestamp updatedAt, boolean published, List<Question> sections, List<TestContent> bundles, ExamMode layout, boolean autoSubmit, boolean preview, boolean retakeRule, boolean printable, String note, ItemType accessRule, AssessmentPolicy scoreRule, String ownerKey, String secondaryLabel, String tertiaryLabel, String footer, ExamAccessMarker marker) {
        this(version, active, gradingRule, type, timeLimit, code, questions, deadline, retakeAllowed, timed, hidden, legacyLabel, passRatio, welcomeText, cutoff, secure, startDate, endDate, period, sequential, draft, showScore, showAnswers, locked, intro, outro, required, anonymous, category, tags, groups, name, gradingMode, weight, graded, description, timeLimitMs, maxAttempts, createdBy, createdAt, updatedBy, updatedAt, published, sections, bundles, layout, autoSubmit, preview, retakeRule, printable, note, accessRule, scoreRule, ownerKey, secondaryLabel, tertiaryLabel, footer);
    }

    public static void setDepth(int value) {
        depth = value;
    }

    public static int getDepth() {
        return depth;
    }

    /**
     * Returns 74 while depth is 0, which the static initializer sets, and 0 for any other depth.
     */
    public static int computeFlag() {
        int flag = getDepth();
        if (flag == 0) {
            return 74;
        }
        return 0;
    }

    // Unmasks an entry of the string table once and caches the result.
    private static String lookupString(int id, int key) {
        // XOR with 0x3619 turns an id into a table index: for example, 13849 gives 0 and 13850
        // gives 3. The result must be below 50, or the array access throws.
        int index = (id ^ 0x3619) & 0xffff;
        // The unmasking runs only on the first request for an index. Later calls return the cached
        // interned string.
        if (STRING_CACHE[index] == null) {
            char[] chars = STRING_TABLE[index].toCharArray();
            int mask;
            // The low byte of the first masked char selects a mask from a fixed 256-entry table,
            // and the default covers 255.
            switch (chars[0] & 0xff) {
            case 0: mask = 224; break;
            case 1: mask = 92; break;
            case 2: mask = 240; break;
            case 3: mask = 190; break;
            case 4: mask = 225; break;
            case 5: mask = 91; break;
            case 6: mask = 142; break;
            case 7: mask = 237; break;
            case 8: mask = 57; break;
            case 9: mask = 201; break;
            case 10: mask = 112; break;
            case 11: mask = 114; break;
            case 12: mask = 53; break;
            case 13: mask = 7; break;
            case 14: mask = 145; break;
            case 15: mask = 244; break;
            case 16: mask = 211; break;
            case 17: mask = 185; break;
            case 18: mask = 200; break;
            case 19: mask = 88; break;
            case 20: mask = 98; break;
            case 21: mask = 189; break;
            case 22: mask = 122; break;
            case 23: mask = 74; break;
            case 24: mask = 161; break;
            case 25: mask = 138; break;
            case 26: mask = 135; break;
            case 27: mask = 86; break;
            case 28: mask = 83; break;
            case 29: mask = 117; break;
            case 30: mask = 181; break;
            case 31: mask = 94; break;
            case 32: mask = 108; break;
            case 33: mask = 234; break;
            case 34: mask = 238; break;
            case 35: mask = 170; break;
            case 36: mask = 218; break;
            case 37: mask = 62; break;
            case 38: mask = 6; break;
            case 39: mask = 55; break;
            case 40: mask = 28; break;
            case 41: mask = 247; break;
            case 42: mask = 251; break;
            case 43: mask = 21; break;
            case 44: mask = 231; break;
            case 45: mask = 15; break;
            case 46: mask = 18; break;
            case 47: mask = 102; break;
            case 48: mask = 171; break;
            case 49: mask = 195; break;
            case 50: mask = 227; break;
            case 51: mask = 78; break;
            case 52: mask = 44; break;
            case 53: mask = 123; break;
            case 54: mask = 30; break;
            case 55: mask = 188; break;
            case 56: mask = 223; break;
            case 57: mask = 60; break;
            case 58: mask = 115; break;
            case 59: mask = 248; break;
            case 60: mask = 167; break;
            case 61: mask = 252; break;
            case 62: mask = 106; break;
            case 63: mask = 180; break;
            case 64: mask = 49; break;
            case 65: mask = 10; break;
            case 66: mask = 99; break;
            case 67: mask = 110; break;
            case 68: mask = 76; break;
            case 69: mask = 97; break;
            case 70: mask = 209; break;
            case 71: mask = 207; break;
            case 72: mask = 178; break;
            case 73: mask = 241; break;
            case 74: mask = 109; break;
            case 75: mask = 70; break;
            case 76: mask = 100; break;
            case 77: mask = 193; break;
            case 78: mask = 22; break;
            case 79: mask = 105; break;
            case 80: mask = 152; break;
            case 81: mask = 4; break;
            case 82: mask = 68; break;
            case 83: mask = 121; break;
            case 84: mask = 228; break;
            case 85: mask = 148; break;
            case 86: mask = 197; break;
            case 87: mask = 174; break;
            case 88: mask = 164; break;
            case 89: mask = 242; break;
            case 90: mask = 39; break;
            case 91: mask = 192; break;
            case 92: mask = 198; break;
            case 93: mask = 77; break;
            case 94: mask = 133; break;
            case 95: mask = 182; break;
            case 96: mask = 0; break;
            case 97: mask = 75; break;
            case 98: mask = 202; break;
            case 99: mask = 12; break;
            case 100: mask = 119; break;
            case 101: mask = 17; break;
            case 102: mask = 19; break;
            case 103: mask = 69; break;
            case 104: mask = 67; break;
            case 105: mask = 46; break;
            case 106: mask = 149; break;
            case 107: mask = 63; break;
            case 108: mask = 33; break;
            case 109: mask = 216; break;
            case 110: mask = 206; break;
            case 111: mask = 16; break;
            case 112: mask = 71; break;
            case 113: mask = 219; break;
            case 114: mask = 215; break;
            case 115: mask = 208; break;
            case 116: mask = 236; break;
            case 117: mask = 204; break;
            case 118: mask = 24; break;
            case 119: mask = 136; break;
            case 120: mask = 36; break;
            case 121: mask = 162; break;
            case 122: mask = 217; break;
            case 123: mask = 27; break;
            case 124: mask = 245; break;
            case 125: mask = 184; break;
            case 126: mask = 81; break;
            case 127: mask = 210; break;
            case 128: mask = 221; break;
            case 129: mask = 29; break;
            case 130: mask = 141; break;
            case 131: mask = 173; break;
            case 132: mask = 111; break;
            case 133: mask = 130; break;
            case 134: mask = 249; break;
            case 135: mask = 134; break;
            case 136: mask = 37; break;
            case 137: mask = 205; break;
            case 138: mask = 79; break;
            case 139: mask = 203; break;
            case 140: mask = 58; break;
            case 141: mask = 32; break;
            case 142: mask = 90; break;
            case 143: mask = 166; break;
            case 144: mask = 84; break;
            case 145: mask = 50; break;
            case 146: mask = 243; break;
            case 147: mask = 103; break;
            case 148: mask = 222; break;
            case 149: mask = 175; break;
            case 150: mask = 11; break;
            case 151: mask = 213; break;
            case 152: mask = 40; break;
            case 153: mask = 31; break;
            case 154: mask = 20; break;
            case 155: mask = 179; break;
            case 156: mask = 212; break;
            case 157: mask = 45; break;
            case 158: mask = 151; break;
            case 159: mask = 194; break;
            case 160: mask = 48; break;
            case 161: mask = 93; break;
            case 162: mask = 116; break;
            case 163: mask = 137; break;
            case 164: mask = 187; break;
            case 165: mask = 143; break;
            case 166: mask = 87; break;
            case 167: mask = 9; break;
            case 168: mask = 13; break;
            case 169: mask = 239; break;
            case 170: mask = 154; break;
            case 171: mask = 82; break;
            case 172: mask = 235; break;
            case 173: mask = 230; break;
            case 174: mask = 233; break;
            case 175: mask = 214; break;
            case 176: mask = 120; break;
            case 177: mask = 80; break;
            case 178: mask = 42; break;
            case 179: mask = 139; break;
            case 180: mask = 43; break;
            case 181: mask = 41; break;
            case 182: mask = 52; break;
            case 183: mask = 25; break;
            case 184: mask = 66; break;
            case 185: mask = 5; break;
            case 186: mask = 1; break;
            case 187: mask = 250; break;
            case 188: mask = 253; break;
            case 189: mask = 26; break;
            case 190: mask = 232; break;
            case 191: mask = 172; break;
            case 192: mask = 186; break;
            case 193: mask = 54; break;
            case 194: mask = 96; break;
            case 195: mask = 220; break;
            case 196: mask = 35; break;
            case 197: mask = 118; break;
            case 198: mask = 255; break;
            case 199: mask = 160; break;
            case 200: mask = 150; break;
            case 201: mask = 155; break;
            case 202: mask = 14; break;
            case 203: mask = 254; break;
            case 204: mask = 34; break;
            case 205: mask = 73; break;
            case 206: mask = 51; break;
            case 207: mask = 159; break;
            case 208: mask = 125; break;
            case 209: mask = 64; break;
            case 210: mask = 140; break;
            case 211: mask = 23; break;
            case 212: mask = 38; break;
            case 213: mask = 176; break;
            case 214: mask = 157; break;
            case 215: mask = 85; break;
            case 216: mask = 177; break;
            case 217: mask = 229; break;
            case 218: mask = 158; break;
            case 219: mask = 146; break;
            case 220: mask = 169; break;
            case 221: mask = 72; break;
            case 222: mask = 8; break;
            case 223: mask = 163; break;
            case 224: mask = 226; break;
            case 225: mask = 129; break;
            case 226: mask = 199; break;
            case 227: mask = 183; break;
            case 228: mask = 153; break;
            case 229: mask = 47; break;
            case 230: mask = 246; break;
            case 231: mask = 104; break;
            case 232: mask = 156; break;
            case 233: mask = 191; break;
            case 234: mask = 132; break;
            case 235: mask = 147; break;
            case 236: mask = 95; break;
            case 237: mask = 89; break;
            case 238: mask = 131; break;
            case 239: mask = 168; break;
            case 240: mask = 2; break;
            case 241: mask = 113; break;
            case 242: mask = 59; break;
            case 243: mask = 101; break;
            case 244: mask = 128; break;
            case 245: mask = 196; break;
            case 246: mask = 126; break;
            case 247: mask = 144; break;
            case 248: mask = 165; break;
            case 249: mask = 3; break;
            case 250: mask = 61; break;
            case 251: mask = 65; break;
            case 252: mask = 107; break;
            case 253: mask = 127; break;
            case 254: mask = 124; break;
            default: mask = 56; break;
            }
            // The key's low and high bytes each have the mask subtracted modulo 256. Example: key
            // 0x1234 with mask 60 gives a low byte of 52 - 60 = -8, which becomes 248, and a high
            // byte of 18 - 60 = -42, which becomes 214.
            int low = (key & 0xff) - mask;
            if (low < 0) {
                low += 256;
            }
            int high = ((key & 0xffff) >>> 8) - mask;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low byte and odd positions the high byte. After each char,
            // its byte is rotated right by 3 within eight bits and XORed with the unmasked char,
            // so every char changes the key for the next char in its lane. The pass must run from
            // index 0 upward.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stores the interned result, so each index is unmasked once and equal strings share
            // an instance.
            STRING_CACHE[index] = new String(chars).intern();
        }
        return STRING_CACHE[index];
    }
}
