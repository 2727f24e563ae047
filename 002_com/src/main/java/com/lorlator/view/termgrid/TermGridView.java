/*
 * Renders a twelve-month grid page that shows each course item's progress month by month. It also
 * supplies static helpers that build a course-detail panel and status labels. The constructor
 * keeps the request and records and prepares a script renderer and a mail-merge dialog. The page
 * hooks (initialize, decorate, the format methods) register assets and write output, and both
 * formatBody and renderElement call buildPageBody to assemble navigation, filters, the action bar,
 * the grid and the dialog form. Inside buildTable, addMonthHeader must run before addRecordRows,
 * because the header fills the shared monthStarts boundaries that every per-month check reads.
 * Display strings and CSS class names come from decodeString, which caches each decoded table
 * slot.
 */
package com.lorlator.view.termgrid;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.equivalence.EnrollmentResolver;
import com.lorlator.appl.equivalence.Row2;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.progress.model.CompletionFilter;
import com.lorlator.appl.progress.CourseItemProgress;
import com.lorlator.appl.progress.model.CourseMode;
import com.lorlator.appl.progress.Outcome;
import com.lorlator.appl.progress.ProgressBuilder;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.progress.model.ProgressRequest;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.transcript.Assignment;
import com.lorlator.appl.transcript.EvaluatedRecord;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.content.ContentSink;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.format.ProgressText;
import com.lorlator.html.HtmlHelper;
import com.lorlator.tx.mail.MailConfiguration;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.ProgressContext;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ViewToggle;
import com.lorlator.view.component.filter.FilterPanel;
import com.lorlator.view.component.icon.ComponentType;
import com.lorlator.view.component.select.SelectItem;
import com.lorlator.view.component.select.SelectList;
import com.lorlator.view.component.select.SelectOption;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.view.mail.DisplayMode;
import com.lorlator.view.mail.MailMergeDialog;
import com.lorlator.view.progress.ProgressRowRenderer;
import com.lorlator.view.util.ElementRenderer;
import com.lorlator.view.util.ViewUrlHelper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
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
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

/**
 * Serves both as a full page and as an embeddable page component. Per-render state lives in
 * instance fields: the month boundaries, the records and the section map.
 */
public class TermGridView extends BasePage implements PageComponent {

    /**
     * Limits the jump links in the first and last grid columns. A boundary date gets a link only
     * when its year is strictly within four years of today's year, so with today's year Y, years
     * Y-3 through Y+3 qualify.
     */
    private static final int LOOKAROUND_YEARS = 4;

    /**
     * Thirteen boundaries. Slots 0 to 11 hold the start of each displayed month, and slot 12 holds
     * the start of the month after the last column, so month m covers the half-open span from
     * monthStarts[m] up to monthStarts[m + 1]. Slots stay null until addMonthHeader fills them.
     */
    private Timestamp[] monthStarts = new Timestamp[13];

    /**
     * Built from the learner key in the constructor. It adds its scripts in decorate and renders
     * into the last div of buildPageBody.
     */
    private ElementRenderer scriptWriter;

    /**
     * Request holding the dates, filters, user, mode flags and data sources that every builder in
     * this class reads.
     */
    private ProgressRequest termModel;

    /**
     * One grid row is produced per element, in list order.
     */
    private List<CourseItemProgress> records;

    /**
     * Created in the constructor and so set after construction; the render and lifecycle paths
     * still check it for null before use.
     */
    private MailMergeDialog dialog;

    /**
     * Grouped records keyed by learning id. It is assigned only by withSections, and
     * createRecordCell calls get on it, so withSections must be called before the grid rows are
     * built.
     */
    private Map<String, List<EvaluatedRecord>> courseSections;

    /**
     * Inclusive first and last column indexes of the month loops; the loops run over all twelve
     * columns.
     */
    private static final int FIRST_MONTH = 0;

    private static final int LAST_MONTH_INDEX = 11;

    /**
     * Assigned once in the static initializer from decodeString.
     */
    private static final String LABEL_KEY;

    /**
     * Date pattern used by addMonthHeader to format each month header cell in the bundle's locale.
     */
    private static final String MONTH_PATTERN;

    /**
     * Raw table of 148 entries that decodeString reads by slot; filled in full by the static
     * initializer.
     */
    private static final String[] encodedStrings;

    /**
     * Parallel cache with the same length as encodedStrings. A slot stays null until decodeString
     * first decodes it.
     */
    private static final String[] decodedStrings;

