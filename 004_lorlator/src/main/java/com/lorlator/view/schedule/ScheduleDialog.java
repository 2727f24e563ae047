package com.lorlator.view.schedule;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.ai.access.TranscriptAccessChecker;
import com.lorlator.appl.plan.progress.EntryGrouping;
import com.lorlator.appl.ab.progress.LearnerProgress;
import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.appl.ab.progress.ProgressCalculator;
import com.lorlator.appl.plan.progress.ProgressContext;
import com.lorlator.appl.plan.progress.ProgressFilter;
import com.lorlator.appl.plan.progress.ProgressState;
import com.lorlator.appl.prereq.CourseRecord;
import com.lorlator.appl.transcript.EntryDetail;
import com.lorlator.appl.transcript.SectionRecord;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.events.UpdateEvent;
import com.lorlator.report.ProgressColumn;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.ProgressInfo;
import com.lorlator.util.Validate;
import com.lorlator.view.DialogPage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.filter.FilterPanel;
import com.lorlator.view.component.icon.Icon;
import com.lorlator.view.component.select.SelectBox;
import com.lorlator.view.component.select.SelectItem;
import com.lorlator.view.component.select.SelectOption;
import com.lorlator.view.dialog.render.DialogRenderer;
import com.lorlator.view.dialog.render.RenderRequest;
import com.lorlator.view.messaging.DisplayMode;
import com.lorlator.view.messaging.MessageComposer;
import com.lorlator.view.progress.ProgressFormatter;
import com.lorlator.view.util.CourseLinkFormatter;
import com.lorlator.view.util.ViewHelper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.GenericElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

public class ScheduleDialog extends DialogPage implements DialogRenderer {
    private static final int YEAR_WINDOW = 4;
    private static final int FIRST_MONTH = 0;
    private static final int LAST_MONTH = 11;
    private static final String primaryLabel;
    private static final String secondaryLabel;
    // Start of each displayed month, followed by the end of the last one.
    private Timestamp[] monthBoundaries = new Timestamp[13];
    private ViewHelper widgetHelper;
    private ProgressContext registration;
    private List<LearnerProgress> courseEntries;
    private MessageComposer dialog;
    private Map<String, List<SectionRecord>> itemsByCourse;

    public ScheduleDialog(ProgressContext enrollment, List<LearnerProgress> entries) {
        this.registration = enrollment;
        this.courseEntries = entries;
        this.widgetHelper = new ViewHelper(enrollment.getWidgetData(), decodeString(11684, 31076), String.valueOf(decodeString(11752, -24568)),
                decodeString(11773, 16440));
        var mailConfig = enrollment.getMailTemplate();
        this.dialog =
                (new MessageComposer(mailConfig, mailConfig.getSender(), mailConfig.getSubject(), null, mailConfig.getBody(), null,
                        enrollment.getCurrentUser().getEmail(), "", enrollment.getRecipients(), false, "")).withMode(DisplayMode.DIALOG);
    }

    public ScheduleDialog setItemsByCourse( Map<String, List<SectionRecord>> map) {
        itemsByCourse = map;
        return this;
    }

    @Override
    protected boolean isModal() {
        return true;
    }

    @Override
    public void appendDialog(ViewContext page) {
        super.appendDialog(page);
        if ( dialog != null) {
            dialog.prepare(page);
            appendScripts(dialog.getScriptFiles());
        }
    }

    @Override
    public void writeDialogScript( JQuery query, ViewContext page) {
        widgetHelper.writeScript(query);
        super.writeDialogScript(query.jMessage(page).dialog(), page);
        if ( dialog != null) {
            dialog.writeScript(query, page);
        }
    }

    @Override
    public void appendJavaScriptFileNames( List<String> list) {
        list.add(decodeString(11762, -8306));
        list.add(decodeString(11748, -11476));
        list.add(decodeString(11761, -21220));
        list.add(decodeString(11709, 23030));
    }

    @Override
    protected void formatHTMLHeader(ViewContext page) {
        super.formatHTMLHeader(page);
        formatDialogHeader(page);
    }

    @Override
    protected String getTitle(ViewContext page) {
        return page.getResourceString(decodeString(11662, 15027));
    }

    @Override
    protected void formatHeading(ViewContext page) {
        page.getPageBuffer().append(getTitle(page));
    }

    private Element createMenuItem(String outerClass, String innerClass, String labelKey, ViewContext context) {
        return new LI(new Span().setClass(innerClass)).addElement(context.getResourceString(labelKey)).setClass(outerClass);
    }

    @Override
    protected void formatBody(ViewContext page) {
        Element element = buildContent((ViewContext) page);
        page.getPageBuffer().append(element.toString());
    }

    private Element buildActionBar(ResourceBundle bundle, boolean showEnvelope) {
        Div div = new Div();
        Span span = new Span();
        span.addElement(FormFields.labeledText(decodeString(11704, 17231), "", bundle.getString(decodeString(11725, -2205))));
        div.addElement(span.setClass(decodeString(11754, -27325)));

        Span span2 = new Span();
        Button button = new Button();
        button.setClass(decodeString(11600, 17163));
        Span span3 = new Span();
        span3.setClass(decodeString(11649, 4211));
        button.addElement(span3);
        button.addElement(bundle.getString(decodeString(11732, -21685)));
        button.setOnClick(decodeString(11683, -13457));
        span2.addElement(button);
        if (showEnvelope) {
            Button button3 = new Button();
            button3.addElement(Icon.ENVELOPE_ALT.render());
            button3.addElement(bundle.getString(decodeString(11663, 10301)));
            button3.setID(decodeString(11769, -20172));
            button3.setClass(decodeString(11600, 17163));
            span2.addElement(button3);
        }
        span2.addElement((new com.lorlator.view.component.HintIcon(bundle.getString(decodeString(11746, -709)), decodeString(11771, -1147))).generate());
        span2.addElement(buildTermSelector(bundle, registration.getGrouping().name()).generate());

        div.addElement(span2.setClass(decodeString(11736, -29844)));
        return div.setClass(decodeString(11594, -12468));
    }

    private SelectBox buildTermSelector(ResourceBundle bundle, String selected) {
        List list = new ArrayList();
        boolean singleOnly = SessionMatcher.isSingleMode();
        var groupings = EntryGrouping.values();
        int length = groupings.length;
        int index = 0;
        while (index < length) {
            var grouping = groupings[index];
            var option = new SelectOption(bundle.getString(grouping.getLabelKey()), grouping.name());
            list.add(option);
            if (option.getValue().equals(selected)) {
                option.setSelected(true);
            }
            ++index;
            if (singleOnly) {
                break;
            }
        }
        SelectBox select = new SelectBox((SelectItem[]) list.toArray(new SelectOption[list.size()]));
        select.setName(decodeString(11730, 6350));
        select.setId(decodeString(11598, 12316));
        return select;
    }

