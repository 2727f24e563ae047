package com.lorlator.tx.test.deliver;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.graph.SqlQuery;
import com.lorlator.aicc.model.types.AttributeTypeMap;
import com.lorlator.appl.transcript.access.TranscriptSection;
import com.lorlator.appl.assessment.AccessibleItems;
import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.assessment.PageSet;
import com.lorlator.appl.assessment.ScoreRow;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.assessment.SectionItems;
import com.lorlator.appl.ar.assessment.ReviewStatus;
import com.lorlator.appl.assessment.permissions.ItemResult;
import com.lorlator.appl.assessment.permissions.StudentRecord;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.logging.LoggerFactory;
import com.lorlator.net.QueryUrl;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.JQuery;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanText;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.MessageView;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.Alignment;
import com.lorlator.view.component.event.ClickEvent;
import com.lorlator.view.component.event.ClickHandler;
import com.lorlator.tracking.model.status.SuccessStatus;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Show test/assessment results to user.
 */
public final class ShowResult implements Transaction {

    private final String actionName = decryptString(-28418, -5734);

    private static final String helpLinkName;

    private static final String helpTextName;

    @Override
    public final void execute(final TransactionContext context) {
        ViewContext[] views = TestPreview.getViews();
        final AccessibleItems exam = context.getContextManager().getAssessments().findAssessment(context.getConnection(), context.getUserSession().getUserId());
        if (exam == null) {
            context.setView(MessageView.create(decryptString(-28494, 14156), false));
        } else {
            // If we licensed, print out a pretty looking report
            if (context.getLicenseChecker().isLicensed()) {
                renderReport(context);
                if (views != null) {
                    return;
                }
            }
            // Show the fancy results view
            renderPage(context);
        }
    }

    private static final int toRoundedSeconds(final long millis) {
        // Rounds milliseconds to whole seconds, halves going to the even second
        return (int) ((((millis / 1000) % 2) == 0 ? true : false) ? (millis + 499L) / 1000L : (millis + 500L) / 1000L);
    }

    /**
     * Renders the result summary page.
     * @param context
     */
    final void renderPage(final TransactionContext context) {
        StringBuilder buffer = context.getPageBuffer();
        Div attrClass = new Div();
        attrClass.setID(decryptString(-28642, -22472));
        attrClass.addElement(buildSummary(context));
        includeScripts(context);
        HtmlWriter.writeStart(buffer);
        HtmlWriter.writeHead(buffer);
        HtmlWriter.writeFooter(buffer);
        buffer.append(attrClass);
        buffer.append(decryptString(-28532, 9809));
    }