    // builds the encoded string table, then decodes the constants
    static {
        // The table is filled from consecutive chunks of the data string. Each chunk's length is
        // read from the character that follows the previous chunk, and the outer loop's index++
        // then steps past that length character.
        String[] table = new String[148];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk only; every later length comes from data.charAt after the
        // previous chunk.
        char chunkLength = '\u001f';
        int index = -1;
        read:
        while (true) {
            // The per-character mask is seed XOR key, so the seed differs between the two data
            // passes (168 here, 143 below).
            int seed = 168;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int key;
                    // The key cycles through seven constants by position modulo 7, so position 7
                    // reuses the key of position 0.
                    switch (pos % 7) {
                        case 0:
                            key = 200;
                            break;
                        case 1:
                            key = 107;
                            break;
                        case 2:
                            key = 233;
                            break;
                        case 3:
                            key = 26;
                            break;
                        case 4:
                            key = 135;
                            break;
                        case 5:
                            key = 154;
                            break;
                        default:
                            key = 85;
                            break;
                    }
                    // XOR with the combined mask. Applying the same mask again restores the input,
                    // so no separate inverse is needed.
                    chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                    pos++;
                } while (pos < chars.length);
                // Interned, so equal table entries share one String instance.
                String decoded = new String(chars).intern();
                // pass is -1 while reading the first data source and 0 after switching to the
                // second. Reaching the end of the second source finishes the initializer.
                switch (pass) {
                    case 0:
                        table[count++] = decoded;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        // The table and the empty cache array are published before the two
                        // constants are decoded, because decodeString reads both arrays.
                        encodedStrings = table;
                        decodedStrings = new String[148];
                        MONTH_PATTERN = decodeString(24159, 27043);
                        LABEL_KEY = decodeString(24161, -31663);
                        break read;
                    default:
                        table[count++] = decoded;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            continue read;
                        }
                        // The first source is exhausted, so the index and chunk length are reset
                        // to start reading the second source with a new seed.
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\n';
                        index = -1;
                        break;
                }
                // The seed for the second source. index++ skips the length character just read, as
                // in the first pass.
                seed = 143;
                index++;
                chunk = data.substring(index, index + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Keeps the request and the record list by reference, builds the script renderer keyed by the
     * learner key, and creates the mail-merge dialog from the request's mail configuration
     * (sender, subject, message) and the session language, set to dialog display mode. Callers
     * must still call withSections before rendering, because row building reads courseSections.
     */
    public TermGridView(ProgressRequest termContext, List<CourseItemProgress> records) {
        this.termModel = termContext;
        this.records = records;
        this.scriptWriter = new ElementRenderer(termContext.getLearnerKey(), decodeString(24134, -16403), String.valueOf(decodeString(24082, -21132)), decodeString(24181, 25865));

        MailConfiguration mailContext = termContext.getMailConfiguration();

        dialog = new MailMergeDialog(mailContext, mailContext.getSender(), mailContext.getSubject(), null, mailContext.getMessage(), null, termContext.getSession().getLanguageId(), "", termContext.getMailContext(), false, "")
                .withDisplayMode(DisplayMode.DIALOG);
    }

    /**
     * Stores the given map as is, without copying, and returns this so it can be chained after the
     * constructor.
     */
    public TermGridView withSections(Map<String, List<EvaluatedRecord>> map) {
        courseSections = map;
        return this;
    }

    @Override
    protected boolean isHeadingEnabled() {
        return true;
    }

    /**
     * Initializes the base page first, then the dialog with the same context, and adds the
     * dialog's stylesheet names through appendCssFileNames.
     */
    @Override
    public void initialize(ViewContext ctx) {
        super.initialize(ctx);
        if (dialog != null) {
            dialog.initialize(ctx);
            appendCssFileNames(dialog.getCssFileNames());
        }
    }

    /**
     * The renderer's scripts go onto the query first. The base page then decorates a query with
     * message and dialog support applied, and the dialog decorates last using the original query.
     */
    @Override
    public void decorate(JQuery query, ViewContext ctx) {
        scriptWriter.addScripts(query);

        super.decorate(query.jMessage(ctx).dialog(), ctx);

        if (dialog != null) {
            dialog.decorate(query, ctx);
        }

    }

    /**
     * Contributes four script names to the caller's list and does not call the base
     * implementation.
     */
    @Override
    public void appendJavaScriptFileNames(List<String> list) {
        list.add(decodeString(24165, 32253));
        list.add(decodeString(24141, -8343));
        list.add(decodeString(24086, 10266));
        list.add(decodeString(24233, 25473));
    }

    /**
     * Emits the base header first, then this page's extra header content after it.
     */
    @Override
    protected void formatHTMLHeader(ViewContext ctx) {
        super.formatHTMLHeader(ctx);
        appendHeaderContent(ctx);
    }

    @Override
    protected String getTitle(ViewContext ctx) {
        return ctx.getResourceString(decodeString(24142, 20844));
    }

    @Override
    protected void formatHeading(ViewContext ctx) {
        // Writes the localized title text as the heading, using the same resource lookup as
        // getTitle(ctx).
        ctx.getPageBuffer().append(getTitle(ctx));
    }

    /**
     * Builds an LI holding an empty span with the inner class, followed by the localized text for
     * key; the outer class goes on the LI.
     */
    private Element buildListItem(String outerClass, String innerClass, String key, ViewContext context) {
        return new LI(new Span().setClass(innerClass)).addElement(context.getResourceString(key)).setClass(outerClass);
    }

    @Override
    protected void formatBody(ViewContext ctx) {
        // Builds the same body element that renderElement returns and appends its HTML text to the
        // page buffer.
        Element element = buildPageBody(ctx);
        ctx.getPageBuffer().append(element.toString());
    }

    /**
     * Builds a div with two spans. The left span holds a single link. The right span holds an
     * action button, an optional mail button, a view toggle and the status selector, which is
     * preselected to the request's current completion filter.
     */
    private Element buildActionBar(ResourceBundle bundle, boolean showMail) {
        Div div = new Div();

        Span span = new Span();
        span.addElement(FormFields.createLink(decodeString(24096, 18952), "", bundle.getString(decodeString(24109, -25560))));
        div.addElement(span.setClass(decodeString(24191, -3774)));

        Span span2 = new Span();

        Button button = new Button();
        button.setClass(decodeString(24114, 20628));
        Span span3 = new Span();
        span3.setClass(decodeString(24074, 26580));
        button.addElement(span3);
        button.addElement(bundle.getString(decodeString(24169, -10921)));
        button.setOnClick(decodeString(24240, -21050));
        span2.addElement(button);

        // showDisabler is not used here; showMail comes from buildPageBody and is true when the
        // mail settings are not disabled, so the envelope button is left out otherwise.
        if (showMail) {
            // Reassigning the variable does not touch the first button, which is already inside
            // span2.
            button = new Button();
            button.addElement(ComponentType.ENVELOPE_ALT.toElement());
            button.addElement(bundle.getString(decodeString(24073, -28156)));
            button.setID(decodeString(24098, -27606));
            button.setClass(decodeString(24114, 20628));
            span2.addElement(button);
        }

        span2.addElement(new ViewToggle(bundle.getString(decodeString(24125, 14984)), decodeString(24255, 29967)).generate());
        // The selector gets the filter enum's name, which buildStatusSelector compares with each
        // option's value.
        span2.addElement(buildStatusSelector(bundle, termModel.getCompletionFilter().name()).generate());

        div.addElement(span2.setClass(decodeString(24115, -4814)));

        return div.setClass(decodeString(24154, -3718));
    }

    /**
     * Creates one option per CompletionFilter constant in declaration order, labelled from the
     * bundle and valued with the constant's name. Only the option whose value equals selectedValue
     * is marked selected; if nothing matches, no option is selected. The list is named with the
     * same decoded string the filter panel uses for its completion-filter hidden field.
     */
    private SelectList buildStatusSelector(ResourceBundle bundle, String selectedValue) {
        List<SelectItem> arrayList = new ArrayList<>();

        for (CompletionFilter statusOption : CompletionFilter.values()) {
            SelectOption selectOption = new SelectOption(bundle.getString(statusOption.getLabelKey()), statusOption.name());
            arrayList.add(selectOption);
            if (selectOption.getValue().equals(selectedValue)) {
                selectOption.setSelected(true);
            }
        }

        SelectList optionGroup = new SelectList(arrayList.toArray(new SelectOption[arrayList.size()]));
        optionGroup.setName(decodeString(24079, -10484));
        optionGroup.setId(decodeString(24075, -9961));
        return optionGroup;
    }

    /**
     * Adds two header rows. The first holds a label cell spanning both rows and a navigation cell
     * spanning the twelve month columns. The second holds one cell per month, each carrying start
     * and end attributes in milliseconds. As a side effect it fills all thirteen monthStarts
     * slots, which addRecordRows, cellStyle and isInMonth depend on.
     */
    private void addMonthHeader(ProgressRequest termContext, Table table, ResourceBundle bundle) {
        THead tHead = new THead();
        TR tr = new TR();

        // The label key depends on whether the request is a team view.
        tr.addElement(new TH(bundle.getString(termContext.isTeamView() ? decodeString(24190, 12850) : decodeString(24120, -31715))).setRowSpan(2).setClass(decodeString(24132, 14025)));

        Calendar startCal = termContext.getToday();
        int startYear = startCal.get(Calendar.YEAR);

        Calendar calendar = termContext.getDisplayStart();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        Button previousBut = new Button().addElement(new Span().setClass(decodeString(24251, 19452)));
        Button nextBut = new Button().addElement(new Span().setClass(decodeString(24189, -1508)));

        // With today's year Y, previous is enabled while the displayed year is above Y-3 and next
        // while it is below Y+3, so navigation stays within years Y-3 to Y+3.
        if (year > startYear - 3) {
            // The load script keeps the start month and moves the year by one in either direction.
            previousBut.setOnClick(termContext.getLoadScript(year - 1, month, true));
        } else {
            previousBut.setDisabled(true);
        }
        if (year < startYear + 3) {
            nextBut.setOnClick(termContext.getLoadScript(year + 1, month, true));
        } else {
            nextBut.setDisabled(true);
        }

        // A window starting in January stays within one year. Any other start month spans two
        // years, so the caption reads year/year+1; for example, a start at month index 8 of year Y
        // shows Y/Y+1.
        StringBuilder stringBuilder = new StringBuilder(Integer.toString(year));

        if (month != 0) {
            stringBuilder.append('/').append(Integer.toString(year + 1));
        }


        TH th = new TH();
        // The caption is placed between the previous and next buttons through the bundle's message
        // pattern.
        th.addElement(previousBut.setClass(decodeString(24101, -3274))).addElement(MessageFormat.format(bundle.getString(decodeString(24128, -11461)), stringBuilder.toString())).addElement(nextBut.setClass(decodeString(24115, -4814)));
        tr.addElement(th.setColSpan(12).setClass(decodeString(24188, 27105)));

        // Setting the displayed calendar makes month names use that calendar's fields and time
        // zone, in the bundle's locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_PATTERN, bundle.getLocale());
        simpleDateFormat.setCalendar(calendar);

        // The month cells start from the same base class string as the grid's body cells.
        StringBuilder headerClass = new StringBuilder(decodeString(24097, 11699));
        TR tr2 = new TR();

        for (int i = FIRST_MONTH; i <= LAST_MONTH_INDEX; ++i) {
            // Read again on each pass, because the calendar is advanced by one month at the end of
            // every iteration.
            month = calendar.get(Calendar.MONTH);
            boolean z = false;

            // Trims back to five characters, which drops the suffixes the previous month appended
            // before new ones are added.
            headerClass.setLength(5);
            // January columns get an extra class suffix.
            if (month == 0) {
                headerClass.append(decodeString(24244, 28408));
            }

            // Months outside today's year get one suffix. Today's own month gets another suffix
            // and sets z. Other months of today's year get neither.
            if (calendar.get(Calendar.YEAR) != startYear) {
                headerClass.append(decodeString(24080, 29933));
            } else if (month == startCal.get(Calendar.MONTH)) {
                headerClass.append(decodeString(24077, 24223));
                z = true;
            }

            TH th2 = new TH(simpleDateFormat.format(calendar.getTime()));
            tr2.addElement(th2.setClass(headerClass.toString()));

            // Recorded before the calendar advances, so slot i is the start of column i.
            monthStarts[i] = new Timestamp(calendar.getTimeInMillis());
            // The start attribute uses today's exact time for the current-month cell and the month
            // start for every other cell.
            th2.addAttribute(decodeString(24248, 19599), Long.valueOf(z ? startCal.getTimeInMillis() : calendar.getTimeInMillis()));
            calendar.add(Calendar.MONTH, 1);

            // Read after advancing, so the end attribute equals the next month's start.
            th2.addAttribute(decodeString(24133, 6863), Long.valueOf(calendar.getTimeInMillis()));
        }

        // After twelve advances the calendar sits at the month following the last column, which
        // gives the exclusive upper bound for column 11.
        monthStarts[12] = new Timestamp(calendar.getTimeInMillis());

        tHead.addElement(tr).addElement(tr2);

        table.addElement(tHead);
    }

    /**
     * For each record, builds one row: a description cell from createRecordCell, then twelve month
     * cells. Each month cell gets a style attribute from cellStyle and a class built from
     * deadline, marker and start-month suffixes. It may also get marker spans, jump links in the
     * first and last columns, and a day label in the course-start or deadline month. monthStarts
     * must already be filled by addMonthHeader.
     */
    private void addRecordRows(ProgressRequest termContext, Table table, ResourceBundle bundle, ViewContext viewContext, List<CourseItemProgress> records) {
        boolean strictMode;
        Course2 course = termContext.getCourse();
        // The earliest of the course start and the request's progress-entry dates, as computed by
        // getStartTime.
        Timestamp courseStart = getStartTime(course);

        // Passed to cellStyle, where a true value stops finished required items from counting as
        // marked.
        strictMode = termContext.isResettable();

        TD thisTd;

        // A single access checker is built for the whole table and reused for every row.
        ReviewAccessChecker eligibilityChecker = new ReviewAccessChecker(termContext.getDataSource(), termContext.getSession(), termContext.getSite(), termContext.getEnvironment());
        TBody tBody = new TBody();

        for (CourseItemProgress tr : records) {
            // Takes the record's effective date, but switches to courseStart when that date is
            // missing or later than courseStart. For example, an effective date in column 5 with
            // courseStart in column 3 yields courseStart.
            Timestamp deadlineST = tr.getEffectiveDate();
            if (deadlineST == null || (courseStart != null && courseStart.before(deadlineST))) {
                deadlineST = courseStart;
            }

            TR tr2 = new TR();
            tr2.addElement(createRecordCell(viewContext, bundle, tr, eligibilityChecker));

            // Fetched again per record. It supplies today's year and then serves as scratch for
            // the setTime calls below.
            Calendar calendar = termContext.getToday();
            int timeWindowYear = calendar.get(Calendar.YEAR);

            // The environment's current time acts as "now" for the deadline and style checks of
            // every cell in this row.
            Timestamp day = termContext.getEnvironment().getCurrentTime();

            // Six candidate dates go into findBoundaries, which returns the latest one before the
            // first column and the earliest one at or after the end of the last column. The flag
            // is true for the two start dates and false for the rest.
            Pair<DateEntry, DateEntry> pair = findBoundaries(monthStarts[FIRST_MONTH], monthStarts[12],
                    new DateEntry(this, tr.startTime, true),
                    new DateEntry(this, tr.earliestStart, true),
                    new DateEntry(this, tr.endTime, false),
                    new DateEntry(this, tr.latestEnd, false),
                    new DateEntry(this, tr.getEffectiveDate(), false),
                    new DateEntry(this, courseStart, false));

            for (int m = FIRST_MONTH; m <= LAST_MONTH_INDEX; ++m) {
                thisTd = new TD();
                // The attribute value is one of cellStyle's results and may be the empty string.
                thisTd.addAttribute(decodeString(24076, -14754), cellStyle(tr, deadlineST, day, m, strictMode));

                StringBuilder stringBuilder = new StringBuilder(decodeString(24097, 11699));

                // check for and mark deadline months
                if (isDeadlineInMonth(tr, m, day)) {
                    // Appends the deadline suffix when isDeadlineInMonth holds for this column.
                    stringBuilder.append(decodeString(24149, -31380));
                }

                // The start-time marker takes priority over the earliest-start marker. Either one
                // adds its class suffix and an empty span.
                String s_1 = getFirstMarker(tr, m);
                if (s_1 != null) {
                    stringBuilder.append(s_1);
                    thisTd.addElement(new Span().setClass(decodeString(24160, -21101)));
                }

                // The end marker, with end time taking priority over latest end, is handled the
                // same way but uses a different span class.
                String s_2 = getSecondMarker(tr, m);
                if (s_2 != null) {
                    stringBuilder.append(s_2);
                    thisTd.addElement(new Span().setClass(decodeString(24069, -7076)));
                }

                // Only the first column can link back, and only when the earlier boundary's year
                // is above Y-4; a boundary in year Y-4 gets no link, while one in Y-3 does.
                if (m == FIRST_MONTH && pair.getFirst() != null) {
                    calendar.setTime(pair.getFirst().getDate());
                    if (calendar.get(Calendar.YEAR) > timeWindowYear - LOOKAROUND_YEARS) {
                        thisTd.addElement(createMonthLink(pair.getFirst(), calendar, decodeString(24176, -28931), decodeString(24185, -3480)));
                    }
                }

                // Only the last column can link forward, and only when the later boundary's year
                // is below Y+4.
                if (m == LAST_MONTH_INDEX && pair.getSecond() != null) {
                    calendar.setTime(pair.getSecond().getDate());
                    if (calendar.get(Calendar.YEAR) < timeWindowYear + LOOKAROUND_YEARS) {
                        thisTd.addElement(createMonthLink(pair.getSecond(), calendar, decodeString(24126, -20072), decodeString(24136, 20486)));
                    }
                }


                // Each flag is true when its date falls inside this column's half-open month span;
                // a null date gives false.
                boolean isInRecordMonth = isInMonth(tr.getStartBound(), m);
                boolean isInCourseStartMonth = isInMonth(courseStart, m);
                boolean isInDeadlineMonth = isInMonth(tr.getEffectiveDate(), m);


                // The course-start month takes priority over the deadline month. Both add the same
                // class suffix, and both add a span only when the record's own start bound lies in
                // a different month.
                if (isInCourseStartMonth) {
                    stringBuilder.append(decodeString(24105, 15966));

                    if (!isInRecordMonth) {
                        thisTd.addElement(new Span().setClass(decodeString(24069, -7076)));
                    }

                    // The course start is converted to a local date using the course duration and
                    // time zone before its day of month is read.
                    calendar.setTime(CourseItem.toLocalDate(courseStart, course.getDuration(), course.getTimeZone()));
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    String startDayStr = Integer.toString(startDay);

                    // When the deadline falls in the same month on a different day, the label
                    // shows a range joined by the decoded separator. deadlineST == courseStart
                    // compares references, which is true exactly when deadlineST was replaced at
                    // the top of the loop. For example, start day 3 and resolved day 17 give 3,
                    // separator, 17 in that case, and 17, separator, 3 otherwise.
                    if (isInDeadlineMonth) {
                        calendar.setTime(tr.getResolvedDate());
                        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                        if (startDay != endDay) {
                            if (deadlineST == courseStart) {
                                startDayStr = startDay + decodeString(24145, -26116) + endDay;
                            } else {
                                startDayStr = endDay + decodeString(24145, -26116) + startDay;
                            }
                        }
                    }
                    // The day text fills the bundle's label pattern.
                    String label = MessageFormat.format(bundle.getString(decodeString(24175, -20032)), startDayStr);

                    Span span = new Span(label);
                    span.setClass(decodeString(24151, 23188));
                    thisTd.addElement(span);
                } else if (isInDeadlineMonth) {
                    // Deadline-only month: same suffix and span rule as above, with a label
                    // showing the resolved date's day of month.
                    stringBuilder.append(decodeString(24105, 15966));
                    if (!isInRecordMonth) {
                        thisTd.addElement(new Span().setClass(decodeString(24069, -7076)));
                    }

                    calendar.setTime(tr.getResolvedDate());
                    String label = MessageFormat.format(bundle.getString(decodeString(24175, -20032)), Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

                    Span span = new Span(label);
                    span.setClass(decodeString(24151, 23188));
                    thisTd.addElement(span);
                }

                // The class is set only after every suffix for this column has been appended.
                tr2.addElement(thisTd.setClass(stringBuilder.toString()));
            }
            tBody.addElement(tr2);
        }
        table.addElement(tBody);
    }

    /**
     * Chooses the cell style by checks in order. A non-required record outside team view, or a
     * month that ends before first access while not overdue and not marked, gets the empty string.
     * A complete record whose end bound is missing or inside or before this month gets the
     * completed style. A marked, overdue or hidden record gets the alert style. Anything else gets
     * the default style. For example, an incomplete required record with deadlineST in column 2
     * and now in column 6 is overdue in column 4, because column 4's start is after the deadline.
     */
    private String cellStyle(CourseItemProgress termRecord, Timestamp deadlineST, Timestamp day, int m, boolean strictMode) {
        String cssClass = "";

        boolean x = !termRecord.required && !termModel.isTeamView();
        // True when first access is at or after the end of month m, so the months before the
        // learner first opened the item stay blank.
        boolean stopDraw = (termRecord.getFirstAccess() != null) && (!termRecord.getFirstAccess().before(monthStarts[m + 1]));
        // A finished required item counts as marked only when strictMode is false.
        boolean marker = termRecord.required && !strictMode && CourseStatus.isFinished(termRecord.activityStatus);
        boolean deadlinePlusStart = (termRecord.getEndBound() == null || termRecord.getEndBound().before(monthStarts[m + 1]));
        boolean deadlinePlusNow = isMonthAfter(deadlineST, day, m);

        if (x || (stopDraw && !deadlinePlusNow && !marker)) {
            cssClass = "";
        } else if (termRecord.isComplete() && deadlinePlusStart) {
            cssClass = decodeString(24104, 31291);
        } else if (marker || deadlinePlusNow || termRecord.hidden) {
            cssClass = decodeString(24234, -2705);
        } else {
            cssClass = decodeString(24072, 10398);
        }

        return cssClass;
    }

    /**
     * Returns false without a deadline. Otherwise it checks whether the reference time is after
     * the deadline, using the exact time inside month dd and the month start elsewhere. For
     * example, with a deadline mid-month 5, month 4 is not after it while month 6 is, even if
     * month 6 is still ahead of now.
     */
    private boolean isMonthAfter(Timestamp deadlineST, Timestamp work, int dd) {
        if (deadlineST == null) {
            return false;
        }

        // outside the month the month start is compared instead of the given time
        if (!isInMonth(work, dd)) {
            work = monthStarts[dd];
        }
        return work.after(deadlineST);
    }

    /**
     * Checks review access for the request's user with the record's learning id and code. The
     * record counts as grouped when its section list has entries. Outside team view, the required
     * or optional label is joined to the status text with the decoded separator, or used alone
     * when there is no status element. The cell holds the rule span, the title link and the status
     * paragraph.
     */
    private TD createRecordCell(ViewContext ctx, ResourceBundle bundle, CourseItemProgress tr, ReviewAccessChecker ec) {
        boolean eligible = ec.checkAccess(this.termModel.getUser(), tr.learningId, tr.code);
        // Requires withSections to have run; courseSections is dereferenced here.
        List<EvaluatedRecord> secs = this.courseSections.get(tr.learningId);
        boolean isGrouped = secs != null && secs.size() > 0;
        GenericElement element = describeStatus(bundle, tr.activityStatus, tr.getEntry(), isGrouped, eligible, false);
        if (!this.termModel.isTeamView()) {
            String required = bundle.getString(tr.required ? decodeString(24171, -16660) : decodeString(24090, 32407));
            if (element == null) {
                element = new StringElement(required);
            } else {
                element.setTagText(element.getTagText() + decodeString(24145, -26116) + required);
            }
        }
        return new TD().addElement(tr.rule.createSpan(bundle.getLocale(), "", false)).addElement(createTitleLink(ctx, this.termModel, tr)).addElement(HtmlHelper.wrapInParagraph(element).setClass(decodeString(24187, 9943)));
    }

    /**
     * The link text is the attempt formatted through the context's title-and-id format. The click
     * script is built from decoded fragments: with a title it carries the title passed through
     * encryptStringParameter plus the request id; without one it carries learning id, code and
     * request id joined by the same fragment.
     */
    private static Element createTitleLink(ViewContext ctx, ProgressRequest ti, CourseItemProgress tr) {
        org.apache.ecs.html.A a = new org.apache.ecs.html.A("", ctx.getTitleAndIdFormat().format(tr.getAttempt()));
        if (tr.title != null) {
            a.setOnClick(decodeString(24152, 26905) + ctx.encryptStringParameter(tr.title) + decodeString(24110, -30438) + ti.getId() + decodeString(24092, 8415));
        } else {
            a.setOnClick(decodeString(24144, -31247) + tr.learningId + decodeString(24110, -30438) + tr.code + decodeString(24110, -30438) + ti.getId() + decodeString(24092, 8415));
        }
        return a;
    }

    /**
     * Returns a fixed label when the status is null. When eligible, the label and icon class
     * depend on whether the status can be substituted, and completion by substitute overrides
     * both. When not eligible, the status's own label and CSS class are used; completion by
     * substitute switches to the substitute label with the completed status's class, and otherwise
     * a grouped record gets a suffix. withIcons wraps the label in an icon label, and otherwise a
     * plain string element is returned.
     */
    public static GenericElement describeStatus(ResourceBundle bundle, CourseStatus st, ProgressEntry en, boolean isGrouped, boolean eligible, boolean withIcons) {
        String label;
        GenericElement element;
        if (st == null) {
            return new StringElement(bundle.getString(decodeString(24177, 2847)));
        }
        String iconClass;
        if (eligible) {
            boolean isEx = CourseStatus.canSubstitute(st);
            iconClass = isEx ? decodeString(24078, 28452) : decodeString(24113, 32740);
            label = bundle.getString(isEx ? decodeString(24235, 19497) : decodeString(24150, 25103));
            if (en != null && en.getStatus() == Outcome.COMPLETED_BY_SUBSTITUTE) {
                label = bundle.getString(decodeString(24232, -12886));
                iconClass = decodeString(24078, 28452);
            }
            if (withIcons) {
                element = (GenericElement) FormFields.createIconLabel(iconClass, ComponentType.SIGN_BLANK, bundle.getString(label), null);
            } else {
                element = new StringElement(label);
            }
            return element;
        }
        label = st.getLabel().localize(bundle.getLocale());
        String cssClass = st.getCssClass();
        if (en != null && en.getStatus() == Outcome.COMPLETED_BY_SUBSTITUTE) {
            label = bundle.getString(decodeString(24232, -12886));
            cssClass = CourseStatus.COMPLETED.getCssClass();
        } else if (isGrouped) {
            label = label + ' ' + bundle.getString(decodeString(24153, -5235));
        }
        if (withIcons) {
            // The icon class is a decoded prefix followed by the chosen status CSS class.
            element = (GenericElement) FormFields.createIconLabel(decodeString(24123, 29201) + cssClass, ComponentType.SIGN_BLANK, label, null);
        } else {
            element = new StringElement(label);
        }
        return element;
    }

    /**
     * Builds the course-detail panel: an escaped title, a definition list and one or two forms.
     * The module row is always shown, and the prompt row appears when a profile key is given.
     * Status, language, end date, description, substitutes or groups, and due date appear only
     * when a highest-status entry exists. showDisabler becomes true when there is no such entry,
     * or when an incomplete entry has no current course and enabledc is true; it then triggers the
     * deadline link for nextCurrent.
     */
    public static Div buildCourseDetail(ProgressRequest ti, Course2 current, Transcript currentEntry, Transcript highestStatusEntry, Enrollment currentDef, String linkProfileKey, LearningObject label, Map<String, ProgressEntry> enrollment, List<Pair<Transcript, Enrollment>> substitutions, Map<String, List<EvaluatedRecord>> sections, Course2 nextCurrent, boolean enabledc) {
        boolean showDisabler = false;
        ResourceBundle bundle = ti.getResourceBundle();
        Div topDiv = new Div();

        // Title
        H4 titleH4 = new H4(StringEscapeUtils.escapeHtml4(label.getTitle()));
        topDiv.addElement(titleH4);

        // Data
        DL dl = new DL();

        dl.addElement(new DT(bundle.getString(decodeString(24138, -15097)) + ':'));
        dl.addElement(new DD().addElement(currentDef.getModule().createSpan(bundle.getLocale(), "", true)));

        if (!Validate.isBlank(linkProfileKey)) {
            dl.addElement(new DT(bundle.getString(decodeString(24242, 467)) + ':'));
            // Either a plain profile name or a rendered prompt control, as chosen by
            // createPromptElement.
            dl.addElement(new DD().addElement(createPromptElement(ti, currentDef, linkProfileKey, highestStatusEntry)));
        }

        if (highestStatusEntry != null) {
            // Eligibility here uses the definition code and the profile key, unlike the grid,
            // which passes learning id and code.
            boolean eligible = new ReviewAccessChecker(ti.getDataSource(), ti.getSession(), ti.getSite(), ti.getEnvironment()).checkAccess(ti.getUser(), currentDef.getCode(), linkProfileKey);

            // Progress is looked up by learning id and groups by program code, so currentEntry
            // must be non-null whenever highestStatusEntry is.
            ProgressEntry enrollmenTr = enrollment.get(currentEntry.getLearningId());
            List<EvaluatedRecord> transcriptGroupList = sections.get(currentEntry.getProgramCode());
            boolean hasGroups = transcriptGroupList != null && transcriptGroupList.size() > 0;

            dl.addElement(new DT(bundle.getString(decodeString(24103, -18175)) + ':'));
            // The panel variant passes true so the status is drawn with an icon.
            dl.addElement(new DD().addElement(describeStatus(bundle, highestStatusEntry.getCompletionStatus(), enrollmenTr, hasGroups, eligible, true)));

            String message = LanguageResolver.localize(ti.getEnvironment(), bundle, label.getLocaleTag());

            dl.addElement(new DT(bundle.getString(decodeString(24129, -6457)) + ':'));
            dl.addElement(new DD().addElement(message));

            // && binds tighter than ||, so the end date shows when the progress entry is completed
            // or when the status can be substituted, even without a progress entry.
            if (enrollmenTr != null && enrollmenTr.isCompleted() || CourseStatus.canSubstitute(highestStatusEntry.getCompletionStatus())) {
                Timestamp endDate = getEndDate(highestStatusEntry);
                if (endDate != null) {
                    dl.addElement(new DT(bundle.getString(decodeString(24093, 10169)) + ""));
                    dl.addElement(new DD().addElement(EKPDate.dateFormat(false, ti.getLocale(), Calendar.getInstance()).format(endDate)));
                }
            }

            dl.addElement(new DT(bundle.getString(decodeString(24156, -20884)) + ':'));
            dl.addElement(new DD().addElement(textOrDefault(label.getDescription(), bundle)));

            // At most one of the two lists is shown: the substitutes when completion was by
            // substitute, otherwise the group schedule when groups exist.
            if (enrollmenTr != null && enrollmenTr.getStatus() == Outcome.COMPLETED_BY_SUBSTITUTE) {
                Element substitutionList = buildSubstituteList(ti, substitutions, bundle, eligible);
                if (substitutionList != null) {
                    dl.addElement(new DT(bundle.getString(decodeString(24184, -2508)) + ':'));
                    dl.addElement(new DD().addElement(substitutionList));
                }
            } else if (hasGroups) {
                ViewUrlHelper courseLinker = new ViewUrlHelper(ti.getViewContext().getBaseUrl());

                UL schedule = new UL();
                // Each group becomes one list item. Its assignments are joined by the decoded
                // separator, which is added only once the item already has content, so none
                // precedes the first.
                for (EvaluatedRecord transcriptGroup : transcriptGroupList) {
                    LI li = new LI();

                    for (Assignment groupItem : transcriptGroup.getAssignments()) {
                        if (!li.isEmpty()) {
                            li.addElement(decodeString(24116, -21677));
                        }
                        Course2 course = ti.findCourse(groupItem.getCodeName());
                        Enrollment transDef = ti.getEnvironment().getCacheManager().getEnrollmentCache().findEnrollment(ti.getSite(), groupItem.getCodeName());

                        // Advisor mode, or a course the request cannot find, shows the escaped
                        // title as plain text instead of a link.
                        if (course == null || ti.isAdvisorMode()) {
                            li.addElement(StringEscapeUtils.escapeHtml4(transDef.getLearningObject(groupItem.getCode()).getTitle()));
                        } else {
                            li.addElement(courseLinker.createLink(course, transDef, decodeString(24095, -32587)));
                        }
                    }

                    schedule.addElement(li);
                }

                dl.addElement(new DT(bundle.getString(decodeString(24102, 20503)) + ':'));
                dl.addElement(new DD().addElement(schedule.setClass(decodeString(24172, 29829))));
            }

            // The due date is shown only while progress is incomplete. With no current course, the
            // disabler path runs only if enabledc allows it.
            if (enrollmenTr != null && !enrollmenTr.isCompleted()) {
                if (current != null) {
                    Element dueDateElement = buildCourseDeadline(ti, enrollment, current, currentEntry, bundle, enrollmenTr);
                    if (dueDateElement != null) {
                        dl.addElement(new DT(bundle.getString(decodeString(24106, 25309)) + ':'));
                        dl.addElement(new DD().addElement(dueDateElement));
                    }
                } else {
                    showDisabler = enabledc;
                }
            }
        } else {
            // With no highest-status entry, the panel always tries the deadline link.
            showDisabler = true;
        }

        if (showDisabler) {
            // buildDeadlineLink reads nextCurrent's learning id, so nextCurrent must be non-null
            // whenever this branch runs.
            Element dueDateElement = buildDeadlineLink(ti, enrollment, bundle, nextCurrent, currentDef, label, linkProfileKey);
            if (dueDateElement != null) {
                dl.addElement(new DT(bundle.getString(decodeString(24106, 25309)) + ':'));
                dl.addElement(new DD().addElement(dueDateElement));
            }
        }

        // Form
        Form form = new Form();
        // An editable entry gets a form posting to the action URL with the learning id. Otherwise
        // a differently identified form carries the definition code and locale tag, followed by a
        // read-only flag field. Both forms receive the advisor fields.
        if (canEditCourse(ti, currentEntry, highestStatusEntry, enrollment)) {
            form.setAction(ti.getActionUrl());
            form.setID(decodeString(24158, 11777));

            form.addElement(FormFields.hiddenInput(decodeString(24178, -8031), decodeString(24108, 21611)));
            form.addElement(FormFields.hiddenInput(decodeString(24186, 532), highestStatusEntry.getLearningId()));
            addCommonFields(ti, form);

            topDiv.addElement(dl).addElement(form);
        } else {
            form.setID(decodeString(24173, -23284));

            form.addElement(FormFields.hiddenInput(decodeString(24131, 25292), currentDef.getCode()));
            form.addElement(FormFields.hiddenInput(decodeString(24166, 32628), label.getLocaleTag()));
            addCommonFields(ti, form);

            topDiv.addElement(dl).addElement(form).addElement(FormFields.hiddenInput(decodeString(24249, 21), Values.asString(ti.isReadOnly())));
        }

        // A start form is added only for a current course whose definition module is COURSE. It
        // copies four request parameters through copyParameter.
        if (current != null && currentDef.getModule() == Module.COURSE) {
            Form startForm = new Form();
            startForm.setID(decodeString(24067, -365));
            ti.copyParameter(startForm, decodeString(24178, -8031));
            ti.copyParameter(startForm, decodeString(24186, 532));
            ti.copyParameter(startForm, decodeString(24117, -28513));
            ti.copyParameter(startForm, decodeString(24118, 5239));
            addCommonFields(ti, startForm);

            topDiv.addElement(startForm);
        }

        return topDiv;
    }

    /**
     * Returns false without a highest-status entry and always returns false in advisor mode.
     * Otherwise editing needs an active completion status and a progress entry that exists and is
     * not completed.
     */
    private static boolean canEditCourse(ProgressRequest ti, Transcript currentEntry, Transcript highestStatusEntry, Map<String, ProgressEntry> enrollment) {
        if (highestStatusEntry != null) {
            CourseStatus courseStatus = highestStatusEntry.getCompletionStatus();
            ProgressEntry enrollmenTr = enrollment.get(currentEntry.getLearningId());
            if (ti.isAdvisorMode()) {
                return false;
            }

            return (courseStatus != null &&
                    CourseStatus.isActive(courseStatus)) &&
                    (enrollmenTr != null &&
                            !enrollmenTr.isCompleted());
        }
        return false;
    }

    private static Timestamp getEndDate(Transcript ent) {
        // A null entry gives a null end date, which the caller then skips.
        return ent != null ? ent.getEndDate() : null;
    }

    /**
     * The profile must exist under linkProfileKey, since its fields are read directly. The escaped
     * display name is shown unless the profile prompts the user, a highest-status entry exists and
     * advisor mode is off; in that case the module renders a control with the group id as its
     * value.
     */
    private static Element createPromptElement(ProgressRequest ti, Enrollment currentDef, String linkProfileKey, Transcript highestStatusEntry) {
        CourseItem profile = currentDef.getItems().get(linkProfileKey);
        String promptValue = ti.getGroupId();
        if (profile.getEnrollmentStatus() != EnrollmentStatus.PROMPT_USER || highestStatusEntry == null || ti.isAdvisorMode()) {
            return new StringElement(StringEscapeUtils.escapeHtml4(profile.getDisplayName()));
        } else {
            return currentDef.getModule().render(ti.getViewContext(), ti.getSite(), currentDef, ti.getAdvisedUserId(), promptValue, null, decodeString(24071, 12964), ti.getGroupId(), null);
        }
    }

    /**
     * Returns null for a null or empty list, so the caller can omit the row. Each item shows the
     * kind span, then title and display id, then the separator and the status; the status is
     * passed no progress entry and no grouping, and string concatenation turns it into markup
     * text.
     */
    private static Element buildSubstituteList(ProgressRequest ti, List<Pair<Transcript, Enrollment>> substitutions, ResourceBundle bundle, boolean eligible) {
        if (substitutions == null || substitutions.isEmpty()) {
            return null;
        } else {
            UL subUl = new UL();
            for (Pair<Transcript, Enrollment> substi : substitutions) {
                LI li = new LI();
                Transcript transcriptEntry = substi.getFirst();
                Enrollment substitueDef = substi.getSecond();
                LearningObject altLabel = substitueDef.getLearningObject(transcriptEntry.getLocator());
                li.addElement(transcriptEntry.getKind().createSpan(bundle.getLocale(), "", false));
                li.addElement(ti.getViewContext().getTitleAndIdFormat().format(new ChoiceItem(altLabel.getTitle(), substitueDef.getDisplayId(), substitueDef.getCode())));
                li.addElement(decodeString(24145, -26116) + describeStatus(bundle, transcriptEntry.getCompletionStatus(), null, false, eligible, false));
                subUl.addElement(li);
            }
            return subUl;
        }
    }

    /**
     * Looks up the current course's progress, narrowed by the definition code through
     * ProgressBuilder.entryFor. It returns null when there is no entry or no earliest date.
     * Otherwise it renders one progress row from the resolver's row for the course at that
     * deadline, under a link whose text is the formatted deadline status or a fallback resource
     * string.
     */
    private static Element buildDeadlineLink(ProgressRequest ti, Map<String, ProgressEntry> enrollment, ResourceBundle bundle, Course2 current, Enrollment currentDef, LearningObject label, String linkProfileKey) {
        EnrollmentResolver resolver = ti.getEnrollmentResolver();
        ProgressEntry currentEnrollment = enrollment.get(current.getLearningId());
        ProgressEntry effectiveEnrollment = ProgressBuilder.entryFor(currentEnrollment, currentDef.getCode());
        if (effectiveEnrollment == null || effectiveEnrollment.getEarliestDate() == null) {
            return null;
        }
        Timestamp deadline = effectiveEnrollment.getEarliestDate();
        List<Row2> currs = Lists.newArrayList(resolver.makeRow(current, currentEnrollment, deadline));

        CourseItem profile = currentDef.getItems().get(linkProfileKey);
        Attachment ctxInfo = profile.getAttachment();
        // A row for this definition, built from the title, profile id, module and code; it is the
        // row being described in the render call.
        Row2 currentEntry = new Row2(label.getTitle(), profile.getId(), null, true, currentDef.getModule(), currentDef.getCode(), null);
        ElementContainer container = new ElementContainer();
        Element line = ProgressRowRenderer.render(ti.getViewContext(), false, currentDef.getModule(), currentEntry, ctxInfo, effectiveEnrollment, Lists.newArrayList(), currs);
        ProgressContext progress = new ProgressContext(effectiveEnrollment, null, null, effectiveEnrollment.getEarliestDate(), null, null, profile.getDeadline(), profile.getId());
        String text = ProgressText.PROGRESS_STATUS_DEADLINE.format(progress, bundle, ti.getLocale(), ti.getTimeZone());
        org.apache.ecs.html.A a = new org.apache.ecs.html.A("", Validate.isBlank(text) ? bundle.getString(decodeString(24122, 26061)) : text);
        a.setOnClick(decodeString(24107, 19745));
        // The rendered row sits in a list styled with the same decoded style as the page's
        // placeholder div, nested inside the clickable link.
        return container.addElement(a.addElement(new UL().addElement(line).setStyle(decodeString(24180, -505))));
    }

    /**
     * Formats the course session date in the request's zone and locale. When the entry's learning
     * id is among the resolver's enrollable keys, it returns the date, the separator, and a link
     * wrapping a progress row built from the substitute rows and course rows. Otherwise it returns
     * the plain date, or null when the date text is blank.
     */
    private static Element buildCourseDeadline(ProgressRequest ti, Map<String, ProgressEntry> enrollment, Course2 current, Transcript ent, ResourceBundle bundle, ProgressEntry enrollmenTr) {
        String label = EKPDate.showCourseDate(current.getSessionStart(), current.getTimeZone(), true, current.getDuration(), ti.getTimeZone(), ti.getLocale());
        String currentCourseKey = ent.getLearningId();
        EnrollmentResolver resolver = ti.getEnrollmentResolver();

        if (resolver.collectEnrollableKeys(ti.getSite(), ti.getScope(), enrollment).contains(currentCourseKey)) {
            ElementContainer container = new ElementContainer();

            if (!Validate.isBlank(label)) {
                container.addElement(label + decodeString(24145, -26116));
            }

            Attachment ctx = resolver.deadlineFor(ti.getSite(), current.transcript);

            List<Row2> currs1 = resolver.rowsForSubstitutes(ti.getSession(), ti.getScope(), ent, enrollment);
            List<Row2> currs2 = resolver.rowsForCourse(current.getKey(), ti.getScope(), enrollment);

            Element line = ProgressRowRenderer.render(ti.getViewContext(), false, current.transcript.getKind(),
                    resolver.transcriptToRow(current.transcript, ti.getScope()), ctx, enrollment.get(ent.getLearningId()), currs1, currs2);

            ProgressContext progress = new ProgressContext(enrollmenTr, current);

            String text = ProgressText.PROGRESS_STATUS_DEADLINE.format(progress, bundle, ti.getLocale(), ti.getTimeZone());

            org.apache.ecs.html.A a = new org.apache.ecs.html.A("",
                    Validate.isBlank(text) ? bundle.getString(decodeString(24122, 26061)) : text);
            a.setOnClick(decodeString(24107, 19745));

            return container.addElement(a.addElement(new UL().addElement(line).setStyle(decodeString(24180, -505))));
        } else if (Validate.isBlank(label)) {
            return null;
        } else {
            return new StringElement(label);
        }
    }

    /**
     * A blank text falls back to a fixed resource string.
     */
    private static String textOrDefault(String text, ResourceBundle bundle) {
        return Validate.isBlank(text) ? bundle.getString(decodeString(24087, -29405)) : text;
    }

    /**
     * Half-open test against the filled boundaries: a date equal to monthStarts[m] is inside
     * column m, and one equal to monthStarts[m + 1] belongs to the next column. m must be 0 to 11,
     * so m + 1 stays within the thirteen slots. A null date gives false.
     */
    private boolean isInMonth(Timestamp start, int m) {
        return start == null ?
                false :
                (!start.before(monthStarts[m]) &&
                        start.before(monthStarts[m + 1]));
    }

    @Override
    public Element renderElement(PageContext request) {
        // The component path, producing the same body that formatBody writes for the page path.
        return buildPageBody(request.getView());
    }

    @Override
    public void appendCssFileNames(List<String> list) {
        super.appendCssFileNames(list);
    }

    /**
     * Assembles the page body. Inside the outer div it adds the navigation list and title, the
     * filter panel, the action bar, the grid table, an empty styled placeholder, the dialog form
     * when a dialog exists, and a final div rendered by the script renderer. z is true when mail
     * is not disabled and enables the mail button.
     */
    private Element buildPageBody(ViewContext context) {
        boolean z = !context.getContextManager().getConfiguration().getMailSettings().isDisabled();
        Div div = new Div();
        div.setClass(decodeString(24246, 23528));
        MessageBundle bundle = context.getBundle();
        Div div2 = new Div();
        div2.setClass(decodeString(24070, -12584));

        // LEFT NAVIGATION LINKS
        Div div3 = new Div();
        div3.setClass(decodeString(24121, 19601));
        // Three navigation items, each built by buildListItem with its own class pair and resource
        // key.
        div3.addElement(new Div().addElement(new UL()
                .addElement(buildListItem(decodeString(24148, 18998), decodeString(24100, -7153), decodeString(24137, -16177), context))
                .addElement(buildListItem(decodeString(24094, -32362), decodeString(24155, 14805), decodeString(24127, -21722), context))
                .addElement(buildListItem(decodeString(24111, -2643), decodeString(24167, 9030), decodeString(24146, -5463), context)
                )).setClass(decodeString(24064, 8604)));

        // THE HEADING
        div3.addElement(buildTitle(context));

        div2.addElement(div3);

        // INPUT PARAMETER PANEL
        div2.addElement(buildFilterPanel(context, decodeString(24112, 20166)));
        div2.addElement(buildActionBar(bundle, z));

        // ACTUAL GRID - is a table
        Div div4 = new Div();
        div4.setID(decodeString(24135, 10614));
        // Each call rebuilds the table and refills monthStarts.
        div4.addElement(buildTable(termModel, records));
        div2.addElement(div4);

        Div div5 = new Div();
        div5.setID(decodeString(24182, 11764));
        div5.setStyle(decodeString(24180, -505));
        div2.addElement(div5);

        if (dialog != null) {
            Element dialogForm = FormFields.createDiv(decodeString(24130, -1711))
                    .addElement(buildDialogHeader(context));
            div2.addElement(dialogForm);
        }

        Div div6 = new Div();
        div6.setID(decodeString(24147, 15396));
        div6.setClass(decodeString(24089, -30909));
        // The div gets an attribute set to the text form of true.
        div6.addAttribute(decodeString(24163, 31765), Values.asString(true));
        div2.addElement(div5);

        // The renderer writes into div6 before div6 is attached to the page.
        scriptWriter.render(context, div6, null);
        div2.addElement(div6);

        div.addElement(div2);

        return div;
    }

    /**
     * Joins first name, optional middle name and last name with single spaces; a blank middle name
     * is skipped, so first "A" and last "B" give "A B".
     */
    public static final String formatUserName(User user) {
        StringBuilder stringBuilder = new StringBuilder(user.getFirstName());
        if (!Validate.isBlank(user.getMiddleName())) {
            stringBuilder.append(" " + user.getMiddleName());
        }
        stringBuilder.append(" " + user.getLastName());
        return stringBuilder.toString();
    }

    /**
     * Builds an instruction paragraph with three links: add with a plus icon, a picture link
     * titled with a resource text and the escaped user name, and close. It sets the paragraph as
     * the dialog instruction before building the dialog form, so the form includes it.
     */
    private Form buildDialogHeader(ViewContext context) {

        P p = new P();
        p.setID(decodeString(24088, -19531));

        p.addElement(new org.apache.ecs.html.A().setID(decodeString(24091, 12998)).addElementToRegistry(ComponentType.PLUS.toElement()).addElementToRegistry(context.getResourceString(decodeString(24179, -11794))));

        String userName = StringEscapeUtils.escapeHtml4(formatUserName(termModel.getUser()));

        String title = context.getResourceString(decodeString(24168, 23877)) + "" + userName;

        org.apache.ecs.html.A a2 = new org.apache.ecs.html.A();
        a2.setID(decodeString(24183, -12521));
        a2.addAttribute(decodeString(24068, -17439), title);
        a2.addElementToRegistry(ComponentType.PICTURE.toElement()).addElementToRegistry(title + decodeString(24084, -25124));
        p.addElement(a2);

        p.addElement(new org.apache.ecs.html.A().setID(decodeString(24083, 22903)).addElementToRegistry(ComponentType.CIRCLE_CLOSE.toElement()));

        this.dialog.setInstruction(p);
        return this.dialog.buildForm(context);

    }

    /**
     * The heading shows a resource text in team view and the escaped learner name otherwise,
     * followed by a span holding a scripted link.
     */
    private Element buildTitle(ViewContext context) {
        H3 h3 = new H3();
        h3.setClass(decodeString(24250, -16151));
        h3.addElement(new Span(termModel.isTeamView() ? context.getResourceString(decodeString(24164, -920)) : StringEscapeUtils.escapeHtml4(termModel.getLearnerName())).setClass(decodeString(24245, 27520)));

        org.apache.ecs.html.A a = new org.apache.ecs.html.A();
        a.setOnClick(decodeString(24254, -3902));
        a.setClass(decodeString(24066, 2835));
        a.addElement("" + context.getResourceString(decodeString(24252, -8657)) + "");

        Span span = new Span();
        span.addElement(a);
        span.setClass(decodeString(24241, -14983));
        h3.addElement(span);
        return h3;
    }

    /**
     * Does nothing outside advisor mode. In advisor mode it adds a hidden flag, a read-only
     * display name for the advised user, and one parameter copied from the request.
     */
    private static void addCommonFields(ProgressRequest ti, Form form) {
        if (ti.isAdvisorMode()) {
            form.addElement(FormFields.hiddenInput(decodeString(24139, -23376), Values.asString(true)));
            form.addElement(FormFields.readOnlyInput(decodeString(24162, -21607), ti.getUserDirectory().getDisplayName(ti.getAdvisedUserId())));
            ti.copyParameter(form, decodeString(24174, -13986));
        }
    }

    /**
     * Builds an expanded filter panel posting to the action URL. Hidden fields carry the learner
     * key, request id, upper-cased course filter and completion filter name, plus the advisor
     * fields in advisor mode. A course-mode select preselects the mode matching the request's
     * code. A required-only checkbox appears only when a group id is present.
     */
    private Div buildFilterPanel(ViewContext context, String view) {
        Div div = new Div();
        ResourceBundle bundle = context.getBundle();
        FilterPanel filterPanel = FilterPanel.create(decodeString(24085, 26077), termModel.getActionUrl(), bundle);
        filterPanel.setView(view);
        filterPanel.setExpanded(true);
        filterPanel.setSubmitButton(true, null);
        filterPanel.addHiddenField(decodeString(24140, 30280), decodeString(24140, 30280), termModel.getLearnerKey());
        filterPanel.addHiddenField(decodeString(24186, 532), termModel.getId());
        filterPanel.addHiddenField(decodeString(24178, -8031), termModel.getCourseFilter().toUpperCase());
        filterPanel.addHiddenField(decodeString(24079, -10484), termModel.getCompletionFilter().name());
        if (termModel.isAdvisorMode()) {
            filterPanel.addHiddenField(decodeString(24139, -23376), Values.asString(true));
            filterPanel.addHiddenField(decodeString(24162, -21607), termModel.getUserDirectory().getDisplayName(termModel.getAdvisedUserId()) + "");
            filterPanel.addHiddenField(decodeString(24174, -13986), termModel.getAdvisedUserId());
        }
        ElementContainer c = new ElementContainer();
        c.addElement(new Label().addElement(bundle.getString(decodeString(24170, -9983))));
        CourseMode name = CourseMode.fromCode(termModel.getCourseMode());
        List<SelectItem> arrayList = new ArrayList<>();
        // One option per CourseMode in declaration order, valued by code; only the option equal to
        // the request's mode is selected.
        for (CourseMode deadlineKind : CourseMode.values()) {
            SelectOption selectOption = new SelectOption(bundle.getString(deadlineKind.getLabelKey()), deadlineKind.getCode());
            if (deadlineKind == name) {
                selectOption.setSelected(true);
            }
            arrayList.add(selectOption);
        }
        SelectList h = new SelectList();
        h.setItems(arrayList);
        h.setName(decodeString(24099, -83));
        c.addElement(h.generate());
        filterPanel.addSection(c);

        boolean p = termModel.isRequiredOnly();
        filterPanel.addHiddenField(decodeString(24243, -26790), p ? "" : "");
        ElementContainer c2 = new ElementContainer();
        if (!Validate.isBlank(termModel.getGroupId())) {
            c2.addElement(FormFields.checkbox(decodeString(24253, 1171), "", "", p, bundle.getString(decodeString(24247, 32596))).toElement());
        }

        filterPanel.addSection(c2);
        div.addElement(filterPanel.generate());
        return div;
    }

    /**
     * The header must come first: it fills monthStarts, which the record rows read for every cell.
     */
    public Table buildTable(ProgressRequest ti, List<CourseItemProgress> list) {
        ResourceBundle bundle = ti.getResourceBundle();
        Table table = new Table();

        addMonthHeader(ti, table, bundle);

        addRecordRows(ti, table, bundle, ti.getViewContext(), list);

        table.setClass(decodeString(24157, -29413));
        return table;
    }

    /**
     * Drops entries whose date is null or exactly the epoch, then sorts ascending by date using
     * DateComparator as the key function. Guava's sortedCopy is stable, so equal dates keep their
     * argument order. It returns the latest date strictly before minBound and the earliest at or
     * after maxBound; either side is null when no date qualifies.
     */
    private Pair<DateEntry, DateEntry> findBoundaries(Timestamp minBound, Timestamp maxBound, DateEntry... dateEntries) {
        List<DateEntry> dateEntryList = Lists.newArrayList();
        for (DateEntry dateEntry : dateEntries) {
            if (dateEntry.getDate() != null && dateEntry.getDate().getTime() != 0) {
                dateEntryList.add(dateEntry);
            }
        }

        DateComparator dateComparator = new DateComparator(this);
        List sortedDates = Ordering.natural().onResultOf(dateComparator).sortedCopy(dateEntryList);
        DateEntry de2 = null;
        DateEntry de3 = null;
        Iterator iterator = sortedDates.iterator();

        while (iterator.hasNext()) {
            DateEntry de = (DateEntry) iterator.next();
            // A date equal to maxBound counts as beyond the window, matching isInMonth's exclusive
            // upper bound.
            if (de.getDate().equals(maxBound) || de.getDate().after(maxBound)) {
                de3 = de;
                break;
            }
        }

        // Scanning from the end gives the latest date strictly before minBound; a date equal to
        // minBound lies in the first column and is not chosen.
        for (int i = sortedDates.size() - 1; i >= 0; --i) {
            DateEntry de = (DateEntry) sortedDates.get(i);
            if (de.getDate().before(minBound)) {
                de2 = de;
                break;
            }
        }

        return new Pair<>(de2, de3);
    }

    /**
     * The parameter is only tested for null; the course start itself is read from the request. The
     * progress entry contributes the earliest of its last and due dates unless it was completed by
     * substitute. The result is the earliest of the course start and that date.
     */
    private Timestamp getStartTime(Course2 current) {
        Timestamp courseStart = current == null ? null : termModel.getCourse().getStartDate();
        ProgressEntry effectiveEnrollment = termModel.getProgressEntry();
        Timestamp enrollmentDue = null;

        if (effectiveEnrollment != null && effectiveEnrollment.getStatus() != Outcome.COMPLETED_BY_SUBSTITUTE) {
            enrollmentDue = ProgressBuilder.earliestOf(effectiveEnrollment.getLastDate(), effectiveEnrollment.getDueDate());
        }

        return ProgressBuilder.earliestOf(courseStart, enrollmentDue);
    }

    /**
     * True when either case holds. In the first, first access is set, not at the epoch, before the
     * month ends, and either the start bound falls on or after the month start, or there is no
     * start bound and the month began before now. In the second, last access is set, not at the
     * epoch, before the month ends, and the month began before now.
     */
    private boolean isDeadlineInMonth(CourseItemProgress t, int m, Timestamp d) {
        return (t.getFirstAccess() != null && t.getFirstAccess().getTime() != 0
                && t.getFirstAccess().before(monthStarts[m + 1])
                && (t.getStartBound() != null && !t.getStartBound().before(monthStarts[m])
                || t.getStartBound() == null && monthStarts[m].before(d)))
                || (t.getLastAccess() != null && t.getLastAccess().getTime() != 0 && t.getLastAccess().before(monthStarts[m + 1]) && monthStarts[m].before(d));
    }

    private String getFirstMarker(CourseItemProgress t, int m) {
        // The exact start time takes priority over the earliest start; null means neither falls in
        // column m.
        return isInMonth(t.startTime, m) ? decodeString(24124, 24463) : (isInMonth(t.earliestStart, m) ? decodeString(24081, 5254) : null);
    }

    private String getSecondMarker(CourseItemProgress t, int m) {
        // The exact end time takes priority over the latest end.
        return isInMonth(t.endTime, m) ? decodeString(24119, 25961) : (isInMonth(t.latestEnd, m) ? decodeString(24143, 24449) : null);
    }

    private org.apache.ecs.html.A createMonthLink(DateEntry entry, Calendar calendar, String cssClass, String spanClass) {
        // Requests a window starting five months before the boundary's month; for example, month
        // index 8 requests index 3. For month indexes below 5 the passed month is negative, as
        // computed.
        org.apache.ecs.html.A a = new org.apache.ecs.html.A(termModel.getLoadScript(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 5, false), (new Span()).setClass(spanClass));
        a.setClass(cssClass);
        return a;
    }

    @Override
    public void bind(ContentSink event) {
    }

    @Override
    public String getTitle() {
        // The component title is null; the page title comes from getTitle(ctx).
        return null;
    }

    /**
     * Maps index to a table slot and returns the cached string when that slot was decoded before.
     * Otherwise it decodes the entry with two rolling 8-bit keys, one for even and one for odd
     * positions, interns the result and caches it. Each index must map to a slot between 0 and
     * 147.
     */
    private static String decodeString(int index, int key) {
        // XOR with a fixed constant, then masked to 16 bits, gives the slot number.
        int id = index ^ 0x5e38;
        id &= 0xffff;

        // has string been decoded? return the decoded string
        if (decodedStrings[id] != null)
            return decodedStrings[id];

        // get the encoded string
        char[] chars = encodedStrings[id].toCharArray();

        // and decode it
        int c = chars[0] & 0xff;
        // First-stage key, chosen below from the low byte of the entry's first character.
        int d = 98;

        // Lookup keyed by that low byte. Values 0 to 254 have listed cases, and 255 falls to the
        // default.
        switch (c) {
            default:
                d = 98;
                break;
            case 0:
                d = 158;
                break;
            case 1:
                d = 42;
                break;
            case 2:
                d = 71;
                break;
            case 3:
                d = 85;
                break;
            case 4:
                d = 219;
                break;
            case 5:
                d = 110;
                break;
            case 6:
                d = 31;
                break;
            case 7:
                d = 108;
                break;
            case 8:
                d = 150;
                break;
            case 9:
                d = 135;
                break;
            case 10:
                d = 206;
                break;
            case 11:
                d = 83;
                break;
            case 12:
                d = 94;
                break;
            case 13:
                d = 104;
                break;
            case 14:
                d = 120;
                break;
            case 15:
                d = 171;
                break;
            case 16:
                d = 39;
                break;
            case 17:
                d = 134;
                break;
            case 18:
                d = 46;
                break;
            case 19:
                d = 43;
                break;
            case 20:
                d = 59;
                break;
            case 21:
                d = 90;
                break;
            case 22:
                d = 194;
                break;
            case 23:
                d = 113;
                break;
            case 24:
                d = 173;
                break;
            case 25:
                d = 145;
                break;
            case 26:
                d = 167;
                break;
            case 27:
                d = 75;
                break;
            case 28:
                d = 48;
                break;
            case 29:
                d = 74;
                break;
            case 30:
                d = 20;
                break;
            case 31:
                d = 0;
                break;
            case 32:
                d = 164;
                break;
            case 33:
                d = 236;
                break;
            case 34:
                d = 152;
                break;
            case 35:
                d = 99;
                break;
            case 36:
                d = 210;
                break;
            case 37:
                d = 78;
                break;
            case 38:
                d = 205;
                break;
            case 39:
                d = 81;
                break;
            case 40:
                d = 137;
                break;
            case 41:
                d = 76;
                break;
            case 42:
                d = 119;
                break;
            case 43:
                d = 124;
                break;
            case 44:
                d = 180;
                break;
            case 45:
                d = 13;
                break;
            case 46:
                d = 6;
                break;
            case 47:
                d = 139;
                break;
            case 48:
                d = 87;
                break;
            case 49:
                d = 60;
                break;
            case 50:
                d = 155;
                break;
            case 51:
                d = 159;
                break;
            case 52:
                d = 222;
                break;
            case 53:
                d = 15;
                break;
            case 54:
                d = 181;
                break;
            case 55:
                d = 184;
                break;
            case 56:
                d = 106;
                break;
            case 57:
                d = 95;
                break;
            case 58:
                d = 66;
                break;
            case 59:
                d = 177;
                break;
            case 60:
                d = 77;
                break;
            case 61:
                d = 8;
                break;
            case 62:
                d = 30;
                break;
            case 63:
                d = 214;
                break;
            case 64:
                d = 52;
                break;
            case 65:
                d = 183;
                break;
            case 66:
                d = 187;
                break;
            case 67:
                d = 246;
                break;
            case 68:
                d = 58;
                break;
            case 69:
                d = 169;
                break;
            case 70:
                d = 17;
                break;
            case 71:
                d = 217;
                break;
            case 72:
                d = 128;
                break;
            case 73:
                d = 224;
                break;
            case 74:
                d = 18;
                break;
            case 75:
                d = 175;
                break;
            case 76:
                d = 125;
                break;
            case 77:
                d = 88;
                break;
            case 78:
                d = 208;
                break;
            case 79:
                d = 50;
                break;
            case 80:
                d = 10;
                break;
            case 81:
                d = 2;
                break;
            case 82:
                d = 212;
                break;
            case 83:
                d = 86;
                break;
            case 84:
                d = 84;
                break;
            case 85:
                d = 241;
                break;
            case 86:
                d = 225;
                break;
            case 87:
                d = 235;
                break;
            case 88:
                d = 138;
                break;
            case 89:
                d = 249;
                break;
            case 90:
                d = 172;
                break;
            case 91:
                d = 91;
                break;
            case 92:
                d = 35;
                break;
            case 93:
                d = 242;
                break;
            case 94:
                d = 142;
                break;
            case 95:
                d = 116;
                break;
            case 96:
                d = 44;
                break;
            case 97:
                d = 132;
                break;
            case 98:
                d = 129;
                break;
            case 99:
                d = 230;
                break;
            case 100:
                d = 250;
                break;
            case 101:
                d = 156;
                break;
            case 102:
                d = 80;
                break;
            case 103:
                d = 254;
                break;
            case 104:
                d = 36;
                break;
            case 105:
                d = 233;
                break;
            case 106:
                d = 54;
                break;
            case 107:
                d = 70;
                break;
            case 108:
                d = 174;
                break;
            case 109:
                d = 188;
                break;
            case 110:
                d = 24;
                break;
            case 111:
                d = 26;
                break;
            case 112:
                d = 40;
                break;
            case 113:
                d = 127;
                break;
            case 114:
                d = 253;
                break;
            case 115:
                d = 168;
                break;
            case 116:
                d = 193;
                break;
            case 117:
                d = 41;
                break;
            case 118:
                d = 247;
                break;
            case 119:
                d = 238;
                break;
            case 120:
                d = 149;
                break;
            case 121:
                d = 23;
                break;
            case 122:
                d = 62;
                break;
            case 123:
                d = 133;
                break;
            case 124:
                d = 185;
                break;
            case 125:
                d = 38;
                break;
            case 126:
                d = 68;
                break;
            case 127:
                d = 213;
                break;
            case 128:
                d = 14;
                break;
            case 129:
                d = 147;
                break;
            case 130:
                d = 166;
                break;
            case 131:
                d = 11;
                break;
            case 132:
                d = 103;
                break;
            case 133:
                d = 67;
                break;
            case 134:
                d = 176;
                break;
            case 135:
                d = 3;
                break;
            case 136:
                d = 153;
                break;
            case 137:
                d = 216;
                break;
            case 138:
                d = 101;
                break;
            case 139:
                d = 33;
                break;
            case 140:
                d = 123;
                break;
            case 141:
                d = 63;
                break;
            case 142:
                d = 157;
                break;
            case 143:
                d = 37;
                break;
            case 144:
                d = 73;
                break;
            case 145:
                d = 21;
                break;
            case 146:
                d = 105;
                break;
            case 147:
                d = 197;
                break;
            case 148:
                d = 170;
                break;
            case 149:
                d = 22;
                break;
            case 150:
                d = 53;
                break;
            case 151:
                d = 28;
                break;
            case 152:
                d = 202;
                break;
            case 153:
                d = 143;
                break;
            case 154:
                d = 201;
                break;
            case 155:
                d = 144;
                break;
            case 156:
                d = 136;
                break;
            case 157:
                d = 223;
                break;
            case 158:
                d = 47;
                break;
            case 159:
                d = 49;
                break;
            case 160:
                d = 51;
                break;
            case 161:
                d = 182;
                break;
            case 162:
                d = 45;
                break;
            case 163:
                d = 12;
                break;
            case 164:
                d = 131;
                break;
            case 165:
                d = 130;
                break;
            case 166:
                d = 160;
                break;
            case 167:
                d = 117;
                break;
            case 168:
                d = 195;
                break;
            case 169:
                d = 32;
                break;
            case 170:
                d = 69;
                break;
            case 171:
                d = 237;
                break;
            case 172:
                d = 118;
                break;
            case 173:
                d = 196;
                break;
            case 174:
                d = 234;
                break;
            case 175:
                d = 111;
                break;
            case 176:
                d = 7;
                break;
            case 177:
                d = 200;
                break;
            case 178:
                d = 198;
                break;
            case 179:
                d = 34;
                break;
            case 180:
                d = 207;
                break;
            case 181:
                d = 255;
                break;
            case 182:
                d = 146;
                break;
            case 183:
                d = 61;
                break;
            case 184:
                d = 161;
                break;
            case 185:
                d = 5;
                break;
            case 186:
                d = 89;
                break;
            case 187:
                d = 228;
                break;
            case 188:
                d = 9;
                break;
            case 189:
                d = 199;
                break;
            case 190:
                d = 16;
                break;
            case 191:
                d = 112;
                break;
            case 192:
                d = 165;
                break;
            case 193:
                d = 92;
                break;
            case 194:
                d = 27;
                break;
            case 195:
                d = 251;
                break;
            case 196:
                d = 55;
                break;
            case 197:
                d = 227;
                break;
            case 198:
                d = 1;
                break;
            case 199:
                d = 179;
                break;
            case 200:
                d = 97;
                break;
            case 201:
                d = 82;
                break;
            case 202:
                d = 109;
                break;
            case 203:
                d = 245;
                break;
            case 204:
                d = 232;
                break;
            case 205:
                d = 162;
                break;
            case 206:
                d = 252;
                break;
            case 207:
                d = 115;
                break;
            case 208:
                d = 102;
                break;
            case 209:
                d = 25;
                break;
            case 210:
                d = 209;
                break;
            case 211:
                d = 57;
                break;
            case 212:
                d = 239;
                break;
            case 213:
                d = 19;
                break;
            case 214:
                d = 248;
                break;
            case 215:
                d = 56;
                break;
            case 216:
                d = 229;
                break;
            case 217:
                d = 218;
                break;
            case 218:
                d = 240;
                break;
            case 219:
                d = 107;
                break;
            case 220:
                d = 96;
                break;
            case 221:
                d = 220;
                break;
            case 222:
                d = 93;
                break;
            case 223:
                d = 231;
                break;
            case 224:
                d = 163;
                break;
            case 225:
                d = 141;
                break;
            case 226:
                d = 244;
                break;
            case 227:
                d = 29;
                break;
            case 228:
                d = 79;
                break;
            case 229:
                d = 148;
                break;
            case 230:
                d = 215;
                break;
            case 231:
                d = 121;
                break;
            case 232:
                d = 4;
                break;
            case 233:
                d = 204;
                break;
            case 234:
                d = 226;
                break;
            case 235:
                d = 203;
                break;
            case 236:
                d = 211;
                break;
            case 237:
                d = 140;
                break;
            case 238:
                d = 178;
                break;
            case 239:
                d = 191;
                break;
            case 240:
                d = 65;
                break;
            case 241:
                d = 186;
                break;
            case 242:
                d = 154;
                break;
            case 243:
                d = 243;
                break;
            case 244:
                d = 122;
                break;
            case 245:
                d = 190;
                break;
            case 246:
                d = 151;
                break;
            case 247:
                d = 64;
                break;
            case 248:
                d = 72;
                break;
            case 249:
                d = 114;
                break;
            case 250:
                d = 100;
                break;
            case 251:
                d = 192;
                break;
            case 252:
                d = 189;
                break;
            case 253:
                d = 126;
                break;
            case 254:
                d = 221;
                break;
        }

        int key1 = d;

        // The high byte of key minus key1, wrapped into 0 to 255. Masking with 0xffff first makes
        // negative key arguments usable. For example, key 0x1234 with key1 200 gives 0x12 minus
        // 200, which is -182, wrapped to 74.
        int key2 = ((key & 0xffff) >>> 8) - key1;
        if (key2 < 0) {
            key2 += 256;
        }

        // The low byte of key minus key1, wrapped the same way, becomes the even-position key.
        key &= 0xff;
        key -= key1;

        if (key < 0) {
            key += 256;
        }

        for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
                // Even positions use key and odd positions use key2.
                chars[i] = (char) (chars[i] ^ key);
                // After each character, its key is rotated left by five within eight bits and
                // XORed with the decoded character, so every output depends on the ones before it
                // at the same parity.
                key = (key << 5 | key >>> 3) ^ chars[i];
                key = key & 0xff;
            } else {
                chars[i] = (char) (chars[i] ^ key2);
                key2 = (key2 << 5 | key2 >>> 3) ^ chars[i];
                key2 = key2 & 0xff;
            }
        }

        // cache the decoded string in case it's requested again
        decodedStrings[id] = new String(chars).intern();
        // Later calls for the same slot return this cached, interned instance.
        return decodedStrings[id];
    }
}