    private void addMonthHeader(ProgressContext enrollment, Table table, ResourceBundle bundle) {
        var head = new THead();
        boolean flag = SessionMatcher.isFullMode();

        var tr = new TR();
        boolean singleFlag = flag;

        tr.addElement((new TH( bundle.getString(enrollment.isGroupView() ? decodeString(11716, -20374) : decodeString(11686, 21816)))).setRowSpan(2).setClass(decodeString(11770, -13316)));

        Calendar startCal = enrollment.getCurrentDate();
        int startYear = startCal.get(1);
        var cursor = enrollment.getRangeStart();
        int cursorYear = cursor.get(1);
        int cursorMonth = cursor.get(2);

        var prevButton = new Button().addElement( new Span().setClass(decodeString(11589, 28404)));
        var nextButton = new Button().addElement( new Span().setClass(decodeString(11717, -26684)));
        if (cursorYear > startYear - 3) {
            prevButton.setOnClick(enrollment.getNavigationScript(cursorYear - 1, cursorMonth, true));
            if (!singleFlag) {
                prevButton.setDisabled(true);
            }
        } else {
            prevButton.setDisabled(true);
        }

        if (cursorYear < startYear + 3) {
            nextButton.setOnClick(enrollment.getNavigationScript(cursorYear + 1, cursorMonth, true));
            if (!singleFlag) {
                nextButton.setDisabled(true);
            }
        } else {
            nextButton.setDisabled(true);
        }

        String yearLabel = Integer.toString(cursorYear);
        if (cursorMonth != FIRST_MONTH) {
            yearLabel = yearLabel + '/' + Integer.toString(cursorYear + 1);
        }

        tr.addElement((new TH()).addElement(prevButton.setClass(decodeString(11588, -28306))).addElement(MessageFormat.format(bundle.getString(decodeString(11715, 21024)), yearLabel)).addElement(nextButton.setClass(decodeString(11736, -29844))).setColSpan(12).setClass(decodeString(11697, 6871)));

        var monthFormat = new SimpleDateFormat(decodeString(11591, -26953), bundle.getLocale());
        monthFormat.setCalendar(cursor);
        var classes = new StringBuilder(decodeString(11687, -23390));

        var monthRow = new TR();

        int month = FIRST_MONTH;
        while (month <= LAST_MONTH) {
            int monthOfCursor = cursor.get(2);

            boolean isCurrent = false;
            classes.setLength(5);
            if (monthOfCursor == FIRST_MONTH) {
                classes.append(decodeString(11657, -27917));
            }

            monthClasses:
            {
                if (cursor.get(1) != startYear) {
                    classes.append(decodeString(11742, 1601));
                    if (singleFlag) {
                        break monthClasses;
                    }
                }

                if (monthOfCursor == startCal.get(2)) {
                    classes.append(decodeString(11719, 31715));
                    isCurrent = true;
                }
            }

            var monthHeader = new TH(monthFormat.format(cursor.getTime()));
            monthRow.addElement(monthHeader.setClass(classes.toString()));
            monthBoundaries[month] = new Timestamp(cursor.getTimeInMillis());
            monthHeader.addAttribute(decodeString(11768, 27455), isCurrent ? startCal.getTimeInMillis() : cursor.getTimeInMillis());
            cursor.add(2, 1);
            monthHeader.addAttribute(decodeString(11775, 7841), cursor.getTimeInMillis());
            ++month;
            if (!singleFlag) {
                break;
            }
        }

        monthBoundaries[LAST_MONTH + 1] = new Timestamp(cursor.getTimeInMillis());
        head.addElement(tr).addElement(monthRow);
        table.addElement(head);
    }

    private void addCourseRows(ProgressContext enrollment, Table table, ResourceBundle bundle, ViewContext page,
             List<LearnerProgress> list) {
        boolean flag = SessionMatcher.isFullMode();
        var courseItem = enrollment.getCourseItem();
        boolean singleFlag = flag;
        var startDate = resolveStartDate(courseItem);
        boolean auFlag = enrollment.isIncludingInactive();
        var checker = new TranscriptAccessChecker(enrollment.getAccessContext(), enrollment.getCurrentUser(), enrollment.getConnection(), enrollment.getSystem());
        var body = new TBody();

        for (LearnerProgress entry : list) {
            var effective = entry.getEndTimestamp();
            if (effective == null || (startDate != null && startDate.before(effective))) {
                effective = startDate;
            }

            var row = new TR();
            row.addElement(buildCell(page, bundle, entry, checker));

            var cal = enrollment.getCurrentDate();
            int year = cal.get(1);
            var today = enrollment.getSystem().getCurrentTimestamp();

            var pair = findNearestDates(monthBoundaries[FIRST_MONTH], monthBoundaries[LAST_MONTH + 1],
                    new DeadlineMarker(this, entry.targetDate, true), new DeadlineMarker(this, entry.revisedTargetDate, true),
                    new DeadlineMarker(this, entry.expiryDate, false), new DeadlineMarker(this, entry.revisedExpiryDate, false),
                    new DeadlineMarker(this, entry.getEndTimestamp(), false), new DeadlineMarker(this, startDate, false));

            int monthIndex = FIRST_MONTH;
            while (monthIndex <= LAST_MONTH) {
                var cell = new TD();
                cell.addAttribute(decodeString(11674, -13717), cellCategory(entry, effective, today, monthIndex, auFlag));
                var cellClasses = new StringBuilder(decodeString(11687, -23390));

                if (isActiveInMonth(entry, monthIndex, today)) {
                    cellClasses.append(decodeString(11587, -19809));
                }

                String late = lateMarker(entry, monthIndex);
                if (late != null) {
                    cellClasses.append(late);
                    cell.addElement(new Span().setClass(decodeString(11764, -16368)));
                }

                String extended = extendedMarker(entry, monthIndex);
                if (extended != null) {
                    cellClasses.append(extended);
                    cell.addElement(new Span().setClass(decodeString(11652, -7441)));
                }

                if (monthIndex == FIRST_MONTH && pair.getFirst() != null) {
                    cal.setTime(pair.getFirst().getDate());
                    if (cal.get(1) > year - YEAR_WINDOW) {
                        cell.addElement(buildDateLink(pair.getFirst(), cal, decodeString(11749, -8403),
                                decodeString(11672, -21564)));
                    }
                }

                if (monthIndex == LAST_MONTH && pair.getSecond() != null) {
                    cal.setTime(pair.getSecond().getDate());
                    if (cal.get(1) < year + YEAR_WINDOW) {
                        cell.addElement(buildDateLink(pair.getSecond(), cal, decodeString(11729, -7949),
                                decodeString(11726, 14465)));
                    }
                }

                boolean inLater = isInMonth(entry.getCompletionDate(), monthIndex);
                boolean inStart = isInMonth(startDate, monthIndex);
                boolean inEnd = isInMonth(entry.getEndTimestamp(), monthIndex);

                dayLabels:
                {
                    if (inStart) {
                        cellClasses.append(decodeString(11585, 19472));
                        if (!inLater) {
                            cell.addElement(new Span().setClass(decodeString(11652, -7441)));
                        }

                        cal.setTime(CatalogEntry.toLocalTime(startDate, courseItem.getMode(), courseItem.getTimeZone()));
                        int dayOfMonth = cal.get(5);
                        String dayText = Integer.toString(dayOfMonth);
                        if (inEnd) {
                            cal.setTime(entry.getEndDate());
                            int otherDay = cal.get(5);
                            if (dayOfMonth != otherDay) {
                                dayText = startDate == effective ? dayOfMonth + decodeString(11592, -20705) + otherDay
                                        : otherDay + decodeString(11592, -20705) + dayOfMonth;
                            }
                        }

                        String label = MessageFormat.format(bundle.getString(decodeString(11694, -408)), dayText);
                        cell.addElement((new Span(label)).setClass(decodeString(11656, -3082)));
                        if (singleFlag) {
                            break dayLabels;
                        }
                    }

                    if (inEnd) {
                        cellClasses.append(decodeString(11585, 19472));
                        if (!inLater) {
                            cell.addElement(new Span().setClass(decodeString(11652, -7441)));
                        }

                        cal.setTime(entry.getEndDate());
                        String dayText2 = MessageFormat.format(bundle.getString(decodeString(11694, -408)), cal.get(5));
                        cell.addElement((new Span(dayText2)).setClass(decodeString(11656, -3082)));
                    }
                }

                row.addElement(cell.setClass(cellClasses.toString()));
                ++monthIndex;
                if (!singleFlag) {
                    break;
                }
            }

            body.addElement(row);
            if (!singleFlag) {
                break;
            }
        }

        table.addElement(body);
    }