    private String buildSummary(final TransactionContext context) {

        StringBuilder buffer = new StringBuilder();
        ViewContext[] views = TestPreview.getViews();
        ContextManager manager = context.getContextManager();
        UserSession session = context.getUserSession();

        boolean showResults = context.getYnParameter(decryptString(-28539, 13896));
        boolean showPass = context.getYnParameter(decryptString(-28473, -17019));
        boolean showExam = context.getYnParameter(decryptString(-28460, -26347));

        boolean showDetail = context.getYnParameter(decryptString(-28491, 21144), false);

        int sumItems = 0;
        int sumAnsweredItems = 0;
        float sumMaxPoints = 0f;
        float sumEarnedPoints = 0f;
        long sumSecondsSpent = 0;
        int sumItemPages = 0;

        AccessibleItems exam = manager.getAssessments().findAssessment(context.getConnection(), context.getUserSession().getUserId());
        boolean superPretests = exam.getSettings().getType() == GradeType.SUPERVISOR_ASSESSMENT;
        String examId = exam.getRecordId();

        boolean showStats = !manager.getConfig().getFeatures().isTimeHidden();
        exam.getSettings().applyStyle(context, null, getPageKey(), decryptString(-28485, -4127));

        boolean pendingReview = exam.isPendingReview();
        Connection cx = context.getConnection();
        boolean pendingAssessment = hasPendingAssessment(examId, cx);
        boolean pendingReview2 = hasPendingReview(examId, cx);

        float score = 0f;
        float scale = exam.getSettings().getScale();
        ScoreUnit unit = exam.getSettings().getScoreUnit();
        // Item summary - if the assessment isn't scored we can still show it
        boolean showSummary = !manager.getConfig().getFeatures().isScoreHidden();
        if (showSummary) {
            if (exam.getSettings().isSummaryEnabled()) {
                buffer.append(new H2().addElement(context.getResourceString(superPretests ? decryptString(-28641, 29698) : decryptString(-28457, -6012))));
                String text = exam.getSettings().getDescription();
                if (StringUtils.isNotBlank(text)) {
                    buffer.append((HtmlFactory.createText(text)).setClass(decryptString(-28647, -31945)));
                }
                buffer.append((HtmlFactory.createText(context.getResourceString(superPretests ? decryptString(-28648, 11586) : decryptString(-28461, -4574)))));
                Iterator iter = ItemResult.findItems(cx, exam).iterator();
                while (iter.hasNext()) {
                    ItemResult r = (ItemResult) iter.next();
                    ++sumItemPages;

                    int pageNum = r.getIndex();
                    int questCount = r.getItemCount();
                    int questAnswered = r.getAnsweredCount();
                    float earnedPoints = r.getScore();
                    float maxPoints = r.getMaxScore();
                    long secondsSpent;
                    int roundedSeconds;
                    timing: {
                        if (exam.isTimed()) {
                            secondsSpent = r.getTimeSpent();
                            roundedSeconds = toRoundedSeconds(secondsSpent);
                            if (views != null) {
                                break timing;
                            }
                        }
                        secondsSpent = r.getEndTime() - r.getStartTime();
                        limits: {
                            if (exam.getSettings().getTimeLimit() != -1 && secondsSpent > exam.getSettings().getTimeLimit()) {
                                secondsSpent = exam.getSettings().getTimeLimit();
                                if (views != null) {
                                    break limits;
                                }
                            }
                            // Also capped
                            if (exam.getSettings().getTimeCap() != 0 && secondsSpent > exam.getSettings().getTimeCap()) {
                                secondsSpent = exam.getSettings().getTimeCap();
                            }
                        }
                        roundedSeconds = toRoundedSeconds(secondsSpent);
                    }
                    if (sumItemPages == 1) {
                        String title = context.getResourceString(superPretests ? decryptString(-28433, -32159) : decryptString(-28492, -2278));
                        if (pendingAssessment || pendingReview2) {
                            title = title + " " + context.getResourceString(decryptString(-28505, 12995));
                        }
                        buffer.append(new H3(title));
                        buffer.append(decryptString(-28498, 26438));
                        buffer.append(decryptString(-28529, 6664)).append(decryptString(-28462, -3935)).append(decryptString(-28517, -16158));
                        buffer.append(decryptString(-28458, -32304)).append(new HtmlCell(context.getResourceString(decryptString(-28452, 19643))));
                        buffer.append(new HtmlCell(context.getResourceString(decryptString(-28518, -29455))));
                        if (!session.isGuest()) {
                            buffer.append(new HtmlCell(context.getResourceString(decryptString(-28645, 27771))));
                        }
                        buffer.append(new HtmlCell(context.getResourceString(decryptString(-28499, 18675))));
                        if (!session.isGuest()) {
                            buffer.append(new HtmlCell(context.getResourceString(decryptString(-28530, -1786))).setAlign(decryptString(-28478, 16778)));
                        }
                        buffer.append(new HtmlCell(context.getResourceString(decryptString(-28646, 5316))));
                        if (showStats) {
                            buffer.append(new HtmlCell(context.getResourceString(decryptString(-28436, 26220))));
                        }
                        buffer.append(decryptString(-28653, 17615));
                    }

                    sumItems += questCount;
                    sumAnsweredItems += questAnswered;
                    sumMaxPoints += maxPoints;
                    sumEarnedPoints += earnedPoints;
                    sumSecondsSpent += secondsSpent;

                    buffer.append(decryptString(-28445, 10117)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(pageNum);
                    buffer.append(decryptString(-28417, 16030)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(((PageSet) exam.getPages().get(pageNum - 1)).resultOf(exam.getOwner())).append(decryptString(-28519, 4589));

                    countCells: {
                        if (!session.isGuest()) {
                            buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(questCount).append(decryptString(-28519, 4589));
                            buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(questAnswered).append(decryptString(-28519, 4589));
                            if (views != null) {
                                break countCells;
                            }
                        }
                        buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(questAnswered + "" + questCount).append(decryptString(-28519, 4589));
                    }
                    pointCells: {
                        if (!session.isGuest()) {
                            buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(maxPoints).append(decryptString(-28519, 4589));
                            buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895));
                            buffer.append(new Em(Float.toString(earnedPoints))).append(decryptString(-28519, 4589));
                            if (views != null) {
                                break pointCells;
                            }
                        }
                        buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895));
                        buffer.append(new Em(Float.toString(earnedPoints)) + "" + maxPoints).append(decryptString(-28519, 4589));
                    }
                    if (showStats) {
                        buffer.append(decryptString(-28443, -21448)).append(decryptString(-28429, 7361)).append(decryptString(-28424, -7895)).append(AttributeTypeMap.formatTimeSpan(roundedSeconds)).append(decryptString(-28519, 4589));
                    }
                    buffer.append(decryptString(-28653, 17615));
                    if (views == null) {
                        break;
                    }
                }
            }

