package com.lorlator.tx.exam.review;

import com.lorlator.appl.Course;
import com.lorlator.appl.access.AccessControl;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.assessment.Enrollment;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.ScopeType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.security.Permission;
import com.lorlator.appl.transcript.TranscriptLookup;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.enrollment.EnrollmentDao;
import com.lorlator.dao.appl.grading.AccessRecord;
import com.lorlator.dao.appl.grading.AssignmentDao;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.error.AccessException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.Transcript;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.ParamParser;
import com.lorlator.util.TitleArgs;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.ErrorView;
import com.lorlator.view.table.HeaderCell;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

public final class ExamSummary implements Transaction {

    static final String notGradedLabel;

    static final String reviewedLabel;

    static final String gradedLabel;

    public static final String gradeScaleLabel;

    public static final String EMPTY = "";

    static String selectedKeysField;

    private static final String[] decodedStrings;

    private static final String[] decodedCache;

    // Builds the table of encoded strings; entries are decoded lazily by decodeString.
    static {
        final String[] table = new String[126];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = '\u000e';
        int key = 68;
        boolean lastBlock = false;
        int pos = -1;

        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int ix = 0;

            do {
                final int mix;
                switch (ix % 7) {
                    case 0: mix = 177; break;
                    case 1: mix = 230; break;
                    case 2: mix = 217; break;
                    case 3: mix = 102; break;
                    case 4: mix = 40; break;
                    case 5: mix = 232; break;
                    default: mix = 200; break;
                }
                chars[ix] = (char) (chars[ix] ^ (key ^ mix));
                ix++;
            } while (ix < chars.length);

            table[count++] = new String(chars).intern();
            pos += partLength;

            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!lastBlock) {
                // the remaining entries come from a second block with its own key
                data = "";
                dataLength = data.length();
                partLength = '\u0003';
                key = 10;
                lastBlock = true;
                pos = -1;
            } else {
                break;
            }
        }

        decodedStrings = table;
        decodedCache = new String[126];
        reviewedLabel = decodeString(-29031, 4997);
        notGradedLabel = decodeString(-29017, -30751);
        gradedLabel = decodeString(-28934, -4036);
        gradeScaleLabel = decodeString(-29054, 2887);
        selectedKeysField = decodeString(-29027, 14116);
    }

    @Override
    public final void execute(final TransactionContext context) {
        final SummaryView summaryView =
            new SummaryView(this, true, context);
        context.setView(summaryView);
    }

    private static final void appendKeyRows(final StringBuilder target,
                                            final Connection conn,
                                            final Map<String, ?> attemptMap,
                                            final ResourceBundle res) {
        int __idx = 0;
        final boolean __test = RuleTiming.isInactive();

        for (final String courseId : attemptMap.keySet()) {
            try {
                if (__idx > 0) {
                    target.append(new BR());
                }
            } catch (final AccessException ex) {
                throw ExamSummary.wrapException(ex);
            }

            target.append(buildScoreSummary(conn, res, courseId));
            ++__idx;

            if (__test) {
                break;
            }
        }
    }

    private static final void appendSection(final String baseUrl,
                                            final ResourceBundle res,
                                            final StringBuilder target,
                                            final Connection conn,
                                            final Map<String, String> attemptMap) {
        target.append(decodeString(-28960, 26123));
        target.append(buildAttemptRows(baseUrl, res, attemptMap));
        target.append(decodeString(-28956, -23477));
        target.append(decodeString(-28960, 26123));
        target.append(appendAttemptTitles(conn, attemptMap.keySet()));
        target.append(decodeString(-28956, -23477));
    }

    private static final Map<String, String>
        loadReviewedAttempts(final Connection conn, final String courseId) {

        final String reviewedQuery =
            decodeString(-28940, -29501)
                + ScopeType.COMPLETED_BUT_NOT_GRADED.id
                + decodeString(-28984, 5156)
                + ScopeType.COMPLETED_AND_GRADED.id
                + decodeString(-29048, 5044);

        LogManager.getLogger().debug(decodeString(-28999, -24402) + reviewedQuery);

        final Map<String, String> reviewedMap = new HashMap<>();
        final QueryParam[] reviewedParams =
            { new StringParam(courseId) };

        QueryExecutor.query(decodeString(-29023, 15433),
                                 conn, reviewedQuery,
                                 new TaskSource(reviewedMap),
                                 reviewedParams);

        return reviewedMap;
    }

    private static final void appendNonBlankLines(final StringBuilder target,
                                                  final StringBuilder source) {
        final boolean __test = RuleTiming.isActive();
        final Collection<String> lineList =
            ParamParser.split(source.toString(), EMPTY);
        final String[] lineArray = lineList.toArray(new String[lineList.size()]);

        target.append(decodeString(-28965, 18051));

        for (final String line : lineArray) {
            try {
                if (!Validate.isBlank(line)
                    || !__test) {
                    target.append(decodeString(-28963, 26076))
                          .append(decodeString(-29019, 6830) + line)
                          .append(decodeString(-28957, -9038));
                }
            } catch (final AccessException ex) {
                throw ExamSummary.wrapException(ex);
            }

            if (!__test) {
                break;
            }
        }

        target.append(decodeString(-29035, -28456));
        target.append(decodeString(-28997, -15604));
    }

    private static final String formatPercent(final float percentage) {
        try {
            final DecimalFormat percentFormatter =
                new DecimalFormat(decodeString(-29044, -11001));

            return percentFormatter.format(percentage) + EMPTY;
        } catch (final Exception ignore) {
            return EMPTY;
        }
    }

    private static final void appendLocalizedStatus(final StringBuilder target,
                                                    final CourseStatus status,
                                                    final Locale locale) {
        final String localizedStatus = status.getLabel().localize(locale);

        target.append(decodeString(-28960, 26123));
        target.append(localizedStatus.toUpperCase());
        target.append(decodeString(-28956, -23477));
    }

    private static final String
        buildScoreSummary(final Connection conn,
                          final ResourceBundle res,
                          final String attemptKey) {

        final String scoreQuery =
            decodeString(-28959, -20088);

        final StringBuilder scoreDisplayText = new StringBuilder();
        final List<QueryParam> params = new ArrayList<>();

        params.add(new StringParam(attemptKey));

        float started = 0.0f;
        float roModule = 0.0f;
        String finalized = EMPTY;

        final ConditionCombinator aggregate =
            QueryExecutor.queryForObject(decodeString(-28945, 1162),
                                     conn,
                                     scoreQuery,
                                     new PostAction(),
                                     params.toArray(new QueryParam[params.size()]));

        if (aggregate != null) {
            started = aggregate.score;
            roModule = aggregate.maxScore;
            finalized = aggregate.status;
        }

        float scorePct = 0.0f;

        if (roModule != 0.0f) {
            scorePct = 100.0f * started / roModule;
        }

        try {
            scoreDisplayText.append(formatPercent(scorePct));

            if (EMPTY.equals(finalized)) {
                scoreDisplayText.append(EMPTY)
                       .append(res.getString(decodeString(-28952, -29509)))
                       .append(EMPTY);
            }
        } catch (final AccessException ex) {
            throw ExamSummary.wrapException(ex);
        }

        try {
            if (EMPTY.equals(finalized)) {
                scoreDisplayText.append(decodeString(-28989, 17009))
                       .append(res.getString(decodeString(-29028, 27264)))
                       .append(decodeString(-28975, -8644));
            }
        } catch (final AccessException ex) {
            throw ExamSummary.wrapException(ex);
        }

        return scoreDisplayText.toString();
    }

    private static final String buildAttemptRows(final String baseUrl,
                                                 final ResourceBundle res,
                                                 final Map<String, String> attemptMap) {

        final boolean __test = RuleTiming.isActive();
        final StringBuilder rowBuffer = new StringBuilder(100);
        int __idx = 0;

        for (final Map.Entry<String, String> entry : attemptMap.entrySet()) {
            final String courseId = entry.getKey();
            final String startedFlag = entry.getValue();

            try {
                if (__idx > 0) {
                    rowBuffer.append(decodeString(-29032, -16208));
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            LogManager.getLogger().debug(decodeString(-28982, 14009) + courseId);

            rowBuffer.append(decodeString(-28946, 19984));
            rowBuffer.append(decodeString(-28985, -12691));
            rowBuffer.append(baseUrl + decodeString(-28943, 2377));
            rowBuffer.append(decodeString(-28973, -26115)).append(courseId);
            rowBuffer.append(decodeString(-29016, -8618)).append(startedFlag);
            rowBuffer.append(decodeString(-29050, 31428));
            rowBuffer.append(decodeString(-28953, 28552));
            rowBuffer.append(decodeString(-29009, -10462));
            rowBuffer.append(EMPTY);
            rowBuffer.append(res.getString(decodeString(-28948, -21345)));
            rowBuffer.append(decodeString(-28958, 24903));

            ++__idx;

            if (!__test) {
                break;
            }
        }

        return rowBuffer.toString();
    }

    private static final int countCourseRecords(final Connection conn,
                                                final String courseId) {
        return CourseItemDao.countItems(conn, courseId);
    }

    private static final String appendAttemptTitles(final Connection conn,
                                                    final Set<String> idSet) {
        final StringBuilder titleBuf = new StringBuilder(100);
        final boolean __test = RuleTiming.isActive();
        int __idx = 0;

        for (final String courseId : idSet) {
            try {
                if (__idx > 0) {
                    titleBuf.append(new BR());
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                titleBuf.append(TranscriptLookup.find(conn, courseId).title);
            } catch (final AccessException ignore) {
            }

            ++__idx;

            if (!__test) {
                break;
            }
        }

        return titleBuf.toString();
    }

    public static final void renderSummaryPage(final TransactionContext txCtx) {

        final AccessControl accessControl = txCtx.getAccessControl();
        final UserSession sess = txCtx.getUserSession();
        final ResourceBundle res = txCtx.getBundle();
        final StringBuilder page = txCtx.getPageBuffer();

        String rowPrefix = decodeString(-29002, -8671);
        final StringBuilder encBuf = new StringBuilder(500);

        boolean hasGradable = false;
        final boolean __test = RuleTiming.isActive();
        int __idx = 0;

        final String callerCtx =
            txCtx.getStringParameter(decodeString(-29040, -7043), EMPTY);
        final String courseId =
            txCtx.getStringParameter(decodeString(-29056, 31205), EMPTY);
        final String menuCtx =
            txCtx.getStringParameter(decodeString(-28998, 20296), EMPTY);
        final ContextManager mgr = txCtx.getContextManager();
        final Connection conn = txCtx.getConnection();
        final Course course = mgr.getCatalog().getCourses().find(conn, courseId);
        final String resourceKey = course.getExamId();
        final Set<String> reviewModuleSet =
            sess.getAccessManager().getAccessibleIds(conn,
                                               ObjectType.TEST_REVIEW,
                                               1);

        try {
            reviewModuleSet.addAll(sess.getAccessManager().getAccessibleIds(conn,
                                                            ObjectType.TEST_REVIEW,
                                                            2));

            if (!reviewModuleSet.contains(resourceKey)) {
                txCtx.setView(ErrorView.forMessage(decodeString(-28929, 6267), false).toView());
                return;
            }
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        final NavItem navItem = course.getNavItem();
        final String titledName =
            txCtx.getTitleAndIdFormat().format(
                                      new TitleArgs(course.getTitle(),
                                                    courseId));

        final SimpleDateFormat formatter =
            new SimpleDateFormat(decodeString(-28967, 13874),
                                 txCtx.getLocale());

        final ExamDefinition reviewDef =
            ExamDefinition.load(conn, resourceKey);

        final String reviewStartStr;

        try {
            reviewStartStr = reviewDef.getReviewStart() != null
                ? formatter.format(reviewDef.getReviewStart())
                : EMPTY;
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        final String reviewEndStr;

        try {
            reviewEndStr = reviewDef.getReviewEnd() != null
                ? formatter.format(reviewDef.getReviewEnd())
                : EMPTY;
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        final int nodeCount = ExamSummary.countCourseRecords(conn, courseId);

        LayoutUtil.appendPageHeader(page, mgr, txCtx);
        page.append(decodeString(-29036, -30137));
        page.append(decodeString(-29026, -28681)).append(txCtx.getBaseUrl()).append(EMPTY);
        page.append(FormFields.hiddenInput(decodeString(-28936, -20742), decodeString(-28987, 4073)));
        page.append(FormFields.hiddenIntInput(decodeString(-28995, 30557), nodeCount));
        page.append(FormFields.hiddenInput(decodeString(-28998, 20296), menuCtx));
        page.append(FormFields.hiddenInput(decodeString(-29042, -27491), navItem.getCode()));
        page.append(FormFields.hiddenInput(decodeString(-29021, 16982), EMPTY));
        page.append(FormFields.hiddenInput(decodeString(-28978, 14349), courseId));
        page.append(FormFields.hiddenInput(decodeString(-29047, 18842), callerCtx));

        final AccessRecord accessRec =
            new AccessRecord(conn);

        for (final Enrollment enrollment : EnrollmentDao.findEnrollments(
                                        conn,
                                        courseId,
                                        callerCtx,
                                        mgr.getSettings().getReviewSettings().getScope())) {

            try {
                if (ExamSummary.isHiddenAttempt(enrollment)
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                if (!Validate.isBlank(enrollment.getExclusionCode())
                    && !(EMPTY.equals(enrollment.getExclusionCode()))
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                if (accessRec.isRestricted(enrollment.getUserId(),
                                                       sess.getUserId())
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                ++__idx;
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            boolean stripeFlag;

            if (enrollment.getStatus() == CourseStatus.PENDING_APPROVAL
                || enrollment.getStatus() == CourseStatus.WAITLISTED) {

                stripeFlag = false;
            } else {
                stripeFlag = true;
            }

            final boolean encOutput = stripeFlag;

            try {
                if (__idx == 1) {
                    page.append(decodeString(-28972, 9724));

                    final String headingTxt =
                        res.getString(decodeString(-29014, 1192));

                    page.append(MessageFormat.format(headingTxt, titledName));

                    if (navItem == NavItem.HOME) {
                        page.append(decodeString(-29032, -16208))
                            .append(res.getString(decodeString(-28950, -9102)) + decodeString(-28932, 31822))
                            .append(escapeHtml(callerCtx));
                    }

                    page.append(decodeString(-29051, 18006));

                    if (reviewStartStr != null) {
                        page.append(decodeString(-29008, 8856));
                        page.append(res.getString(decodeString(-29003, 9959))).append(" ");
                        page.append(reviewStartStr);

                        if (reviewEndStr != null) {
                            page.append(" ").append(res.getString(decodeString(-28992, -13648))).append(" ");
                            page.append(reviewEndStr);
                        }

                        page.append(decodeString(-28976, -28001));
                    }

                    page.append(decodeString(-28983, 25464));
                    page.append(decodeString(-28970, 32130));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28986, -9331)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28951, -18556)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28941, -18881)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28954, 20936)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28962, -1527)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-29029, 7235)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28961, -6600)));
                    page.append(decodeString(-29007, -8022));
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            page.append(decodeString(-29006, -29281)).append(rowPrefix).append(EMPTY);

            page.append(decodeString(-29046, 19923));

            if (AssignmentDao
                    .isGradable(conn,
                                                            enrollment.getEnrollmentId(),
                                                            courseId)) {
                page.append(FormFields
                                   .checkbox(
                                                          decodeString(-29034, 13349),
                                                          enrollment.getUserId() + EMPTY + enrollment.getEnrollmentId(),
                                                          false,
                                                          EMPTY)
                                   .toHtml());
                hasGradable = true;
            }

            page.append(decodeString(-28956, -23477));

            page.append(decodeString(-28960, 26123));

            final UserName userName =
                new UserName(
                                             enrollment.getLoginId(),
                                             enrollment.getFirstName(),
                                             enrollment.getLastName());

            try {
                page.append(escapeHtml(mgr.getNameFormatter()
                                 .formatNameAndPid(
                                                        userName)));

                if (encOutput) {
                    encBuf.append(txCtx.encryptStringParameter(enrollment
                                                                      .getEnrollmentId()))
                          .append(EMPTY);
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                page.append(FormFields
                                   .hiddenInput(decodeString(-29041, -25746) + enrollment.getEnrollmentId(), EMPTY));
                page.append(decodeString(-28939, -7881))
                       .append(enrollment.getComment() != null
                                                          ? escapeHtml(enrollment.getComment())
                                                          : EMPTY).append(decodeString(-28956, -23477));
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            ExamSummary.appendLocalizedStatus(page, enrollment.getStatus(),
                                                       txCtx.getLocale());

            final String studentId = Transcript.getStudentId(conn, enrollment.getEnrollmentId());
            final Map<String, String> reviewedMap =
                ExamSummary.loadReviewedAttempts(conn, studentId);

            try {
                page.append(decodeString(-29025, -21751));
                ExamSummary.appendKeyRows(page, conn, reviewedMap, res);
                page.append(decodeString(-28956, -23477));

                ExamSummary.appendSection(txCtx.getBaseUrl(), res, page, conn, reviewedMap);

                page.append(decodeString(-29007, -8022));

                if (rowPrefix.equals(decodeString(-29002, -8671))) {
                    rowPrefix = decodeString(-28964, -31331);
                } else {
                    rowPrefix = decodeString(-29002, -8671);
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            if (!__test) {
                break;
            }
        }

        try {
            if (__idx == 0) {
                page.append(decodeString(-28977, 26034));
                page.append(FormFields.messageBox(
                                               res.getString(decodeString(-28969, -17716)),
                                               false, sess));
                page.append(decodeString(-28931, -3214));
                page.append(decodeString(-28988, 55)).append(txCtx.getBaseUrl()).append(decodeString(-29018, -2535));
                page.append(decodeString(-28981, 14694));
                page.append(decodeString(-28991, -5804));
                page.append(decodeString(-29052, -8996)).append(decodeString(-29045, 31941))
                       .append(decodeString(-28971, 30288)).append(
                                         txCtx.getResourceString(
                                                                        decodeString(-28947, 484)))
                       .append(decodeString(-29018, -2535));
                page.append(decodeString(-28977, 26034));
            }
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        // with no rows only the empty message is shown
        if (__idx != 0 || !__test) {
            HtmlWriter.beginBlock(page);
            appendNonBlankLines(page, encBuf);
            HtmlWriter.endBlock(page);

            page.append(decodeString(-29022, -31700)).append(decodeString(-28980, -3432));
            page.append(decodeString(-28968, -19305));

            page.append(decodeString(-29046, 19923));

            final Input resetButton = FormFields.button(decodeString(-28979, 8286),
                                                            txCtx.getBundle().getString(decodeString(-28942, -17537)));

            final Input resultsBtn;

            try {
                resetButton.setOnClick(decodeString(-29024, 15743));
                page.append(resetButton);
                page.append(decodeString(-28956, -23477));
                page.append(decodeString(-29046, 19923));
                page.append(FormFields.hiddenInput(selectedKeysField, encBuf.toString()));

                resultsBtn =
                    FormFields.submitButton(decodeString(-29012, -1428),
                                       res.getString(decodeString(-28944, 17506)));
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                page.append(resultsBtn.setDisabled(!hasGradable));
                page.append(decodeString(-28956, -23477));
                page.append(decodeString(-28977, 26034));

                if (accessControl.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
                    page.append(decodeString(-29005, 28374)).append(txCtx.getBaseUrl())
                           .append(decodeString(-29018, -2535));
                    page.append(FormFields
                                       .hiddenInput(decodeString(-28978, 14349), courseId));
                    page.append(FormFields
                                       .hiddenInput(decodeString(-29047, 18842), callerCtx));
                    page.append(FormFields.hiddenInput(
                                                  decodeString(-28936, -20742),
                                                  decodeString(-29020, 10805)));
                    page.append(FormFields.submitButton(decodeString(-29000, -5210),
                                                            res.getString(decodeString(-28949, -30453))));
                    page.append(decodeString(-28974, 17492));
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            page.append(decodeString(-29043, 6231)).append(txCtx.getBaseUrl()).append(decodeString(-29018, -2535));

            page.append(FormFields.hiddenInput(decodeString(-28936, -20742), decodeString(-29011, -23191)));
            page.append(FormFields.hiddenInput(decodeString(-28935, -166), courseId));
            page.append(FormFields.hiddenInput(decodeString(-28998, 20296), menuCtx));
            page.append(FormFields.submitButton(decodeString(-29000, -5210),
                                                   res.getString(
                                                                     decodeString(-29049, -20510))));
            page.append(decodeString(-28974, 17492));

            final Input refreshButton = FormFields.button(decodeString(-28937, -18880),
                                                              res.getString(
                                                                                   decodeString(-28996, -2432)));

            refreshButton.setOnClick(decodeString(-29053, -28242)
                    + txCtx.getBaseUrl() + decodeString(-29039, -28844)
                    + courseId + decodeString(-29030, 26753));

            page.append(decodeString(-29046, 19923));
            page.append(refreshButton);
            page.append(decodeString(-28956, -23477));
            page.append(decodeString(-29043, 6231)).append(txCtx.getBaseUrl()).append(decodeString(-29018, -2535));
            page.append(
                          FormFields.hiddenInput(decodeString(-28936, -20742),
                                                    decodeString(-29055, -21912)));
            page.append(
                          FormFields.submitButton(decodeString(-29000, -5210),
                                                res.getString(decodeString(-28947, 484))));
            page.append(decodeString(-28974, 17492));

            page.append(decodeString(-28955, -17079));
        }

        page.append(decodeString(-28930, -22188));
    }

    public static final void renderReviewPage(final TransactionContext txCtx) {

        final AccessControl accessControl = txCtx.getAccessControl();
        final UserSession sess = txCtx.getUserSession();
        final ResourceBundle res = txCtx.getBundle();
        final StringBuilder page = txCtx.getPageBuffer();

        final boolean __test = RuleTiming.isActive();
        String rowPrefix = decodeString(-29002, -8671);
        final StringBuilder encBuf = new StringBuilder(500);

        final String callerCtx =
            txCtx.getStringParameter(decodeString(-29040, -7043), EMPTY);
        final String courseId =
            txCtx.getStringParameter(decodeString(-29056, 31205), EMPTY);
        final String menuCtx =
            txCtx.getStringParameter(decodeString(-28998, 20296), EMPTY);
        final ContextManager mgr = txCtx.getContextManager();
        final Connection conn = txCtx.getConnection();
        final Course course = mgr.getCatalog().getCourses().find(conn, courseId);
        final String resourceKey = course.getExamId();
        final Set<String> reviewModuleSet =
            sess.getAccessManager().getAccessibleIds(conn,
                                               ObjectType.TEST_REVIEW,
                                               1);

        try {
            reviewModuleSet.addAll(sess.getAccessManager().getAccessibleIds(conn,
                                                            ObjectType.TEST_REVIEW,
                                                            2));

            if (!reviewModuleSet.contains(resourceKey)) {
                txCtx.setView(ErrorView.forMessage(decodeString(-28929, 6267), false).toView());
                return;
            }
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        final NavItem navItem = course.getNavItem();
        final String titledName =
            txCtx.getTitleAndIdFormat().format(
                                      new TitleArgs(course.getTitle(),
                                                    courseId));

        LayoutUtil.appendPageHeader(page, mgr, txCtx);
        page.append(decodeString(-29036, -30137));
        page.append(decodeString(-28938, 3668));

        int __idx = 0;

        for (final Enrollment enrollment : EnrollmentDao.findEnrollments(
                                        conn,
                                        courseId,
                                        callerCtx,
                                        mgr.getSettings().examSettings
                                                 .getScope())) {

            try {
                if (ExamSummary.isHiddenAttempt(enrollment)
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                if (!Validate.isBlank(enrollment.getExclusionCode())
                    && !(EMPTY.equals(enrollment.getExclusionCode()))
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                if (enrollment.getUserId().equals(sess.getUserId())
                    && __test) {
                    continue;
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                ++__idx;
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            boolean stripeFlag;

            if (enrollment.getStatus() == CourseStatus.PENDING_APPROVAL
                || enrollment.getStatus() == CourseStatus.WAITLISTED) {
                stripeFlag = false;
            } else {
                stripeFlag = true;
            }

            final boolean encOutput = stripeFlag;
            final int revCount =
                sess.getReviewCount(enrollment.getUserId());

            try {
                if (__idx == 1) {
                    page.append(decodeString(-28972, 9724));

                    final String headingTxt =
                        res.getString(decodeString(-29014, 1192));

                    page.append(MessageFormat.format(headingTxt, titledName));

                    if (navItem == NavItem.HOME) {
                        page.append(decodeString(-29032, -16208))
                            .append(res.getString(decodeString(-28950, -9102)) + decodeString(-28932, 31822))
                            .append(escapeHtml(callerCtx));
                    }

                    page.append(decodeString(-29051, 18006));
                    page.append(decodeString(-28983, 25464));
                    page.append(decodeString(-28970, 32130));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28951, -18556)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28941, -18881)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28954, 20936)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28962, -1527)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-29029, 7235)));
                    page.append(ExamSummary.buildStatusLink(res, decodeString(-28990, 21887)));
                    page.append(decodeString(-29007, -8022));
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            page.append(decodeString(-29006, -29281)).append(rowPrefix).append(EMPTY);
            page.append(decodeString(-28960, 26123));

            final UserName userName =
                new UserName(
                                             enrollment.getLoginId(),
                                             enrollment.getFirstName(),
                                             enrollment.getLastName());

            try {
                page.append(escapeHtml(mgr.getNameFormatter()
                                 .formatNameAndPid(
                                                        userName)));

                if (encOutput) {
                    encBuf.append(enrollment.getEnrollmentId()).append(EMPTY);
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            try {
                page.append(FormFields
                                   .hiddenInput(decodeString(-29041, -25746) + enrollment.getEnrollmentId(), EMPTY));
                page.append(decodeString(-28939, -7881))
                       .append(enrollment.getComment() != null
                                                          ? escapeHtml(enrollment.getComment())
                                                          : EMPTY).append(decodeString(-28956, -23477));
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            ExamSummary.appendLocalizedStatus(page, enrollment.getStatus(),
                                                       txCtx.getLocale());

            final String studentId = Transcript.getStudentId(conn, enrollment.getEnrollmentId());
            final Map<String, String> reviewedMap =
                ExamSummary.loadReviewedAttempts(conn, studentId);

            try {
                page.append(decodeString(-29025, -21751));
                ExamSummary.appendKeyRows(page, conn, reviewedMap,
                                                         txCtx.getBundle());
                page.append(decodeString(-28956, -23477));
                page.append(decodeString(-28960, 26123));
                page.append(decodeString(-29010, -10743));
                page.append(decodeString(-28985, -12691));
                page.append(mgr.getUrl(decodeString(-28966, -4916)));
                page.append(decodeString(-29015, 18245)).append(txCtx.encryptStringParameter(enrollment.getEnrollmentId()));
                page.append(decodeString(-28933, -21889));
                page.append(decodeString(-29050, 31428));
                page.append(decodeString(-29013, 19040));
                page.append(decodeString(-29016, -8618)).append(escapeHtml(String.valueOf(enrollment.getUserId())));
                page.append(decodeString(-29033, -6272)).append(revCount);
                page.append(decodeString(-29004, -16705));
                page.append(decodeString(-29009, -10462));
                page.append(EMPTY);
                page.append(res.getString(decodeString(-28948, -21345)));
                page.append(decodeString(-28958, 24903));
                page.append(decodeString(-28956, -23477));
                page.append(decodeString(-28960, 26123));

                page.append(appendAttemptTitles(conn, reviewedMap.keySet()));

                page.append(decodeString(-28956, -23477));
                page.append(
                              FormFields.hiddenInput(
                                                       decodeString(-28993, 632) + enrollment.getEnrollmentId(),
                                                       enrollment.getUserId()));
                page.append(decodeString(-29007, -8022));

                if (rowPrefix.equals(decodeString(-29002, -8671))) {
                    rowPrefix = decodeString(-28964, -31331);
                } else {
                    rowPrefix = decodeString(-29002, -8671);
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            if (!__test) {
                break;
            }
        }

        try {
            if (__idx == 0) {
                page.append(FormFields.messageBox(
                                               res.getString(decodeString(-28969, -17716)),
                                               false, sess));
                page.append(decodeString(-28931, -3214));
                FormFields.appendButton(page, res.getString(decodeString(-28947, 484)));
            }
        } catch (final AccessException ex1) {
            throw ExamSummary.wrapException(ex1);
        }

        // with no rows only the empty message is shown
        if (__idx != 0 || !__test) {
            HtmlWriter.beginBlock(page);
            appendNonBlankLines(page, encBuf);
            HtmlWriter.endBlock(page);
            page.append(decodeString(-29022, -31700)).append(decodeString(-28980, -3432));
            page.append(decodeString(-29032, -16208));
            page.append(decodeString(-28977, 26034));

            page.append(decodeString(-28994, 31028));

            page.append(decodeString(-29046, 19923));

            final Input resetButton2 = FormFields.button(decodeString(-28979, 8286),
                                                             txCtx.getBundle().getString(decodeString(-28942, -17537)));

            try {
                resetButton2.setOnClick(decodeString(-29024, 15743));
                page.append(resetButton2);

                page.append(decodeString(-28956, -23477));

                if (accessControl.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
                    page.append(decodeString(-29005, 28374)).append(txCtx.getBaseUrl())
                           .append(decodeString(-29018, -2535));
                    page.append(FormFields.hiddenInput(
                                                  decodeString(-28936, -20742),
                                                  decodeString(-29020, 10805)));
                    page.append(FormFields
                                       .hiddenInput(decodeString(-29047, 18842), callerCtx));
                    page.append(FormFields
                                       .hiddenInput(decodeString(-28978, 14349), courseId));
                    page.append(FormFields.submitButton(decodeString(-29000, -5210),
                                                            res.getString(decodeString(-28949, -30453))));
                    page.append(decodeString(-28974, 17492));
                }
            } catch (final AccessException ex1) {
                throw ExamSummary.wrapException(ex1);
            }

            page.append(decodeString(-29043, 6231)).append(txCtx.getBaseUrl()).append(decodeString(-29018, -2535));

            page.append(FormFields.hiddenInput(decodeString(-28936, -20742), decodeString(-29011, -23191)));
            page.append(FormFields.hiddenInput(decodeString(-28935, -166), courseId));
            page.append(FormFields.hiddenInput(decodeString(-28998, 20296), menuCtx));
            page.append(FormFields.submitButton(decodeString(-29000, -5210),
                                                   res.getString(
                                                                     decodeString(-29049, -20510))));
            page.append(decodeString(-28974, 17492));

            final Input refreshButton2 = FormFields.button(decodeString(-28937, -18880),
                                                              res.getString(
                                                                                   decodeString(-28996, -2432)));

            refreshButton2.setOnClick(decodeString(-29053, -28242)
                    + txCtx.getBaseUrl() + decodeString(-29039, -28844)
                    + courseId + decodeString(-29030, 26753));

            page.append(decodeString(-29046, 19923));
            page.append(refreshButton2);
            page.append(decodeString(-28956, -23477));
            page.append(decodeString(-29043, 6231)).append(txCtx.getBaseUrl()).append(decodeString(-29018, -2535));
            page.append(
                          FormFields.hiddenInput(decodeString(-28936, -20742),
                                                    decodeString(-29055, -21912)));
            page.append(
                          FormFields.submitButton(decodeString(-29000, -5210),
                                                res.getString(decodeString(-28947, 484))));
            page.append(decodeString(-28974, 17492));
            page.append(decodeString(-28955, -17079));
        }

        page.append(decodeString(-28930, -22188));
    }

    private static final boolean isHiddenAttempt(final Enrollment row) {
        try {
            if (row.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY
                || row.getStatus() == CourseStatus.APPROVAL_DENIED
                || row.getStatus() == CourseStatus.SHARED
                || row.getStatus() == CourseStatus.RESOURCE) {

                return true;
            } else {
                return false;
            }
        } catch (final AccessException ex) {
            throw ExamSummary.wrapException(ex);
        }
    }

    private static final HeaderCell
        buildStatusLink(final ResourceBundle res,
                        final String textKey) {
        final HeaderCell header =
            new HeaderCell(res.getString(textKey));

        header.setClass(decodeString(-29001, -15702));
        return header;
    }

    private static AccessException wrapException(final AccessException ex) {
        return ex;
    }

    private static String escapeHtml(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String decodeString(int seed, final int mask) {
        final int __slot = (seed ^ 0xffff8eec) & 0xffff;
        if (decodedCache[__slot] == null) {
            char[] chars = decodedStrings[__slot].toCharArray();
            int state;
            switch (chars[0] & 0xff) {
                case 0:  state = 158; break;
                case 1:  state = 5; break;
                case 2:  state = 141; break;
                case 3:  state = 73; break;
                case 4:  state = 192; break;
                case 5:  state = 102; break;
                case 6:  state = 84; break;
                case 7:  state = 86; break;
                case 8:  state = 32; break;
                case 9:  state = 188; break;
                case 10: state = 214; break;
                case 11: state = 122; break;
                case 12: state = 145; break;
                case 13: state = 144; break;
                case 14: state = 2; break;
                case 15: state = 45; break;
                case 16: state = 142; break;
                case 17: state = 131; break;
                case 18: state = 168; break;
                case 19: state = 106; break;
                case 20: state = 35; break;
                case 21: state = 75; break;
                case 22: state = 81; break;
                case 23: state = 0; break;
                case 24: state = 211; break;
                case 25: state = 15; break;
                case 26: state = 166; break;
                case 27: state = 112; break;
                case 28: state = 89; break;
                case 29: state = 181; break;
                case 30: state = 69; break;
                case 31: state = 50; break;
                case 32: state = 87; break;
                case 33: state = 146; break;
                case 34: state = 116; break;
                case 35: state = 94; break;
                case 36: state = 134; break;
                case 37: state = 48; break;
                case 38: state = 178; break;
                case 39: state = 39; break;
                case 40: state = 9; break;
                case 41: state = 97; break;
                case 42: state = 8; break;
                case 43: state = 136; break;
                case 44: state = 47; break;
                case 45: state = 55; break;
                case 46: state = 213; break;
                case 47: state = 70; break;
                case 48: state = 7; break;
                case 49: state = 189; break;
                case 50: state = 210; break;
                case 51: state = 49; break;
                case 52: state = 110; break;
                case 53: state = 21; break;
                case 54: state = 206; break;
                case 55: state = 95; break;
                case 56: state = 225; break;
                case 57: state = 135; break;
                case 58: state = 205; break;
                case 59: state = 40; break;
                case 60: state = 77; break;
                case 61: state = 212; break;
                case 62: state = 43; break;
                case 63: state = 41; break;
                case 64: state = 88; break;
                case 65: state = 229; break;
                case 66: state = 28; break;
                case 67: state = 220; break;
                case 68: state = 56; break;
                case 69: state = 177; break;
                case 70: state = 51; break;
                case 71: state = 153; break;
                case 72: state = 108; break;
                case 73: state = 149; break;
                case 74: state = 44; break;
                case 75: state = 42; break;
                case 76: state = 147; break;
                case 77: state = 243; break;
                case 78: state = 99; break;
                case 79: state = 164; break;
                case 80: state = 107; break;
                case 81: state = 132; break;
                case 82: state = 1; break;
                case 83: state = 36; break;
                case 84: state = 224; break;
                case 85: state = 195; break;
                case 86: state = 82; break;
                case 87: state = 160; break;
                case 88: state = 14; break;
                case 89: state = 244; break;
                case 90: state = 59; break;
                case 91: state = 133; break;
                case 92: state = 120; break;
                case 93: state = 3; break;
                case 94: state = 114; break;
                case 95: state = 148; break;
                case 96: state = 191; break;
                case 97: state = 219; break;
                case 98: state = 200; break;
                case 99: state = 227; break;
                case 100: state = 137; break;
                case 101: state = 18; break;
                case 102: state = 226; break;
                case 103: state = 251; break;
                case 104: state = 66; break;
                case 105: state = 203; break;
                case 106: state = 19; break;
                case 107: state = 64; break;
                case 108: state = 199; break;
                case 109: state = 79; break;
                case 110: state = 170; break;
                case 111: state = 143; break;
                case 112: state = 118; break;
                case 113: state = 151; break;
                case 114: state = 111; break;
                case 115: state = 57; break;
                case 116: state = 140; break;
                case 117: state = 245; break;
                case 118: state = 176; break;
                case 119: state = 119; break;
                case 120: state = 80; break;
                case 121: state = 129; break;
                case 122: state = 202; break;
                case 123: state = 98; break;
                case 124: state = 221; break;
                case 125: state = 31; break;
                case 126: state = 54; break;
                case 127: state = 208; break;
                case 128: state = 123; break;
                case 129: state = 52; break;
                case 130: state = 236; break;
                case 131: state = 152; break;
                case 132: state = 187; break;
                case 133: state = 11; break;
                case 134: state = 250; break;
                case 135: state = 105; break;
                case 136: state = 155; break;
                case 137: state = 65; break;
                case 138: state = 204; break;
                case 139: state = 157; break;
                case 140: state = 85; break;
                case 141: state = 138; break;
                case 142: state = 215; break;
                case 143: state = 190; break;
                case 144: state = 239; break;
                case 145: state = 237; break;
                case 146: state = 255; break;
                case 147: state = 247; break;
                case 148: state = 172; break;
                case 149: state = 217; break;
                case 150: state = 185; break;
                case 151: state = 109; break;
                case 152: state = 162; break;
                case 153: state = 139; break;
                case 154: state = 240; break;
                case 155: state = 235; break;
                case 156: state = 198; break;
                case 157: state = 154; break;
                case 158: state = 249; break;
                case 159: state = 218; break;
                case 160: state = 61; break;
                case 161: state = 103; break;
                case 162: state = 100; break;
                case 163: state = 12; break;
                case 164: state = 113; break;
                case 165: state = 216; break;
                case 166: state = 24; break;
                case 167: state = 124; break;
                case 168: state = 4; break;
                case 169: state = 163; break;
                case 170: state = 234; break;
                case 171: state = 230; break;
                case 172: state = 196; break;
                case 173: state = 93; break;
                case 174: state = 130; break;
                case 175: state = 58; break;
                case 176: state = 175; break;
                case 177: state = 63; break;
                case 178: state = 228; break;
                case 179: state = 25; break;
                case 180: state = 34; break;
                case 181: state = 27; break;
                case 182: state = 233; break;
                case 183: state = 173; break;
                case 184: state = 67; break;
                case 185: state = 201; break;
                case 186: state = 159; break;
                case 187: state = 165; break;
                case 188: state = 223; break;
                case 189: state = 161; break;
                case 190: state = 197; break;
                case 191: state = 183; break;
                case 192: state = 10; break;
                case 193: state = 62; break;
                case 194: state = 68; break;
                case 195: state = 53; break;
                case 196: state = 194; break;
                case 197: state = 33; break;
                case 198: state = 101; break;
                case 199: state = 71; break;
                case 200: state = 46; break;
                case 201: state = 254; break;
                case 202: state = 193; break;
                case 203: state = 6; break;
                case 204: state = 29; break;
                case 205: state = 90; break;
                case 206: state = 20; break;
                case 207: state = 169; break;
                case 208: state = 248; break;
                case 209: state = 241; break;
                case 210: state = 207; break;
                case 211: state = 26; break;
                case 212: state = 150; break;
                case 213: state = 238; break;
                case 214: state = 186; break;
                case 215: state = 17; break;
                case 216: state = 167; break;
                case 217: state = 13; break;
                case 218: state = 180; break;
                case 219: state = 246; break;
                case 220: state = 252; break;
                case 221: state = 182; break;
                case 222: state = 76; break;
                case 223: state = 96; break;
                case 224: state = 91; break;
                case 225: state = 184; break;
                case 226: state = 23; break;
                case 227: state = 104; break;
                case 228: state = 242; break;
                case 229: state = 253; break;
                case 230: state = 126; break;
                case 231: state = 156; break;
                case 232: state = 60; break;
                case 233: state = 38; break;
                case 234: state = 92; break;
                case 235: state = 125; break;
                case 236: state = 232; break;
                case 237: state = 22; break;
                case 238: state = 231; break;
                case 239: state = 171; break;
                case 240: state = 128; break;
                case 241: state = 72; break;
                case 242: state = 16; break;
                case 243: state = 179; break;
                case 244: state = 121; break;
                case 245: state = 222; break;
                case 246: state = 37; break;
                case 247: state = 30; break;
                case 248: state = 74; break;
                case 249: state = 117; break;
                case 250: state = 115; break;
                case 251: state = 209; break;
                case 252: state = 83; break;
                case 253: state = 174; break;
                case 254: state = 127; break;
                default: state = 78; break;
            }
            int keyA = state;
            int keyB = (mask & 0xff) - keyA;
            if (keyB < 0) keyB += 256;
            int keyC = ((mask & 0xffff) >>> 8) - keyA;
            if (keyC < 0) keyC += 256;
            for (int ix = 0; ix < chars.length; ix++) {
                final int __mod = ix % 2;
                int ch = chars[ix];
                if (__mod == 0) {
                    chars[ix] = (char)(ch ^ keyB);
                    keyB = (keyB << 5 | keyB >>> 3) ^ chars[ix];
                    keyB &= 0xff;
                } else {
                    chars[ix] = (char)(ch ^ keyC);
                    keyC = (keyC << 5 | keyC >>> 3) ^ chars[ix];
                    keyC &= 0xff;
                }
            }
            decodedCache[__slot] = new String(chars).intern();
        }
        return decodedCache[__slot];
    }

}