    private String cellCategory(LearnerProgress entry, Timestamp startDate, Timestamp todayTs, int monthIndex, boolean auFlag) {
        boolean notRequired = !entry.required && !registration.isGroupView();
        boolean endBeforeMonth = entry.getTargetDeadline() != null && !entry.getTargetDeadline().before(monthBoundaries[monthIndex + 1]);
        boolean inactiveCourse = entry.required && !auFlag && CourseStatus.isInactive(entry.status);
        boolean beyondStart = entry.getDeadline() == null || entry.getDeadline().before(monthBoundaries[monthIndex + 1]);
        boolean boundaryAfter = isBoundaryAfter(startDate, todayTs, monthIndex);
        if (notRequired || ( endBeforeMonth && !boundaryAfter && !inactiveCourse)) {
            return "";
        } else if (entry.isOverdue() && beyondStart) {
            return decodeString(11597, 15471);
        } else if (!inactiveCourse && !boundaryAfter && !entry.exempt) {
            return decodeString(11653, -30342);
        } else {
            return decodeString(11714, 4064);
        }
    }

    private boolean isBoundaryAfter(Timestamp startDate, Timestamp todayTs, int monthIndex) {
        boolean flag = SessionMatcher.isFullMode();
        if (startDate == null) {
            return false;
        }
        Timestamp boundary;
        if (isInMonth(todayTs, monthIndex)) {
            boundary = todayTs;
            if (!flag) {
                boundary = monthBoundaries[monthIndex];
            }
        } else {
            boundary = monthBoundaries[monthIndex];
        }
        return boundary.after(startDate);
    }

    private TD buildCell(ViewContext page, ResourceBundle bundle, LearnerProgress entry, TranscriptAccessChecker checker) {
        boolean hasAccess = checker.canAccess(registration.getLearner(), entry.courseId, entry.sessionId);
        boolean flag = SessionMatcher.isFullMode();

        List list = itemsByCourse.get(entry.courseId);
        boolean hasItems = list != null && list.size() > 0;

        var content = statusElement(bundle, entry.status, entry.getProgress(), hasItems, hasAccess, false);
        if (!registration.isGroupView()) {
            String label = bundle.getString(entry.required ? decodeString(11728, -14781) : decodeString(11738, -3029));
            if (content == null) {
                content = new StringElement(label);
                if (flag) {
                    return (new TD()).addElement(entry.deliveryMode.render(bundle.getLocale(), "", false)).addElement(buildTitleLink(page, registration, entry)).addElement(
                            HtmlFactory.wrap(content).setClass(decodeString(11774, -4672)));
                }
            }

            content.setTagText(content.getTagText() + decodeString(11592, -20705) + label);
        }

        return (new TD()).addElement(entry.deliveryMode.render(bundle.getLocale(), "", false)).addElement(buildTitleLink(page, registration, entry)).addElement((HtmlFactory.wrap(content)).setClass(decodeString(11774, -4672)));
    }

    private static Element buildTitleLink(ViewContext page, ProgressContext enrollment, LearnerProgress entry) {
        boolean singleOnly = SessionMatcher.isSingleMode();
        var link = new org.apache.ecs.html.A( "", page.getTitleAndIdFormat().format(entry.getTitleAndId()));
        boolean singleFlag = singleOnly;
        if (entry.recordKey != null) {
            link.setOnClick(decodeString(11713, 4677) + page.encryptStringParameter(entry.recordKey) + decodeString(11666, 11563) + enrollment.getLearnerId()
                    + decodeString(11696, 31508));
            if (!singleFlag) {
                return link;
            }
        }

        link.setOnClick(decodeString(11758, 22897) + entry.courseId + decodeString(11666, 11563) + entry.sessionId + decodeString(11666, 11563)
                + enrollment.getLearnerId() + decodeString(11696, 31508));
        return link;
    }

    public static GenericElement statusElement(ResourceBundle bundle, CourseStatus status, Progress progress, boolean hasItems, boolean useCustom, boolean asLink) {
        GenericElement element;
        boolean singleOnly = SessionMatcher.isSingleMode();
        if (status != null) {
            if (useCustom) {
                boolean isCustomStatus = com.lorlator.custom.fresenius.tx.status.StatusRules.isCustomStatus(status);
                String iconName = isCustomStatus ? decodeString(11682, -29862) : decodeString(11766, -17953);
                String text = bundle.getString(isCustomStatus ? decodeString(11702, 8946) : decodeString(11723, -1164));

                if (progress != null && progress.getState() == ProgressState.COMPLETED_BY_SUBSTITUTE) {
                    text = bundle.getString(decodeString(11673, -21816));
                    iconName = decodeString(11682, -29862);
                }

                if (asLink) {
                    element = FormFields.iconText(iconName, Icon.SIGN_BLANK, bundle.getString(text), null);
                    if (!singleOnly) {
                        return element;
                    }
                }

                element = new StringElement(text);
                if (!singleOnly) {
                    return element;
                }
            }

            String s = status.getLabel().localize(bundle.getLocale());
            String statusName = status.getCode();
            statusText:
            {
                if (progress != null && progress.getState() == ProgressState.COMPLETED_BY_SUBSTITUTE) {
                    s = bundle.getString(decodeString(11673, -21816));
                    statusName = CourseStatus.COMPLETED.getCode();
                    if (!singleOnly) {
                        break statusText;
                    }
                }

                if (hasItems) {
                    s = s + ' ' + bundle.getString(decodeString(11753, -10934));
                }
            }

            if (asLink) {
                element = FormFields.iconText(decodeString(11690, -12288) + statusName, Icon.SIGN_BLANK, s, null);
                if (!singleOnly) {
                    return element;
                }
            }

            element = new StringElement(s);
            if (!singleOnly) {
                return element;
            }
        }

        element = new StringElement(bundle.getString(decodeString(11660, -12096)));
        return element;
    }