            if (sumItemPages > 0) {

                if (sumMaxPoints > 0.0f) {
                    score = (sumEarnedPoints / sumMaxPoints);
                    if (score < 0.0f) {
                        score = 0.0f;
                    }
                }

                buffer.append(decryptString(-28463, 3894)).append(decryptString(-28479, 14755)).append(decryptString(-28510, -22491));
                buffer.append(new Em(context.getResourceString(decryptString(-28474, 19963))));
                buffer.append(decryptString(-28519, 4589));
                buffer.append(decryptString(-28512, -17073)).append(decryptString(-28519, 4589));

                totalCounts: {
                    if (!session.isGuest()) {

                        buffer.append(decryptString(-28512, -17073)).append(sumItems).append(decryptString(-28519, 4589));
                        buffer.append(decryptString(-28512, -17073)).append(sumAnsweredItems).append(decryptString(-28519, 4589));
                        if (views != null) {
                            break totalCounts;
                        }
                    }
                    buffer.append(decryptString(-28512, -17073)).append(sumAnsweredItems + "" + sumItems).append(decryptString(-28519, 4589));
                }
                String tmp = NumberFormat.getNumberInstance(context.getLocale()).format(sumEarnedPoints) + decryptString(-28486, 6679) + AccessibleItems.formatScore(score, (unit == ScoreUnit.PERCENTAGE), scale) + decryptString(-28468, -16669);

                if (!session.isGuest()) {
                    buffer.append(decryptString(-28512, -17073)).append(sumMaxPoints).append(decryptString(-28519, 4589));
                }
                buffer.append(new TD().setAlign(decryptString(-28478, 16778)).addElement(new Em(tmp)));
                if (showStats) {
                    buffer.append(new TD().setAlign(decryptString(-28478, 16778)).addElement(AttributeTypeMap.formatTimeSpan(toRoundedSeconds(sumSecondsSpent)).toString()));
                }
                buffer.append(decryptString(-28431, 14712));
            }
        }

        // Section summary table
        if (exam.getSettings().getItemCount() > 0) {

            buffer.append(buildSectionTable(cx, context, exam, context.getContextManager().getConfig().getFeatures().isScoreHidden()));
        }

        StudentRecord rec = null;
        // Only show score if graded/summary etc
        SuccessStatus status = null;
        if (exam.getSettings().isGraded() && exam.getSettings().isSummaryEnabled()) {
            rec = StudentRecord.findRecord(context.getConnection(), examId);
            gradeOutput: {
                if (rec == null) {
                    buffer.append("" + context.getResourceString(decryptString(-28501, -9452)) + "");
                    if (views != null) {
                        break gradeOutput;
                    }
                }
                status = rec.getStatus();
                if (status == SuccessStatus.PASSED) {
                    buffer.append(new B(context.getResourceString(superPretests ? decryptString(-28421, -11863) : decryptString(-28508, -26874))));
                    if (views != null) {
                        break gradeOutput;
                    }
                }
                if (status == SuccessStatus.FAILED) {
                    buffer.append(new B(context.getResourceString(superPretests ? decryptString(-28464, -16576) : decryptString(-28497, -16600))));
                    if (views != null) {
                        break gradeOutput;
                    }
                }

                buffer.append("" + rec.getGrade().format(context.getLocale()) + "");
            }
            buffer.append(decryptString(-28438, -17491));
        }

        if (pendingReview) {
            StudentRecord.saveLog(cx, examId, LoggerFactory.getLogger(manager.getServices(), session.getAttributes().get()));
        }

        if (showResults && showPass && status != SuccessStatus.FAILED) {
            buffer.append(new B(context.getResourceString(superPretests ? decryptString(-28423, 30361) : decryptString(-28544, 23843))));
            buffer.append(decryptString(-28438, -17491));
        }
        if (showResults && !showPass) {
            buffer.append(new B(context.getResourceString(decryptString(-28524, -20849))));
            buffer.append(decryptString(-28438, -17491));
        }

        // Review

        Div attrId = new Div();
        attrId.setClass(decryptString(-28475, 11857));
        attrId.setID(decryptString(-28446, -4927));
        reviewButton: {
            if (pendingReview) {
                buffer.append(new B(context.getResourceString(decryptString(-28511, 13762))));
                if (views != null) {
                    break reviewButton;
                }
            }
            if ((exam.getSettings().reviewStatus == ReviewStatus.ALWAYS ||
                    (exam.getSettings().reviewStatus == ReviewStatus.IF_PASSED && exam.getStatus() == SuccessStatus.PASSED)) &&
                    exam.getSettings().isSummaryEnabled()) {
                List parms = new ArrayList();
                parms.add(new NameValuePair(decryptString(-28460, -26347), BooleanText.toText(showExam)));
                parms.add(new NameValuePair(decryptString(-28503, 4746), decryptString(-28440, -19384)));
                parms.add(new NameValuePair(decryptString(-28465, 8994), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(examId))));
                parms.add(new NameValuePair(decryptString(-28427, 16465), context.getStringParameter(decryptString(-28427, 16465))));
                parms.add(new NameValuePair(decryptString(-28469, 28570), context.getStringParameter(decryptString(-28469, 28570))));
                parms.add(new NameValuePair(decryptString(-28455, 478), BooleanText.toText(showDetail)));
                if (showExam) {
                    parms.add(new NameValuePair(decryptString(-28644, 27505), exam.getKey()));
                    parms.add(new NameValuePair(decryptString(-28470, 16217), session.getStatusFor(exam.getKey())));
                    parms.add(new NameValuePair(decryptString(-28482, 6898), TranscriptSection.VIEW_EXAM_DETAIL.name()));
                }
                QueryUrl action = new QueryUrl(actionName, parms);
                ActionButton button = ActionButton.create(decryptString(-28489, -21264), context.getResourceString(decryptString(-28476, -16450)));
                button.setAttribute(decryptString(-28456, 14217), action.toString());
                button.setAlignment(Alignment.LEFT);
                button.setHandler(new ClickHandler(ClickEvent.CLICK, decryptString(-28487, -19431)));
                attrId.addElement(button.generate());
            }
        }
        if (showExam) {
            StringBuilder mb = new StringBuilder();
            FormFields.appendMessage(mb, context.getResourceString(decryptString(-28466, 17984)));
            attrId.addElement(mb.toString());
            if (views == null) {
                attrId.addElement(createButton(context.getBundle()));
            }
        } else {
            attrId.addElement(createButton(context.getBundle()));
        }
        buffer.append(attrId);

        return buffer.toString();
    }

    Button createButton(final ResourceBundle bundle) {
        Button button = new Button();
        button.addElement(bundle.getString(decryptString(-28534, -13593)));
        button.setID(decryptString(-28434, 22997));
        button.setType(decryptString(-28521, -3445));
        button.setClass(decryptString(-28521, -3445));
        return button;
    }

    private String getPageKey() {
        return decryptString(-28543, -3488);
    }

    private void includeScripts(final TransactionContext context) {
        JQuery query = createConditionizrQuery();
        ViewContext[] views = TestPreview.getViews();
        query.ui();
        context.getPageBuffer().append(query.getScripts(context));
        String[] files = new String[] {decryptString(-28480, 27526), decryptString(-28540, -18683), decryptString(-28422, 13384), decryptString(-28520, 23746)};
        for (String f : files) {
            HtmlWriter.writeScript(context.getPageBuffer(), f, context.getBundle(), context.getContextManager().getLocaleInfo());
            if (views == null) {
                break;
            }
        }
    }

    /**
     * Creates a core query with Conditionizr enabled.
     */
    protected final JQuery createConditionizrQuery() {
        JQuery mainElement = createCoreQuery();
        mainElement.conditionizr();
        return mainElement;
    }

    protected JQuery createCoreQuery() {
        return JQuery.newInstanceWithCore();
    }

    private final void renderReport(final TransactionContext context) {

        ContextManager manager = context.getContextManager();
        boolean showResults = context.getYnParameter(decryptString(-28460, -26347));
        UserSession session = context.getUserSession();
        StringBuilder pageBuffer = context.getPageBuffer();

        boolean report = manager.getConfig().getFeatures().isShowReview();

        float sumMax = 0f;
        float sumScore = 0f;

        float percent = 0f;

        AccessibleItems exam = manager.getAssessments().findAssessment(context.getConnection(), context.getUserSession().getUserId());
        String examId = exam.getRecordId();

        ViewContext[] views = TestPreview.getViews();
        exam.getSettings().applyDefaultStyle(context, null, getPageKey());
        includeScripts(context);

        HtmlWriter.writeStart(pageBuffer);
        HtmlWriter.writeHead(pageBuffer);
        HtmlWriter.writeFooter(pageBuffer);

        boolean pendingReview = exam.isPendingReview();
        Connection cx = context.getConnection();

        StudentRecord rec = StudentRecord.findRecord(cx, examId);
        SuccessStatus status = StudentRecord.findStatus(context.getConnection(), examId);
        UserName name = UserName.find(cx, rec.getUserId());
        String displayName = name == null ? "" : StringEscapeUtils.escapeHtml(name.firstName);
        String surname = name == null ? "" : StringEscapeUtils.escapeHtml(name.lastName);

        List items = ItemResult.findItems(cx, exam);

        for (Iterator iter = items.iterator(); iter.hasNext();) {

            ItemResult r = (ItemResult) iter.next();
            sumMax += r.getMaxScore();
            sumScore += r.getScore();
            if (views == null) {
                break;
            }
        }
        if (sumMax > 0f) {
            percent = sumScore / sumMax;
            if (percent < 0.0f) {
                percent = 0.0f;
            }
        }
        pageBuffer.append(decryptString(-28500, 24144));

        if (exam.getSettings().isSummaryEnabled()) {

            pageBuffer.append(new BlockQuote((new H2()).addElement(new Center(context.getResourceString(decryptString(-28457, -6012))))));
            pageBuffer.append(new BR());
            pageBuffer.append(new BR());

            pageBuffer.append(decryptString(-28537, 28946)).append(decryptString(-28481, 28393)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
            pageBuffer.append(decryptString(-28458, -32304)).append(new HtmlCell(new Strong(context.getResourceString(decryptString(-28430, -30232)))).setColSpan(2));
            pageBuffer.append(decryptString(-28525, -3045));

            pageBuffer.append(decryptString(-28458, -32304));
            pageBuffer.append(decryptString(-28425, -15117)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
            String title = exam.getOwner().getDisplayName();
            pageBuffer.append(decryptString(-28439, 26583));
            pageBuffer.append(context.getResourceString(decryptString(-28420, -25759))).append("");
            pageBuffer.append(decryptString(-28432, 28744));
            pageBuffer.append(decryptString(-28453, -2957));
            pageBuffer.append(title);
            pageBuffer.append(decryptString(-28519, 4589));
            pageBuffer.append(decryptString(-28653, 17615));

            pageBuffer.append(decryptString(-28447, -13524));
            pageBuffer.append(decryptString(-28458, -32304));
            pageBuffer.append(decryptString(-28425, -15117)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
            pageBuffer.append(decryptString(-28439, 26583));
            pageBuffer.append(context.getResourceString(decryptString(-28502, -16122))).append("");
            pageBuffer.append(decryptString(-28432, 28744));
            pageBuffer.append(decryptString(-28453, -2957));
            pageBuffer.append(rec.getStudentId());
            pageBuffer.append(decryptString(-28519, 4589));
            pageBuffer.append(decryptString(-28653, 17615));

            pageBuffer.append(decryptString(-28447, -13524));
            pageBuffer.append(decryptString(-28441, 2600)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
            pageBuffer.append(decryptString(-28439, 26583));
            pageBuffer.append(context.getResourceString(decryptString(-28526, -5104))).append("");
            pageBuffer.append(decryptString(-28432, 28744));
            pageBuffer.append(decryptString(-28453, -2957));
            pageBuffer.append(displayName).append(" ").append(surname);
            pageBuffer.append(decryptString(-28519, 4589));

            pageBuffer.append(decryptString(-28525, -3045));

            pageBuffer.append(decryptString(-28458, -32304));
            pageBuffer.append(new HtmlCell(new Strong(context.getResourceString(decryptString(-28493, 4393)) + decryptString(-28484, -21705) + title)).setColSpan(2));
            pageBuffer.append(decryptString(-28525, -3045));

            // Did they pass or what
            String completed = status.format(context.getLocale()).toUpperCase();
            if (status == SuccessStatus.FAILED) {
                completed = decryptString(-28506, -24614) + status.format(context.getLocale()).toUpperCase() + decryptString(-28531, -4871);
            }
            pageBuffer.append(decryptString(-28458, -32304));
            pageBuffer.append(decryptString(-28441, 2600)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
            pageBuffer.append(decryptString(-28439, 26583));
            pageBuffer.append(context.getResourceString(decryptString(-28471, -29720))).append("");
            pageBuffer.append(decryptString(-28432, 28744));
            pageBuffer.append(decryptString(-28453, -2957));
            pageBuffer.append(completed);
            pageBuffer.append(decryptString(-28519, 4589));

            pageBuffer.append(decryptString(-28442, 9307));

            if (!report || items.size() == 1) {

                pageBuffer.append(decryptString(-28441, 2600)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));

                pageBuffer.append(decryptString(-28439, 26583));
                pageBuffer.append(context.getResourceString(decryptString(-28533, 3111))).append("");
                pageBuffer.append(decryptString(-28432, 28744));
                pageBuffer.append(decryptString(-28453, -2957));
                pageBuffer.append(NumberFormat.getPercentInstance(context.getLocale()).format(percent));
                pageBuffer.append(decryptString(-28519, 4589));
                pageBuffer.append(decryptString(-28442, 9307));
            }

            pageBuffer.append(new HtmlCell(new Strong(context.getResourceString(decryptString(-28542, -2876)))).setColSpan(2));
            pageBuffer.append(decryptString(-28653, 17615));

            // Item gradez
            for (int i = 0; i < items.size(); ++i) {

                ItemResult r = (ItemResult) items.get(i);

                float percent2 = 0f;
                if (r.getMaxScore() > 0.0f) {
                    percent2 = r.getScore() / r.getMaxScore();
                    if (percent2 < 0.0f) {
                        percent2 = 0.0f;
                    }
                }
                String gradePercent = NumberFormat.getPercentInstance(context.getLocale()).format(percent2);
                pageBuffer.append(decryptString(-28458, -32304));
                pageBuffer.append(decryptString(-28441, 2600)).append(decryptString(-28444, -15735)).append(decryptString(-28516, 12929));
                pageBuffer.append(decryptString(-28439, 26583));
                pageBuffer.append(i + 1);

                // Title
                pageBuffer.append(decryptString(-28522, -218)).append(context.getResourceString(decryptString(-28467, -10066))).append(decryptString(-28459, 10493));
                pageBuffer.append(decryptString(-28453, -2957));
                pageBuffer.append(r.getTitle());
                pageBuffer.append(decryptString(-28519, 4589));
                pageBuffer.append(decryptString(-28454, 14052));

                // Differentiate pass / fail for item here

                pageBuffer.append(decryptString(-28426, -30999)).append(decryptString(-28444, -15735)).append(decryptString(-28449, 6355));

                float useScore = (r.getItemCount() == 0 ? 0f : r.getScore() / r.getMaxScore());
                if (!r.isPercentScore()) {
                    useScore = r.getScore();
                } else {
                    useScore = useScore * 100;
                }
                boolean passed = (useScore >= r.getPassMark());
                SuccessStatus itemStatus = passed ? SuccessStatus.PASSED : SuccessStatus.FAILED;
                // Did they pass or what
                String passability = itemStatus.format(context.getLocale()).toUpperCase();
                if (itemStatus == SuccessStatus.FAILED) {
                    passability = decryptString(-28506, -24614) + itemStatus.format(context.getLocale()).toUpperCase() + decryptString(-28531, -4871);
                }
                pageBuffer.append(context.getResourceString(decryptString(-28471, -29720))).append(decryptString(-28428, 25277)).append(passability).append(decryptString(-28541, -20369));
                pageBuffer.append(context.getResourceString(decryptString(-28533, 3111))).append(decryptString(-28428, 25277)).append(gradePercent).append(decryptString(-28515, -30164));

                pageBuffer.append(decryptString(-28519, 4589));
                pageBuffer.append(decryptString(-28653, 17615));
                if (views == null) {
                    break;
                }
            }
            pageBuffer.append(decryptString(-28496, -30701));
            pageBuffer.append(decryptString(-28519, 4589));
            pageBuffer.append(decryptString(-28653, 17615));
            pageBuffer.append(decryptString(-28496, -30701));
        }

        pageBuffer.append(new BR());
        pageBuffer.append(new BR());

        if (exam.getSettings().getItemCount() > 0) {
            pageBuffer.append(buildSectionTable(cx, context, exam, context.getContextManager().getConfig().getFeatures().isScoreHidden()));
        }
        pageBuffer.append(new BR());

        pageBuffer.append(decryptString(-28537, 28946)).append(decryptString(-28490, 23882));
        pageBuffer.append(decryptString(-28448, -22670));
        pageBuffer.append(decryptString(-28500, 24144));

        if (pendingReview) {
            StudentRecord.saveLog(cx, examId, LoggerFactory.getLogger(manager.getServices(), session.getAttributes().get()));
        }

        // Review button

        pageBuffer.append(new BR());
        pageBuffer.append(new BR());

        Div divWrapper = new Div();
        divWrapper.setClass(decryptString(-28475, 11857));
        divWrapper.setID(decryptString(-28446, -4927));
        reviewButton: {
            if (pendingReview) {
                pageBuffer.append(context.getResourceString(decryptString(-28511, 13762)));
                if (views != null) {
                    break reviewButton;
                }
            }
            if ((exam.getSettings().reviewStatus == ReviewStatus.ALWAYS ||
                    (exam.getSettings().reviewStatus == ReviewStatus.IF_PASSED && exam.getStatus() == SuccessStatus.PASSED)) &&
                    exam.getSettings().isSummaryEnabled()) {
                List parms = new ArrayList();
                parms.add(new NameValuePair(decryptString(-28460, -26347), ""));
                parms.add(new NameValuePair(decryptString(-28503, 4746), decryptString(-28440, -19384)));
                parms.add(new NameValuePair(decryptString(-28465, 8994), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(examId))));
                parms.add(new NameValuePair(decryptString(-28427, 16465), context.getStringParameter(decryptString(-28427, 16465))));
                parms.add(new NameValuePair(decryptString(-28469, 28570), context.getStringParameter(decryptString(-28469, 28570))));
                parms.add(new NameValuePair(decryptString(-28455, 478), BooleanText.toText(context.getYnParameter(decryptString(-28491, 21144), false))));
                QueryUrl action = new QueryUrl(decryptString(-28418, -5734), parms);
                ActionButton button = ActionButton.create(decryptString(-28489, -21264), context.getResourceString(decryptString(-28476, -16450)));
                button.setAttribute(decryptString(-28456, 14217), action.toString());
                button.setAlignment(Alignment.LEFT);
                button.setHandler(new ClickHandler(ClickEvent.CLICK, decryptString(-28487, -19431)));
                divWrapper.addElement(button.generate());
            }
        }

        pageBuffer.append(decryptString(-28643, 26073));
        pageBuffer.append(decryptString(-28437, 847));
        pageBuffer.append(decryptString(-28496, -30701));
        pageBuffer.append(decryptString(-28515, -30164));
        if (showResults) {
            StringBuilder mb = new StringBuilder();
            FormFields.appendMessage(mb, context.getResourceString(decryptString(-28466, 17984)));
            divWrapper.addElement(mb.toString());
            if (views != null) {
                pageBuffer.append(divWrapper);
                pageBuffer.append(decryptString(-28643, 26073));
                pageBuffer.append(decryptString(-28532, 9809));
                return;
            }
        }
        Input input;
        if (!pendingReview) {
            StringBuilder mb = new StringBuilder();
            mb.append(decryptString(-28535, -25746)).append(context.getBaseUrl()).append(decryptString(-28513, 15230));
            mb.append(FormFields.hiddenFields((ViewContext) context));
            mb.append(FormFields.hiddenField(decryptString(-28495, -30733), decryptString(-28507, -11039)));
            mb.append(FormFields.submitButton(decryptString(-28654, 277), context.getResourceString(decryptString(-28514, 14212))));
            mb.append(decryptString(-28450, -19085));
            divWrapper.addElement(mb.toString());
            if (views == null) {
                input = FormFields.submitButton(decryptString(-28419, 6603), context.getResourceString(decryptString(-28527, -12163)));
                input.setOnClick(decryptString(-28483, 16470));
                divWrapper.addElement(input);
            }
        } else {
            input = FormFields.submitButton(decryptString(-28419, 6603), context.getResourceString(decryptString(-28527, -12163)));
            input.setOnClick(decryptString(-28483, 16470));
            divWrapper.addElement(input);
        }
        pageBuffer.append(divWrapper);
        pageBuffer.append(decryptString(-28643, 26073));
        pageBuffer.append(decryptString(-28532, 9809));
    }

    private static final boolean hasPendingAssessment(final String examId, final Connection cx) {
        String sql = decryptString(-28655, -25221);
        return (new SqlQuery(decryptString(-28435, 7205), sql, new StringParameter(examId))).queryList(cx, ConnectionSource.BOOLEAN_RESULT).booleanValue();
    }

    private static final boolean hasPendingReview(final String examId, final Connection cx) {
        String sql = decryptString(-28528, -12943);
        return (new SqlQuery(decryptString(-28451, 528), sql, new StringParameter(examId))).queryList(cx, ConnectionSource.BOOLEAN_RESULT).booleanValue();
    }

    private static Element buildSectionTable(final Connection cx, final ViewContext context, final AccessibleItems exam, final boolean showParms) {
        SectionItems sectionItems = new SectionItems(exam.getSettings().getItemCount());
        sectionItems.load(cx, exam.getRecordId());
        List items = sectionItems.getItems();
        ViewContext[] views = TestPreview.getViews();
        ElementContainer buffer = new ElementContainer();
        boolean pendingAssessment = hasPendingAssessment(exam.getRecordId(), cx);
        String label;
        if (pendingAssessment) {
            label = context.getResourceString(decryptString(-28477, -32658)) + " " + context.getResourceString(decryptString(-28505, 12995));
        } else {
            label = context.getResourceString(decryptString(-28477, -32658));
        }
        buffer.addElement(new H3(label));
        Div div = new Div();
        div.setClass(decryptString(-28504, -14733));
        Table table = new Table();
        table.setClass(decryptString(-28462, -3935));
        table.addElement(new THead().addElement(new TR()
                        .addElement(new HtmlCell(context.getResourceString(decryptString(-28538, 17313))))
                        .addElement(new HtmlCell(context.getResourceString(decryptString(-28656, 26260))).setColSpan(2))
                ));
        for (Iterator i = items.iterator(); i.hasNext();) {
            ScoreRow rec = (ScoreRow) i.next();
            TR row = new TR();
            String title = rec.getName();
            titleCells: {
                if (showParms) {
                    A act = null;
                    if (rec.link != null && rec.link.trim().length() > 0) {
                        act = new A();
                        act.setHref(rec.link);
                        act.addElement(title);
                        row.addElement(new TD(act).setAlign(decryptString(-28523, -16064)));
                        if (views != null) {
                            break titleCells;
                        }
                    }
                    row.addElement(new TD(title).setAlign(decryptString(-28523, -16064)));
                    if (views != null) {
                        break titleCells;
                    }
                }
                row.addElement(new TD(title).setAlign(decryptString(-28523, -16064)));
                row.addElement(new TD(NumberFormat.getNumberInstance(context.getLocale()).format(rec.score) + "" + rec.maxScore).setAlign(decryptString(-28536, -17553)));
            }

            row.addElement(new TD(AccessibleItems.formatScore((float) (rec.score / rec.maxScore), true, 0f) + context.getResourceString(decryptString(-28472, 11925))).setAlign(decryptString(-28536, -17553)));
            table.addElement(row);
            if (views == null) {
                break;
            }
        }
        div.addElement(table);
        buffer.addElement(div);
        return buffer;
    }

    // Decodes the string stored at the given slot and caches the result.
    private static String decryptString(int index, int key) {
        int slot = (index ^ 0xffff9099) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 255) {
                case 0:     seed = 30;          break;
                case 1:     seed = 11;          break;
                case 2:     seed = 190;         break;
                case 3:     seed = 201;         break;
                case 4:     seed = 17;          break;
                case 5:     seed = 195;         break;
                case 6:     seed = 241;         break;
                case 7:     seed = 79;          break;
                case 8:     seed = 186;         break;
                case 9:     seed = 84;          break;
                case 10:    seed = 71;          break;
                case 11:    seed = 106;         break;
                case 12:    seed = 226;         break;
                case 13:    seed = 237;         break;
                case 14:    seed = 77;          break;
                case 15:    seed = 236;         break;
                case 16:    seed = 127;         break;
                case 17:    seed = 39;          break;
                case 18:    seed = 69;          break;
                case 19:    seed = 68;          break;
                case 20:    seed = 34;          break;
                case 21:    seed = 176;         break;
                case 22:    seed = 205;         break;
                case 23:    seed = 161;         break;
                case 24:    seed = 63;          break;
                case 25:    seed = 138;         break;
                case 26:    seed = 111;         break;
                case 27:    seed = 31;          break;
                case 28:    seed = 62;          break;
                case 29:    seed = 243;         break;
                case 30:    seed = 38;          break;
                case 31:    seed = 157;         break;
                case 32:    seed = 170;         break;
                case 33:    seed = 214;         break;
                case 34:    seed = 229;         break;
                case 35:    seed = 159;         break;
                case 36:    seed = 244;         break;
                case 37:    seed = 164;         break;
                case 38:    seed = 107;         break;
                case 39:    seed = 105;         break;
                case 40:    seed = 246;         break;
                case 41:    seed = 40;          break;
                case 42:    seed = 60;          break;
                case 43:    seed = 221;         break;
                case 44:    seed = 126;         break;
                case 45:    seed = 20;          break;
                case 46:    seed = 41;          break;
                case 47:    seed = 169;         break;
                case 48:    seed = 189;         break;
                case 49:    seed = 204;         break;
                case 50:    seed = 14;          break;
                case 51:    seed = 89;          break;
                case 52:    seed = 122;         break;
                case 53:    seed = 242;         break;
                case 54:    seed = 85;          break;
                case 55:    seed = 109;         break;
                case 56:    seed = 231;         break;
                case 57:    seed = 178;         break;
                case 58:    seed = 83;          break;
                case 59:    seed = 147;         break;
                case 60:    seed = 182;         break;
                case 61:    seed = 98;          break;
                case 62:    seed = 66;          break;
                case 63:    seed = 179;         break;
                case 64:    seed = 70;          break;
                case 65:    seed = 93;          break;
                case 66:    seed = 90;          break;
                case 67:    seed = 116;         break;
                case 68:    seed = 227;         break;
                case 69:    seed = 35;          break;
                case 70:    seed = 218;         break;
                case 71:    seed = 78;          break;
                case 72:    seed = 10;          break;
                case 73:    seed = 240;         break;
                case 74:    seed = 125;         break;
                case 75:    seed = 95;          break;
                case 76:    seed = 184;         break;
                case 77:    seed = 129;         break;
                case 78:    seed = 248;         break;
                case 79:    seed = 185;         break;
                case 80:    seed = 3;           break;
                case 81:    seed = 152;         break;
                case 82:    seed = 134;         break;
                case 83:    seed = 104;         break;
                case 84:    seed = 9;           break;
                case 85:    seed = 92;          break;
                case 86:    seed = 22;          break;
                case 87:    seed = 220;         break;
                case 88:    seed = 75;          break;
                case 89:    seed = 172;         break;
                case 90:    seed = 119;         break;
                case 91:    seed = 247;         break;
                case 92:    seed = 128;         break;
                case 93:    seed = 23;          break;
                case 94:    seed = 133;         break;
                case 95:    seed = 8;           break;
                case 96:    seed = 51;          break;
                case 97:    seed = 149;         break;
                case 98:    seed = 232;         break;
                case 99:    seed = 136;         break;
                case 100:   seed = 33;          break;
                case 101:   seed = 135;         break;
                case 102:   seed = 97;          break;
                case 103:   seed = 192;         break;
                case 104:   seed = 54;          break;
                case 105:   seed = 91;          break;
                case 106:   seed = 130;         break;
                case 107:   seed = 7;           break;
                case 108:   seed = 198;         break;
                case 109:   seed = 131;         break;
                case 110:   seed = 47;          break;
                case 111:   seed = 191;         break;
                case 112:   seed = 115;         break;
                case 113:   seed = 212;         break;
                case 114:   seed = 49;          break;
                case 115:   seed = 233;         break;
                case 116:   seed = 155;         break;
                case 117:   seed = 26;          break;
                case 118:   seed = 217;         break;
                case 119:   seed = 153;         break;
                case 120:   seed = 252;         break;
                case 121:   seed = 57;          break;
                case 122:   seed = 45;          break;
                case 123:   seed = 18;          break;
                case 124:   seed = 203;         break;
                case 125:   seed = 99;          break;
                case 126:   seed = 139;         break;
                case 127:   seed = 110;         break;
                case 128:   seed = 94;          break;
                case 129:   seed = 25;          break;
                case 130:   seed = 59;          break;
                case 131:   seed = 48;          break;
                case 132:   seed = 183;         break;
                case 133:   seed = 19;          break;
                case 134:   seed = 180;         break;
                case 135:   seed = 46;          break;
                case 136:   seed = 2;           break;
                case 137:   seed = 123;         break;
                case 138:   seed = 162;         break;
                case 139:   seed = 173;         break;
                case 140:   seed = 55;          break;
                case 141:   seed = 245;         break;
                case 142:   seed = 202;         break;
                case 143:   seed = 197;         break;
                case 144:   seed = 209;         break;
                case 145:   seed = 254;         break;
                case 146:   seed = 234;         break;
                case 147:   seed = 238;         break;
                case 148:   seed = 211;         break;
                case 149:   seed = 148;         break;
                case 150:   seed = 114;         break;
                case 151:   seed = 141;         break;
                case 152:   seed = 140;         break;
                case 153:   seed = 76;          break;
                case 154:   seed = 137;         break;
                case 155:   seed = 181;         break;
                case 156:   seed = 177;         break;
                case 157:   seed = 53;          break;
                case 158:   seed = 56;          break;
                case 159:   seed = 239;         break;
                case 160:   seed = 142;         break;
                case 161:   seed = 165;         break;
                case 162:   seed = 188;         break;
                case 163:   seed = 200;         break;
                case 164:   seed = 224;         break;
                case 165:   seed = 160;         break;
                case 166:   seed = 4;           break;
                case 167:   seed = 253;         break;
                case 168:   seed = 24;          break;
                case 169:   seed = 187;         break;
                case 170:   seed = 58;          break;
                case 171:   seed = 216;         break;
                case 172:   seed = 80;          break;
                case 173:   seed = 199;         break;
                case 174:   seed = 213;         break;
                case 175:   seed = 255;         break;
                case 176:   seed = 88;          break;
                case 177:   seed = 86;          break;
                case 178:   seed = 143;         break;
                case 179:   seed = 215;         break;
                case 180:   seed = 193;         break;
                case 181:   seed = 225;         break;
                case 182:   seed = 103;         break;
                case 183:   seed = 175;         break;
                case 184:   seed = 21;          break;
                case 185:   seed = 100;         break;
                case 186:   seed = 6;           break;
                case 187:   seed = 151;         break;
                case 188:   seed = 207;         break;
                case 189:   seed = 251;         break;
                case 190:   seed = 158;         break;
                case 191:   seed = 87;          break;
                case 192:   seed = 219;         break;
                case 193:   seed = 174;         break;
                case 194:   seed = 228;         break;
                case 195:   seed = 194;         break;
                case 196:   seed = 163;         break;
                case 197:   seed = 27;          break;
                case 198:   seed = 249;         break;
                case 199:   seed = 1;           break;
                case 200:   seed = 73;          break;
                case 201:   seed = 43;          break;
                case 202:   seed = 67;          break;
                case 203:   seed = 117;         break;
                case 204:   seed = 223;         break;
                case 205:   seed = 208;         break;
                case 206:   seed = 146;         break;
                case 207:   seed = 144;         break;
                case 208:   seed = 132;         break;
                case 209:   seed = 102;         break;
                case 210:   seed = 222;         break;
                case 211:   seed = 154;         break;
                case 212:   seed = 37;          break;
                case 213:   seed = 61;          break;
                case 214:   seed = 0;           break;
                case 215:   seed = 166;         break;
                case 216:   seed = 230;         break;
                case 217:   seed = 44;          break;
                case 218:   seed = 64;          break;
                case 219:   seed = 52;          break;
                case 220:   seed = 81;          break;
                case 221:   seed = 29;          break;
                case 222:   seed = 108;         break;
                case 223:   seed = 42;          break;
                case 224:   seed = 118;         break;
                case 225:   seed = 150;         break;
                case 226:   seed = 196;         break;
                case 227:   seed = 120;         break;
                case 228:   seed = 113;         break;
                case 229:   seed = 15;          break;
                case 230:   seed = 101;         break;
                case 231:   seed = 50;          break;
                case 232:   seed = 167;         break;
                case 233:   seed = 210;         break;
                case 234:   seed = 82;          break;
                case 235:   seed = 250;         break;
                case 236:   seed = 156;         break;
                case 237:   seed = 28;          break;
                case 238:   seed = 124;         break;
                case 239:   seed = 168;         break;
                case 240:   seed = 96;          break;
                case 241:   seed = 12;          break;
                case 242:   seed = 5;           break;
                case 243:   seed = 32;          break;
                case 244:   seed = 145;         break;
                case 245:   seed = 13;          break;
                case 246:   seed = 16;          break;
                case 247:   seed = 72;          break;
                case 248:   seed = 65;          break;
                case 249:   seed = 206;         break;
                case 250:   seed = 112;         break;
                case 251:   seed = 171;         break;
                case 252:   seed = 235;         break;
                case 253:   seed = 36;          break;
                case 254:   seed = 121;         break;
                default:    seed = 74;
            }
            int evenKey = (key & 255) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 65535) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    static {
        // Unpacks the length-prefixed chunks of the two data parts into the string table
        String[] strings = new String[140];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int mask = 88;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int step;
                switch (index % 7) {
                    case 0:
                        step = 24;
                        break;
                    case 1:
                        step = 89;
                        break;
                    case 2:
                        step = 218;
                        break;
                    case 3:
                        step = 82;
                        break;
                    case 4:
                        step = 131;
                        break;
                    case 5:
                        step = 253;
                        break;
                    default:
                        step = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ step));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            mask = 45;
            secondPart = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[140];
        helpLinkName = decryptString(-28444, -15735);
        helpTextName = decryptString(-28509, -1820);
    }

}