    public static Div buildDetail(ProgressContext enrollment, CourseItem courseItem, TranscriptEntry txEntry,
            TranscriptEntry detailEntry, Course course, String sessionKey, LearningObjectContent content,
            Map<String, Progress> progressByKey, List<Pair<TranscriptEntry, Course>> pairs,
             Map<String, List<SectionRecord>> itemsByKey, CourseItem courseOther,
            boolean flag) {
        boolean singleOnly = SessionMatcher.isSingleMode();

        var bundle = enrollment.getBundle();
        var div = new Div();
        div.addElement(new H4( StringEscapeUtils.escapeHtml4(content.getTitle())));

        var defs = new DL();
        defs.addElement((new DT(bundle.getString(decodeString(11750, -5970)) + ':')));
        defs.addElement(new DD().addElement(course.getMode().render(bundle.getLocale(), "", true)));

        boolean singleFlag = singleOnly;
        int showDefault = 0;
        if (!Validate.isBlank(sessionKey)) {
            defs.addElement(new DT(bundle.getString(decodeString(11675, -23783)) + ':'));
            defs.addElement(new DD().addElement(buildFieldValue(enrollment, course, sessionKey, detailEntry)));
        }

        if (detailEntry != null) {
            boolean exempt = (new TranscriptAccessChecker(enrollment.getAccessContext(), enrollment.getCurrentUser(), enrollment.getConnection(), enrollment.getSystem())).canAccess(
                enrollment.getLearner(), course.getId(), sessionKey);
            var progress = progressByKey.get(txEntry.getId());
            List items = itemsByKey.get(txEntry.getItemKey());
            boolean hasItems = items != null && items.size() > 0;

            defs.addElement(new DT(bundle.getString(decodeString(11757, -5174)) + ':'));
            defs.addElement(new DD().addElement(statusElement(bundle, detailEntry.getStatus(), progress, hasItems, exempt, true)));

            String lang = LanguageResolver.localize( enrollment.getSystem(), bundle, content.getDisplayText());
            defs.addElement(new DT(bundle.getString(decodeString(11735, 2521)) + ':'));
            defs.addElement(new DD().addElement(lang));

            if ((progress != null && progress.isCompleted() || com.lorlator.custom.fresenius.tx.status.StatusRules.
                    isCustomStatus(detailEntry.getStatus())) && completionTimeOf(detailEntry) != null) {
                defs.addElement(new DT(bundle.getString(decodeString(11699, -7873)) + ""));
                defs.addElement(new DD().addElement(EKPDate.dateFormat(false, enrollment.getLocale(), Calendar.getInstance()).format(completionTimeOf(detailEntry))));
            }

            defs.addElement(new DT(bundle.getString(decodeString(11724, 30420)) + ':'));
            defs.addElement(new DD().addElement(textOrDefault(content.getDescription(), bundle)));

            substituteDetails:
            {
                if (progress != null && progress.getState() == ProgressState.COMPLETED_BY_SUBSTITUTE) {
                    var element = buildPairList(enrollment, pairs, bundle, exempt);
                    if (element != null) {
                        defs.addElement(new DT(bundle.getString(decodeString(11698, 7996)) + ':'));
                        defs.addElement(new DD().addElement(element));
                    }

                    if (!singleFlag) {
                        break substituteDetails;
                    }
                }

                if (hasItems) {
                    var itemFormatter = new CourseLinkFormatter(enrollment.getSystem(), enrollment.getUserDirectory());
                    var ul = new UL();
                    for (SectionRecord section : (List<SectionRecord>) items) {
                        var li = new LI();
                        for (EntryDetail detail : section.getDetails()) {
                            if (!li.isEmpty()) {
                                li.addElement(decodeString(11767, 7765));
                            }

                            CourseItem itemCourse = enrollment.findCourseItem(detail.getItemId());
                            Course itemCourseEntry = enrollment.getSystem().getCourseCache().getCourse(enrollment.getConnection(), detail.getCourseId());
                            if (itemCourse != null && !enrollment.isManagerView()) {
                                li.addElement( itemFormatter.format( itemCourse, itemCourseEntry, decodeString(11743, 29935)));
                                if (singleFlag) {
                                    break;
                                }
                            } else {
                                li.addElement(itemCourseEntry.getContent(detail.getContentId()).getTitle());
                                if (singleFlag) {
                                    li.addElement( itemFormatter.format( itemCourse, itemCourseEntry, decodeString(11743, 29935)));
                                    break;
                                }
                            }
                        }

                        ul.addElement(li);
                        if (singleFlag) {
                            break;
                        }
                    }

                    defs.addElement((new DT(bundle.getString(decodeString(11603, -4235)) + ':')));
                    defs.addElement((new DD()).addElement(ul.setClass(decodeString(11731, -29996))));
                }
            }

            deadlineDetails:
            {
                if (progress != null && !progress.isCompleted()) {
                    if (courseItem != null) {
                        var element = buildCourseDeadline(enrollment, progressByKey, courseItem, txEntry, bundle, progress);
                        if (element != null) {
                            defs.addElement((new DT(bundle.getString(decodeString(11745, -19904)) + ':')));
                            defs.addElement((new DD()).addElement(element));
                        }

                        if (!singleFlag) {
                            break deadlineDetails;
                        }
                    }

                    if (flag) {
                        showDefault = 1;
                    }
                }
            }

            if (singleFlag) {
                showDefault = 1;
            }
        } else {
            showDefault = 1;
        }

        if (showDefault != 0) {
            var element = buildDeadlineInfo(enrollment, progressByKey, bundle, courseOther, course, content, sessionKey);
            if (element != null) {
                defs.addElement(new DT(bundle.getString(decodeString(11745, -19904)) + ':'));
                defs.addElement(new DD().addElement(element));
            }
        }

        var form = new Form();
        entryForm:
        {
            if (canEditEntry(enrollment, txEntry, detailEntry, progressByKey)) {
                form.setAction(enrollment.getFormAction());
                form.setID(decodeString(11727, -13642));
                form.addElement(FormFields.hidden(decodeString(11650, -1079), decodeString(11710, -886)));
                form.addElement(FormFields.hidden(decodeString(11712, 32597), detailEntry.getId()));
                addSubmitParams(enrollment, form);
                div.addElement(defs).addElement(form);
                if (!singleFlag) {
                    break entryForm;
                }
            }

            form.setID(decodeString(11722, 15441));
            form.addElement(FormFields.hidden(decodeString(11671, 20908), course.getId()));
            form.addElement(FormFields.hidden(decodeString(11740, 921), content.getDisplayText()));
            addSubmitParams(enrollment, form);
            div.addElement(defs).addElement(form)
                    .addElement(FormFields.hidden(decodeString(11695, 8887), BooleanText.toText(enrollment.isPopup())));
        }
        if ( courseItem != null && SessionTypes.Mode.guestMode.equals(course.getMode()) ) {
            var guestForm = new Form();
            guestForm.setID(decodeString(11747, -12548));
            enrollment.addHiddenParameter(guestForm, decodeString(11650, -1079));
            enrollment.addHiddenParameter(guestForm, decodeString(11712, 32597));
            enrollment.addHiddenParameter(guestForm, decodeString(11701, -18265));
            enrollment.addHiddenParameter(guestForm, decodeString(11680, -5302));
            addSubmitParams(enrollment, guestForm);
            div.addElement(guestForm);
        }

        return div;
    }

    private static boolean canEditEntry(ProgressContext enrollment, TranscriptEntry entry, TranscriptEntry detailEntry, Map<String, Progress> map) {
        if (detailEntry != null) {
            var status = detailEntry.getStatus();
            var progress = map.get(entry.getId());
            return enrollment.isManagerView() ? false : status != null && CourseStatus.isEditable(status) && progress != null && !progress.isCompleted();
        } else {
            return false;
        }
    }

    private static Timestamp completionTimeOf(TranscriptEntry entry) {
        return entry != null ? entry.getCompletionDate() : null;
    }

    private static Element buildFieldValue(ProgressContext enrollment, Course course, String sessionKey, TranscriptEntry entry) {
        var catalogEntry = (CatalogEntry) course.getCatalogEntries().get(sessionKey);
        String contextKey = enrollment.getContextKey();
        if (catalogEntry.getSessionStatus() == SessionTypes.SessionStatus.PROMPT_USER && entry != null && !enrollment.isManagerView()) {
            return course.getMode().renderSelector(enrollment.getPage(), enrollment.getConnection(), course, enrollment.getTargetUserId(),
                    contextKey, null, decodeString(11703, -25130), enrollment.getContextKey(),
                    SessionTypes.Role.LEARNER);
        } else {
            return new StringElement( StringEscapeUtils.escapeHtml4(catalogEntry.getDisplayName()));
        }
    }

    private static Element buildPairList(ProgressContext enrollment, List<Pair<TranscriptEntry, Course>> list, ResourceBundle bundle, boolean flag) {
        boolean singleFlag = SessionMatcher.isFullMode();
        if (list != null && !list.isEmpty()) {
            var ul = new UL();
            for (Pair pair : list) {
                var li = new LI();
                var entry = (TranscriptEntry) pair.getFirst();
                var course = (Course) pair.getSecond();
                LearningObjectContent content = course.getContent(entry.getContentId());
                li.addElement(entry.getMode()
                        .render(bundle.getLocale(), "", false));
                li.addElement(enrollment.getPage().getTitleAndIdFormat().format(new AttributeValue(content.getTitle(), course.getCode(), course.getId())));
                li.addElement(decodeString(11592, -20705) + statusElement(bundle, entry.getStatus(), null, false, flag, false));
                ul.addElement(li);
                if (!singleFlag) {
                    return ul;
                }
            }

            return ul;
        } else {
            return null;
        }
    }

    private static Element buildDeadlineInfo(ProgressContext enrollment, Map<String, Progress> map, ResourceBundle bundle, CourseItem courseItem, Course course, LearningObjectContent content, String sessionKey) {
        var checker = enrollment.getTrackingService();
        var progress = map.get(courseItem.getKey());
        var entry = ProgressCalculator.getEntry(progress, course.getId());
        if (entry != null && entry.getDeadline() != null) {
            var sections = Lists.newArrayList(checker.buildEntry(courseItem, progress, entry != null ? entry.getDeadline() : null));
            var catalogEntry = (CatalogEntry) course.getCatalogEntries().get(sessionKey);
            var deadline = catalogEntry.getDeadlinePolicy();
            var courseRecord = new CourseRecord(content.getTitle(),
                    catalogEntry.getCatalog().getID(), null, true, course.getMode(),
                    course.getId(), null);
            var container = new ElementContainer();
            var body = ProgressFormatter.render(enrollment.getPage(), false, course.getMode(), courseRecord, deadline, entry, Lists.newArrayList(), sections);
            var info = new ProgressInfo(entry, null, null, entry.getDeadline(), null, null, catalogEntry.getCourseId(), catalogEntry.getCatalog().getID());
            String deadlineText = ProgressColumn.PROGRESS_STATUS_DEADLINE.format(info, bundle, enrollment.getLocale(), enrollment.getTimeZone(), enrollment.isManagerView());
            var link = new org.apache.ecs.html.A("", Validate.isBlank(deadlineText) ? bundle.getString(decodeString(11721, -14138)) : deadlineText);
            link.setOnClick(decodeString(11751, 13384));
            return container.addElement(link.addElement( (new UL()).addElement(body).setStyle(decodeString(11756, 13846))));
        } else {
            return null;
        }
    }

    private static Element buildCourseDeadline(ProgressContext enrollment, Map<String, Progress> map, CourseItem courseItem,
            TranscriptEntry entry, ResourceBundle bundle, Progress progress) {
        var mode = courseItem.getMode();

        String dateText = mode.hasFixedDates() && !SessionTypes.Mode.guestMode.equals(mode)
                ? EKPDate.showDate(courseItem.getStartDate(), true, true, enrollment.getLocale(), enrollment.getTimeZone(), true)
                : EKPDate.showCourseDate(courseItem.getSchedule(), courseItem.getTimeZone(), true, courseItem.getMode(), enrollment.getTimeZone(),
                        enrollment.getLocale());

        String entryKey = entry.getId();
        var checker = enrollment.getTrackingService();

        if ( checker.findEligibleCodes( enrollment.getConnection(), enrollment.getLearnerKey(), map).contains(entryKey)) {
            var container = new ElementContainer();
            if (!Validate.isBlank(dateText)) {
                container.addElement(dateText + decodeString(11592, -20705));
            }

            var deadlinePolicy = checker.resolveDeadline( enrollment.getConnection(), courseItem.offering);
            var entries = checker.buildFromRecords( enrollment.getCurrentUser(), enrollment.getLearnerKey(), entry, map);
            var courseList = checker.listFor( courseItem.relatedItems, enrollment.getLearnerKey(), map);
            var element = ProgressFormatter.render(enrollment.getPage(), false,
                    courseItem.offering.getMode(), checker.toCourseRecord(courseItem.offering, enrollment.getLearnerKey()),
                    deadlinePolicy, map.get(entry.getId()), entries, courseList);
            var info = new ProgressInfo(progress, courseItem);
            String deadlineText = ProgressColumn.PROGRESS_STATUS_DEADLINE.format(info, bundle, enrollment.getLocale(), enrollment.getTimeZone(),
                    enrollment.isManagerView());
            var link = new org.apache.ecs.html.A("",
                    Validate.isBlank(deadlineText) ? bundle.getString(decodeString(11721, -14138)) : deadlineText);
            link.setOnClick(decodeString(11751, 13384));
            return container.addElement(link.addElement((new UL()).addElement(element)
                    .setStyle(decodeString(11756, 13846))));
        } else {
            return Validate.isBlank(dateText) ? null : new StringElement(dateText);
        }
    }

    private static String textOrDefault(String text, ResourceBundle bundle) {
        return Validate.isBlank(text) ? bundle.getString(decodeString(11772, 26313)) : text;
    }

    private boolean isInMonth(Timestamp timestamp, int month) {
        return timestamp == null ? false : !timestamp.before(monthBoundaries[month])
                && timestamp.before(monthBoundaries[month + 1]);
    }

    @Override
    public Element renderContent( RenderRequest request) {
        return buildContent(request.getContext());
    }

    @Override
    public void appendScripts( List<String> list) {
        super.appendScripts(list);
    }

    private Element buildContent(ViewContext context) {
        boolean showMail = !context.getContextManager().getSession().getSite().isMailDisabled();

        var root = new Div();
        root.setClass(decodeString(11667, -9422));
        MessageBundle bundle = context.getBundle();

        var content = new Div();
        content.setClass(decodeString(11658, -28443));

        var info = new Div();
        info.setClass(decodeString(11678, -5564));

        info.addElement(new Div().addElement((new UL()).addElement(createMenuItem(decodeString(11596, 27252),
                decodeString(11664, 30782),
                decodeString(11668, -283), context))
                .addElement(createMenuItem(decodeString(11693, 22579),
                        decodeString(11669, -20505),
                        decodeString(11586, -30137), context))
                .addElement(createMenuItem(decodeString(11691, 27242),
                        decodeString(11755, -21237),
                        decodeString(11689, 18993), context)))
                .setClass(decodeString(11670, 24378)));

        info.addElement(buildHeader(context));
        content.addElement(info);
        content.addElement(buildStatusSection(context, decodeString(11741, -28037)));
        content.addElement(buildActionBar(bundle, showMail));

        var termBox = new Div();
        termBox.setID(decodeString(11584, 5756));
        termBox.addElement(buildTable(registration, courseEntries));
        content.addElement(termBox);

        var chart = new Div();
        chart.setID(decodeString(11711, 31148));
        chart.setStyle(decodeString(11756, 13846));
        content.addElement(chart);

        if ( dialog != null ) {
            content.addElement(FormFields.container(decodeString(11659, -22369))
                    .addElement(buildAddForm(context)));
        }

        var ticker = new Div();
        ticker.setID(decodeString(11718, 22113));
        ticker.setClass(decodeString(11692, -26107));
        ticker.addAttribute(decodeString(11599, 25368), BooleanText.toText(true));
        content.addElement(chart);
        widgetHelper.render(context, ticker, null);
        content.addElement(ticker);
        root.addElement(content);
        return root;
    }

    public static final String formatFullName( UserProfile user) {
        var builder = new StringBuilder(user.getFirstName());
        if (!Validate.isBlank(user.getMiddleName())) {
            builder.append(" " + user.getMiddleName());
        }

        builder.append(" " + user.getLastName());
        return builder.toString();
    }

    private Form buildAddForm(ViewContext context) {
        var paragraph = new org.apache.ecs.html.P();
        paragraph.setID(decodeString(11595, -7468));
        paragraph.addElement((new org.apache.ecs.html.A()).setID(decodeString(11590, 31747))
                .addElementToRegistry(Icon.PLUS.render())
                .addElementToRegistry(context.getResourceString(decodeString(11733, 29817))));

        String fullName = StringEscapeUtils.escapeHtml4(formatFullName(registration.getLearner()));
        String label = context.getResourceString(decodeString(11651, -25962)) + "" + fullName;
        var link = new org.apache.ecs.html.A();
        link.setID(decodeString(11763, 27989));
        link.addAttribute(decodeString(11744, 4763), label);
        link.addElementToRegistry(Icon.PICTURE.render());
        link.addElementToRegistry(label + decodeString(11707, 31760));
        paragraph.addElement(link);

        paragraph.addElement(new org.apache.ecs.html.A().setID(decodeString(11681, -8733))
                .addElementToRegistry(Icon.CIRCLE_CLOSE.render()));
        dialog.setToolbar(paragraph);
        return dialog.buildForm(context);
    }

    private Element buildHeader(ViewContext context) {
        var heading = new H3();
        heading.setClass(decodeString(11593, 20066));
        String name = registration.isGroupView() ? context.getResourceString(
                decodeString(11706,
                        -25247))
                : StringEscapeUtils.escapeHtml4(registration.getLearnerName());
        heading.addElement(((new Span(name)).setClass(decodeString(11720, -9034))));

        var link = new org.apache.ecs.html.A();
        link.setOnClick(decodeString(11700, -27985));
        link.setClass(decodeString(11654, -4812));
        link.addElement( "" + context.getResourceString(decodeString(11655, 16690)) + "");

        var span = new Span();
        span.addElement(link);
        span.setClass(decodeString(11602, 32269));
        heading.addElement(span);
        return heading;
    }

    private static void addSubmitParams(ProgressContext enrollment, Form form) {
        if (enrollment.isManagerView()) {
            form.addElement( FormFields.hidden(
                    decodeString(11601, -22277), BooleanText.toText(true)));
            form.addElement(FormFields.encryptedHidden(
                    decodeString(11705, -3634),
                    enrollment.getUserDirectory().resolve(enrollment.getTargetUserId())));
            enrollment.addHiddenParameter(form, decodeString(11688, -9493));
        }
    }

    private Div buildStatusSection(ViewContext context, String status) {
        Div div = new Div();
        boolean flag = SessionMatcher.isFullMode();
        ResourceBundle bundle = context.getBundle();
        FilterPanel section = FilterPanel.create(decodeString(11665, -11396),
                registration.getFormAction(), bundle);
        boolean singleFlag = flag;
        section.setTitle(status);
        section.setCollapsible(true);
        section.setSubmitButton(true, null);
        section.addHiddenInput(decodeString(11677, 8241),
                decodeString(11677, 8241), registration.getWidgetData());
        section.addParameter(decodeString(11712, 32597),
                registration.getLearnerId());
        section.addParameter(decodeString(11650, -1079),
                registration.getTxCode().toUpperCase());
        section.addParameter(decodeString(11730, 6350),
                registration.getGrouping().name());
        if (registration.isManagerView()) {
            section.addParameter(decodeString(11601, -22277),
                    BooleanText.toText(true));
            section.addParameter(decodeString(11705, -3634),
                    registration.getUserDirectory().resolve(registration.getTargetUserId()) + "");
            section.addParameter(decodeString(11688, -9493),
                    registration.getTargetUserId());
        }

        var container = new ElementContainer();
        container.addElement( (new Label())
                .addElement(bundle.getString(decodeString(11734, 7394))));

        var current = ProgressFilter.fromCode(registration.getFilterCode());
        List options = new ArrayList();
        var filters = ProgressFilter.values();
        int len = filters.length;
        int i = 0;
        for ( ; i < len; ++i ) {
            var tab = filters[i];
            var option = new SelectOption(bundle.getString(tab.getLabelKey()), tab.getCode());
            if (tab == current) {
                option.setSelected(true);
            }

            options.add(option);
            if (!singleFlag) {
                break;
            }
        }

        var selector = new SelectBox();
        selector.setOptions( options);
        selector.setName(decodeString(11765, 7484));
        container.addElement(selector.generate());

        section.addContent(container);
        boolean expanded = registration.isExpanded();
        section.addParameter(decodeString(11759, 19869), expanded ? "" : "");

        var extraBox = new ElementContainer();
        if (!Validate.isBlank(registration.getContextKey())) {
            extraBox.addElement( FormFields.checkbox(
                    decodeString(11679, 26075), "",
                    "", expanded, bundle.getString(
                            decodeString(11685, -10119)))
                    .toElement());
        }

        section.addContent(extraBox);
        div.addElement(section.generate());
        return div;
    }

    public Table buildTable(ProgressContext enrollment, List<LearnerProgress> list) {
        ResourceBundle bundle = enrollment.getBundle();
        Table table = new Table();
        addMonthHeader(enrollment, table, bundle);
        addCourseRows(enrollment, table, bundle, enrollment.getPage(), list);
        table.setClass(decodeString(11708, 12121));
        return table;
    }

    // Finds the last marker before the displayed range and the first one at or after its end.
    private Pair<DeadlineMarker, DeadlineMarker> findNearestDates(Timestamp rangeStart,
             Timestamp rangeEnd, DeadlineMarker... markers) {
        List list = Lists.newArrayList();
        DeadlineMarker[] copy = markers;
        int length = copy.length;
        boolean flag = SessionMatcher.isFullMode();
        int index = 0;
        boolean singleFlag = flag;
        for ( ; index < length; ++index) {
            DeadlineMarker item = copy[index];
            if (item.getDate() != null && item.getDate().getTime() != 0L) {
                list.add(item);
            }
            if (!singleFlag) {
                break;
            }
        }

        List sorted = Ordering.natural().onResultOf( new DateKeyFunction(this)).sortedCopy(list);
        DeadlineMarker before = null;
        DeadlineMarker after = null;
        for (DeadlineMarker marker : (List<DeadlineMarker>) sorted) {
            if (marker.getDate().equals(rangeEnd) || marker.getDate().after(rangeEnd)) {
                after = marker;
                break;
            }
        }

        for ( int i = sorted.size() - 1; i >= 0; --i) {
            DeadlineMarker marker = (DeadlineMarker) sorted.get( i);
            if (marker.getDate().before(rangeStart)) {
                before = marker;
                break;
            }
        }

        return new Pair<>( before, after);
    }

    private Timestamp resolveStartDate(CourseItem courseItem) {
        var courseStart = courseItem == null ? null : registration.getCourseItem().getStartDate();
        var progress = registration.getProgress();
        Timestamp substituteTime = null;
        if ( progress != null && progress.getState() != ProgressState.COMPLETED_BY_SUBSTITUTE) {
            substituteTime = ProgressCalculator.earliest(progress.getDueDate(), progress.getExpiryDate());
        }

        return ProgressCalculator.earliest(courseStart, substituteTime);
    }

    private boolean isActiveInMonth( LearnerProgress entry, int month, Timestamp today) {
        return (( entry.getTargetDeadline() != null && entry.getTargetDeadline().getTime() != 0L
                && entry.getTargetDeadline().before(monthBoundaries[month + 1])
                && (entry.getCompletionDate() != null && !entry.getCompletionDate().before(monthBoundaries[month])
                        || entry.getCompletionDate() == null && monthBoundaries[month].before(today))) ? true
                       : (entry.getExpiryDeadline() != null && entry.getExpiryDeadline().getTime() != 0L
                               && entry.getExpiryDeadline().before(
                                   monthBoundaries[month + 1])
                       && monthBoundaries[month].before(today) ? true : false));
    }

    private String lateMarker( LearnerProgress entry, int month) {
        return isInMonth(entry.targetDate, month) ? decodeString(11739, 28483)
                : (isInMonth(entry.revisedTargetDate, month) ? decodeString(11737, 27128) : null);
    }

    private String extendedMarker( LearnerProgress entry, int month) {
        return isInMonth(entry.expiryDate, month) ? decodeString(11661, -1002)
                : (isInMonth(entry.revisedExpiryDate, month) ? decodeString(11676, -20540) : null);
    }

    private org.apache.ecs.html.A buildDateLink( DeadlineMarker marker, Calendar calendar, String linkClass,
            String spanClass) {
        var link = new org.apache.ecs.html.A(
                registration.getNavigationScript( calendar.get(1), calendar.get(2) - 5, false),
                (new Span()).setClass(spanClass));
        link.setClass(linkClass);
        return link;
    }

    @Override
    public void onUpdate(UpdateEvent event) {
    }

    @Override
    public String getHelpTopic() {
        return null;
    }

    private static final String[] encodedTable;
    private static final String[] decodedCache;

    // Builds the encoded string table used by decodeString.
    static {
        String[] strings = new String[148];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLen = '\u0015';
        int pos = -1;

        outer:
        while (true) {
            int keyBase = 55;
            pos++;
            String piece = source.substring(pos, pos + chunkLen);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buf = piece.toCharArray();
                int len = buf.length;
                int offset = 0;
                int key = keyBase;
                int flag = len <= 1 ? 0 : 1;

                while (true) {
                    if (flag != 0) {
                        if (len <= offset) {
                            String interned = (new String(buf)).intern();
                            switch (currentMode) {
                                case 0:
                                    strings[count++] = interned;
                                    if ((pos += chunkLen) < sourceLength) {
                                        chunkLen = source.charAt(pos);
                                        break;
                                    }

                                    encodedTable = strings;
                                    decodedCache = new String[148];
                                    primaryLabel = decodeString(11760, 975);
                                    secondaryLabel = decodeString(11648, -24295);
                                    break outer;
                                default:
                                    strings[count++] = interned;
                                    if ((pos += chunkLen) < sourceLength) {
                                        chunkLen = source.charAt(pos);
                                        continue outer;
                                    }

                                    source = "";
                                    sourceLength = "".length();
                                    chunkLen = '\u0002';
                                    pos = -1;
                                    break;
                            }

                            keyBase = 244;
                            ++pos;
                            piece = source.substring(pos, pos + chunkLen);
                            mode = 0;
                            break;
                        }

                        flag = 0;
                        continue;
                    }

                    int xorKey = key;
                    int index = offset;
                    while (true) {
                        int mask;
                        switch (offset % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 166;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 68;
                            break;
                        default:
                            mask = 239;
                        }

                        buf[index] = (char) (buf[index] ^ (xorKey ^ mask));
                        ++offset;
                        if (key != 0) {
                            flag = 1;
                            break;
                        }
                        xorKey = key;
                        index = key;
                    }
                }
            }
        }
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(int code, int seed) {
        int slot = (code ^ 0x2dc3) & '\uffff';
        if (decodedCache[slot] == null) {
            char[] chars = encodedTable[slot].toCharArray();
            var shift = switch (chars[0] & 255) {
                case 0 -> 15;
                case 1 -> 163;
                case 2 -> 92;
                case 3 -> 186;
                case 4 -> 115;
                case 5 -> 4;
                case 6 -> 142;
                case 7 -> 42;
                case 8 -> 251;
                case 9 -> 223;
                case 10 -> 47;
                case 11 -> 250;
                case 12 -> 187;
                case 13 -> 130;
                case 14 -> 236;
                case 15 -> 231;
                case 16 -> 133;
                case 17 -> 43;
                case 18 -> 29;
                case 19 -> 108;
                case 20 -> 255;
                case 21 -> 196;
                case 22 -> 122;
                case 23 -> 224;
                case 24 -> 207;
                case 25 -> 144;
                case 26 -> 119;
                case 27 -> 185;
                case 28 -> 204;
                case 29 -> 18;
                case 30 -> 79;
                case 31 -> 164;
                case 32 -> 13;
                case 33 -> 95;
                case 34 -> 112;
                case 35 -> 101;
                case 36 -> 10;
                case 37 -> 110;
                case 38 -> 180;
                case 39 -> 241;
                case 40 -> 49;
                case 41 -> 243;
                case 42 -> 232;
                case 43 -> 141;
                case 44 -> 14;
                case 45 -> 240;
                case 46 -> 177;
                case 47 -> 19;
                case 48 -> 216;
                case 49 -> 0;
                case 50 -> 27;
                case 51 -> 156;
                case 52 -> 157;
                case 53 -> 237;
                case 54 -> 138;
                case 55 -> 149;
                case 56 -> 233;
                case 57 -> 67;
                case 58 -> 201;
                case 59 -> 125;
                case 60 -> 193;
                case 61 -> 178;
                case 62 -> 235;
                case 63 -> 118;
                case 64 -> 96;
                case 65 -> 11;
                case 66 -> 194;
                case 67 -> 171;
                case 68 -> 48;
                case 69 -> 249;
                case 70 -> 46;
                case 71 -> 38;
                case 72 -> 99;
                case 73 -> 153;
                case 74 -> 176;
                case 75 -> 154;
                case 76 -> 214;
                case 77 -> 63;
                case 78 -> 32;
                case 79 -> 212;
                case 80 -> 183;
                case 81 -> 221;
                case 82 -> 158;
                case 83 -> 71;
                case 84 -> 107;
                case 85 -> 65;
                case 86 -> 87;
                case 87 -> 239;
                case 88 -> 190;
                case 89 -> 210;
                case 90 -> 197;
                case 91 -> 148;
                case 92 -> 127;
                case 93 -> 139;
                case 94 -> 45;
                case 95 -> 23;
                case 96 -> 91;
                case 97 -> 168;
                case 98 -> 192;
                case 99 -> 254;
                case 100 -> 7;
                case 101 -> 54;
                case 102 -> 75;
                case 103 -> 94;
                case 104 -> 57;
                case 105 -> 1;
                case 106 -> 52;
                case 107 -> 16;
                case 108 -> 222;
                case 109 -> 105;
                case 110 -> 238;
                case 111 -> 17;
                case 112 -> 85;
                case 113 -> 200;
                case 114 -> 76;
                case 115 -> 28;
                case 116 -> 205;
                case 117 -> 35;
                case 118 -> 120;
                case 119 -> 88;
                case 120 -> 83;
                case 121 -> 170;
                case 122 -> 198;
                case 123 -> 98;
                case 124 -> 151;
                case 125 -> 62;
                case 126 -> 37;
                case 127 -> 248;
                case 128 -> 184;
                case 129 -> 8;
                case 130 -> 53;
                case 131 -> 234;
                case 132 -> 22;
                case 133 -> 143;
                case 134 -> 126;
                case 135 -> 208;
                case 136 -> 162;
                case 137 -> 174;
                case 138 -> 66;
                case 139 -> 124;
                case 140 -> 213;
                case 141 -> 129;
                case 142 -> 161;
                case 143 -> 6;
                case 144 -> 226;
                case 145 -> 104;
                case 146 -> 21;
                case 147 -> 159;
                case 148 -> 199;
                case 149 -> 181;
                case 150 -> 55;
                case 151 -> 215;
                case 152 -> 179;
                case 153 -> 245;
                case 154 -> 160;
                case 155 -> 106;
                case 156 -> 103;
                case 157 -> 165;
                case 158 -> 175;
                case 159 -> 51;
                case 160 -> 56;
                case 161 -> 220;
                case 162 -> 69;
                case 163 -> 81;
                case 164 -> 172;
                case 165 -> 82;
                case 166 -> 97;
                case 167 -> 227;
                case 168 -> 211;
                case 169 -> 89;
                case 170 -> 50;
                case 171 -> 3;
                case 172 -> 219;
                case 173 -> 34;
                case 174 -> 58;
                case 175 -> 116;
                case 176 -> 252;
                case 177 -> 80;
                case 178 -> 30;
                case 179 -> 117;
                case 180 -> 135;
                case 181 -> 155;
                case 182 -> 202;
                case 183 -> 20;
                case 184 -> 12;
                case 185 -> 253;
                case 186 -> 228;
                case 187 -> 72;
                case 188 -> 73;
                case 189 -> 247;
                case 190 -> 128;
                case 191 -> 147;
                case 192 -> 206;
                case 193 -> 74;
                case 194 -> 169;
                case 195 -> 111;
                case 196 -> 31;
                case 197 -> 145;
                case 198 -> 140;
                case 199 -> 36;
                case 200 -> 109;
                case 201 -> 230;
                case 202 -> 90;
                case 203 -> 146;
                case 204 -> 5;
                case 205 -> 182;
                case 206 -> 217;
                case 207 -> 136;
                case 208 -> 189;
                case 209 -> 242;
                case 210 -> 102;
                case 211 -> 26;
                case 212 -> 209;
                case 213 -> 9;
                case 214 -> 195;
                case 215 -> 132;
                case 216 -> 167;
                case 217 -> 188;
                case 218 -> 166;
                case 219 -> 123;
                case 220 -> 25;
                case 221 -> 134;
                case 222 -> 114;
                case 223 -> 77;
                case 224 -> 61;
                case 225 -> 39;
                case 226 -> 41;
                case 227 -> 244;
                case 228 -> 229;
                case 229 -> 2;
                case 230 -> 203;
                case 231 -> 93;
                case 232 -> 84;
                case 233 -> 78;
                case 234 -> 131;
                case 235 -> 225;
                case 236 -> 150;
                case 237 -> 70;
                case 238 -> 100;
                case 239 -> 60;
                case 240 -> 40;
                case 241 -> 64;
                case 242 -> 218;
                case 243 -> 137;
                case 244 -> 173;
                case 245 -> 86;
                case 246 -> 121;
                case 247 -> 33;
                case 248 -> 113;
                case 249 -> 24;
                case 250 -> 68;
                case 251 -> 44;
                case 252 -> 246;
                case 253 -> 191;
                case 254 -> 59;
                default -> 152;
            };
            var originalShift = shift;
            shift = (seed & 255) - originalShift;
            if ( shift < 0) {
                shift += 256;
            }

            seed = ((seed & '\uffff') >>> 8) - originalShift;
            if ( seed < 0) {
                seed += 256;
            }

            for ( int pos = 0; pos < chars.length; ++pos) {
                if ( pos % 2 == 0) {
                    chars[ pos] = (char) (chars[ pos] ^ shift);
                    shift = ((shift >>> 3 | shift << 5) ^ chars[ pos]) & 255;
                } else {
                    chars[ pos] = (char) (chars[ pos] ^ seed);
                    seed = ((seed >>> 3 | seed << 5) ^ chars[ pos]) & 255;
                }
            }

            decodedCache[slot] = (new String(chars)).intern();
        }

        return decodedCache[slot];
    }
}
