/*
 * Builds the HTML page for scheduling a catalog session. The top part holds start and end
 * date-time fields, day and time range selectors, and location, time zone and status options.
 * Below it sits a grid with one column per day and rows for facilities, instructors and resources;
 * ResourceCellRenderer draws each cell from that row's allocations merged with the shared filter
 * allocations. formatBody wraps everything in one form, buildSchedule produces the grid alone, and
 * computeDates derives the day columns from the session's start date and weekday range. The
 * setters must run before rendering, because the facility and instructor rows read the lists they
 * store. Every literal string comes from decode, which recovers and caches entries from a table
 * filled in the static initializer.
 */
package com.lorlator.view.catalog.schedule;

import com.lorlator.util.LoopFlags;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.LocationType;
import com.lorlator.appl.facility.ResourceStatus;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.scheduling.allocation.Allocation;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.Info;
import com.lorlator.hierarchy.Clock;
import com.lorlator.html.HtmlHelper;
import com.lorlator.lookup.LookupDialog;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.catalog.session.CatalogSession;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.TimeZoneProvider;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.period.ResourceCellRenderer;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.view.component.severity.ComponentType;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.view.util.TimeSelector;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Provides a way to assign {@link Course}s, {@link Facility}s, {@link InstructorAllocation}s, and
 * {@link Resource2}s to a {@link CatalogSession}.
 */
public class SessionSchedulePage extends BasePage {

    /**
     * ID of the table cell that wraps the schedule grid in buildScheduleTable. Like every decoded
     * constant, it is assigned at the end of the static initializer, after the string table
     * exists, because decode reads that table.
     */
    private final static String RESOURCE_CELL_ID;

    /**
     * Holds the same decoded string that buildFacilityEntryRow uses as the name of its hidden
     * facility-id input, since both pass identical arguments to decode.
     */
    private static final String CODE_KEY;

    /**
     * Consulted only by renderResourceName: a resource name becomes a link only when this pool
     * permits the resource's code as a TRAINING_CENTER object.
     */
    private final PermittedObjectPool m_objectPool;
    /**
     * Source of nearly every value the page shows, read at render time. computeDates also writes
     * into it, setting the start date when none is set.
     */
    private final CatalogSession m_session;

    /**
     * Used only to build the save button's click script. A null calendar contributes 0 instead of
     * its millisecond time.
     */
    private final Calendar m_endCal;
    private final Calendar m_startCal;
    /**
     * Taken from the session settings at construction. buildActionButtons compares it with
     * Module.SCHEDULE to choose one of two script fragments for the save button.
     */
    private final Module m_mode;
    private final String m_sessionTitle;

    /**
     * Passed on to the date-time field builders and to the hidden first-allocation parameters in
     * the header.
     */
    private final CalendarFactory m_dateHelper;
    private final String m_catalogId;
    /**
     * Zone of the session settings. Day ranges are built in this zone and converted to the server
     * zone, and header dates are converted back into it for display.
     */
    private final TimeZone m_timeZone;
    /**
     * Striping state shared by every row that goes through toggleRowStripe. It is never reset, so
     * rendering the same page object twice continues the alternation from wherever the first
     * render stopped.
     */
    private boolean m_oddRow = false;
    /**
     * May stay null if setInstructors is never called; addInstructorRows then renders only the
     * tutor header row. The list is sorted in place during rendering.
     */
    private List<InstructorAllocation> m_instructors;
    /**
     * May be null or empty; addFacilityRows then renders only the header and the facility checkbox
     * rows, with no facility entries.
     */
    private List<Facility> m_facilities;
    /**
     * Never null: the constructor starts it empty and setResourceFilters ignores null. mergeLists
     * appends it after each row's own allocations for every facility, instructor and resource row.
     */
    private List<Allocation> m_filterList;

    /**
     * Read both by buildCourseTable and by buildCheckbox. buildCheckbox adds the course state
     * attribute to the facility checkbox whose prefix matches this course's facility code.
     */
    private final Course m_activeCourse;
    private final static int DEFAULT_COUNT = 3;

    /**
     * Holds the same pattern that buildDateColumns passes to SimpleDateFormat, since both use
     * identical decode arguments.
     */
    public final static String DATE_FORMAT;

    private static final String PRELOADED_LABEL;
    private static final String PRELOADED_MESSAGE;
    private static final String PRELOADED_TEXT;
    /**
     * Same decoded value as the heading class set on the H4 elements in buildCourseTable and
     * buildResourceHeaderDetail.
     */
    private static final String HEADING_CLASS;

    /**
     * Creates the page from a pool of permitted objects, a {@link CalendarFactory}, the
     * {@link java.util.Calendar}s of the start date and the end date, and a {@link CatalogSession}.
     */
    public SessionSchedulePage(
            final PermittedObjectPool objectPool,
            final CalendarFactory helper,
            final Calendar startCal,
            final Calendar endCal,
            final CatalogSession session) {
        // Catalog id, title, module, time zone and active course are copied out of the session
        // once, here. Later changes to those session values do not reach these fields, while
        // everything else is read from the session during rendering.
        super();
        m_objectPool = objectPool;
        m_session = session;
        m_catalogId = m_session.getCatalogId();
        m_sessionTitle = m_session.getSessionTitle();
        m_dateHelper = helper;
        m_startCal = startCal;
        m_endCal = endCal;
        m_mode = m_session.getSettings().getModule();
        m_timeZone = m_session.getSettings().getTimeZone();
        m_activeCourse = m_session.getActiveCourse();
        // Starts empty so that mergeLists and the renderers always get a list, even when no
        // filters are set.
        m_filterList = new ArrayList<Allocation>();
    }

    /**
     * Sets the instructors.
     *
     * @param instructors instructors.
     */
    public void setInstructors(final List<InstructorAllocation> instructors) {
        // Keeps the caller's list by reference. addInstructorRows sorts it in place, so after a
        // render the caller sees its list in display order.
        m_instructors = instructors;
    }

    /** Sets the allocations that are shown together with the allocations of each row; null is ignored. */
    public final void setResourceFilters(final List<Allocation> filterList) {
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // the next render.
        if (null != filterList) {
            m_filterList = filterList;
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see com.lorlator.view.BasePage#formatBody(com.lorlator.view.ViewContext)
     */
    @Override
    protected void formatBody(final ViewContext context) {

        // Order matters. The header detail row reads the session start date before
        // buildScheduleTable runs computeDates, which may set that date. So on a render where the
        // session has no start date, the header still sees null and writes the hidden
        // first-allocation parameters.
        final StringBuilder pageBuf = context.getPageBuffer();

        final ResourceBundle bundle = context.getBundle();
        final Table resourceDef = new Table();
        resourceDef.setWidth(decode(-15638, 8386));
        // The date format from the context settings is passed as the mode argument, which
        // FormFields.dateTimeFields uses for both the start and end fields.
        TR tempTR = buildResourceHeaderDetail(
                context,
                bundle,
                ContextSettings.get().getDateFormat(),
                m_dateHelper,
                m_session);
        resourceDef.addElement(tempTR);
        tempTR = new TR();

        final TD leftTD = new TD();
        // The course table takes the left cell of the second row. The right cell holds the day and
        // time range table, plus the status checkboxes when extended scheduling is on.
        leftTD.addElement(buildCourseTable(context, bundle, m_activeCourse));
        tempTR.addElement(leftTD);

        final TD tempTD = new TD();
        tempTD.setAlign(decode(-15787, -12638));

        final Table rangeTable = buildRangeTable(bundle, context.getBaseUrl());
        rangeTable.setClass(decode(-15647, 29735));

        // The same extended-scheduling switch also controls the location and status rows in
        // buildCourseTable and the editable flag for facility details, so all three change
        // together.
        if (context.getContextManager().getConfiguration().getSchedulingSettings().isExtendedScheduling()) {
            rangeTable.addElement(buildInfoRow(bundle));
        }

        tempTD.addElement(rangeTable);

        tempTR.addElement(tempTD);

        resourceDef.addElement(tempTR);

        // The catalog id travels as a hidden input inside the definition table, so it is submitted
        // with the enclosing form.
        resourceDef.addElement(FormFields.hiddenInput(decode(-15750, -29927), m_catalogId));

        // The dialog row goes in before the heading row that introduces the schedule grid.
        addDialogRow(bundle, resourceDef);

        tempTR = new TR();
        final TD headingTD = new TD();
        headingTD.setColSpan(2);
        headingTD.addElement(bundle.getString(decode(-15643, 4035)));
        tempTR.addElement(headingTD);
        resourceDef.addElement(tempTR);

        // The buttons are built here but added after the grid. buildActionButtons does not touch
        // the row-stripe state, so building it early does not change the striping.
        final Table actionButtonTable = buildActionButtons(context, bundle);

        // The form posts to the page's own base URL. Every input built below, including the whole
        // schedule grid, must be inside it to be submitted.
        final Form form = new Form();
        form.setName(decode(-15681, -9831));
        form.setMethod(decode(-15858, 16862));
        form.setClass(decode(-15639, 12516));
        form.setAction(context.getBaseUrl());

        form.addElement(FormFields.hiddenInput(decode(-15650, -16493), decode(-15672, -20284)));

        // These three hidden inputs start with empty values. The next three carry the session
        // title, the settings reference and the joined selected values.
        form.addElement(FormFields.hiddenInput(decode(-15829, 12403), ""));
        form.addElement(FormFields.hiddenInput(decode(-15695, -5292), ""));
        form.addElement(FormFields.hiddenInput(decode(-15817, -7624), m_sessionTitle));
        form.addElement(FormFields.hiddenInput(decode(-15648, 24852), m_session.getSettings().getReference()));
        // joinValues turns the session's selected values into one hidden value; see that method
        // for how the list is joined.
        form.addElement(FormFields.hiddenInput(decode(-15641, 16838), joinValues(m_session.getSelectedValues())));
        form.addElement(FormFields.hiddenInput(decode(-15712, -32282), ""));

        // The session adds its own hidden inputs to this form before the definition table is
        // appended.
        m_session.addHiddenFields(form);

        form.addElement(resourceDef);

        final BR br1 = new BR();
        form.addElement(br1);

        // Building the grid runs computeDates, which can set the session start date, and flips the
        // shared stripe flag once per striped row.
        form.addElement(buildScheduleTable(context));

        form.addElement(new BR()).addElement(new BR());
        form.addElement(actionButtonTable);

        // The form is written to the page here. The dialog and loading divs below are appended
        // after it, outside the form.
        pageBuf.append(form);

        // One positioned div with a single inner div, placed after the form so it is not part of
        // what the form submits.
        final String dialogPosition = decode(-15632, -25364);
        final Div div = new Div();
        div.setID(decode(-15846, 19617));
        div.setStyle(dialogPosition);
        div.setClass(decode(-15766, -22577));

        final Div tmpDiv = new Div();
        tmpDiv.setClass(decode(-15786, 12755));
        div.addElement(tmpDiv);

        pageBuf.append(div);

        // The three loading divs share one inline style string but each has its own ID.
        final String loadingPosition = decode(-15809, -27793);
        Div loading = new Div();
        loading.setID(decode(-15800, 13242));
        loading.setStyle(loadingPosition);
        pageBuf.append(loading);

        loading = new Div();
        loading.setID(decode(-15759, 15033));
        loading.setStyle(loadingPosition);
        pageBuf.append(loading);

        loading = new Div();
        loading.setID(decode(-15806, -28559));
        loading.setStyle(loadingPosition);
        pageBuf.append(loading);
    }

    /**
     * Appended to the range table only when extended scheduling is on. It makes one cell spanning
     * two columns, holding two divs: the first with five status checkboxes and the second with
     * four.
     */
    private TR buildInfoRow(final ResourceBundle bundle) {
        final TR mainRow = new TR();

        final TD cell = new TD();
        cell.setColSpan(2);

        cell.setClass(decode(-15854, 28210));
        cell.addElement(new Div(buildStatusOptionsTop(bundle)));
        cell.addElement(new Div(buildSecondCheckColumn(bundle)));

        mainRow.addElement(cell);
        return mainRow;
    }

    /**
     * Builds four checkboxes that share one name. Each is checked when the session's status
     * options contain that checkbox's own id, and each label key is looked up in the bundle by
     * renderCheckbox.
     */
    private String buildSecondCheckColumn(final ResourceBundle bundle) {
        final StringBuilder buff = new StringBuilder();

        final List<String> statusOptions = m_session.getStatusOptions();

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15870, -19378),
                        statusOptions.contains(decode(-15870, -19378)),
                        decode(-15671, -25883)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15709, -24399),
                        statusOptions.contains(decode(-15709, -24399)),
                        decode(-15807, -3727)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15797, 10234),
                        statusOptions.contains(decode(-15797, 10234)),
                        decode(-15783, -22865)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15711, -30191),
                        statusOptions.contains(decode(-15711, -30191)),
                        decode(-15696, -13292)));

        return buff.toString();
    }

    /**
     * Same pattern as buildSecondCheckColumn with five other ids and labels, all under the same
     * shared checkbox name. The five strings are concatenated in call order into one HTML
     * fragment.
     */
    private String buildStatusOptionsTop(final ResourceBundle bundle) {
        final StringBuilder buff = new StringBuilder();

        final List<String> statusOptions = m_session.getStatusOptions();

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15836, 30573),
                        statusOptions.contains(decode(-15836, 30573)),
                        decode(-15751, -9987)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15757, 17766),
                        statusOptions.contains(decode(-15757, 17766)),
                        decode(-15815, 26581)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15755, 32196),
                        statusOptions.contains(decode(-15755, 32196)),
                        decode(-15765, -11933)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15749, 7832),
                        statusOptions.contains(decode(-15749, 7832)),
                        decode(-15860, -16647)));

        buff.append(
                renderCheckbox(
                        bundle,
                        decode(-15764, -13075),
                        decode(-15834, -6118),
                        statusOptions.contains(decode(-15834, -6118)),
                        decode(-15664, 2937)));

        return buff.toString();
    }

    /**
     * Returns raw HTML text: the checkbox input, one space, its label and a BR tag. The label
     * argument is a bundle key, and ResourceBundle.getString throws MissingResourceException when
     * the key is absent.
     */
    private String renderCheckbox(
            final ResourceBundle bundle,
            final String name,
            final String id,
            final boolean selected,
            final String label) {
        final String checkBoxName = name;
        final String checkBoxID = id;

        final boolean isSelected = selected;
        final String lable1 = label;

        final CellWidget checkPair1 =
                HtmlHelper.createCheckbox(checkBoxName, checkBoxID, isSelected, bundle.getString(lable1));

        return checkPair1.getInput().toString() + " " + checkPair1.getLabel() + new BR();
    }

    /**
     * Appends the values in list order into one string. When the flag from LoopFlags.stopEarly()
     * is true, the loop stops after the first value.
     */
    private String joinValues(final List<String> values) {
        boolean ret = LoopFlags.stopEarly();

        final StringBuilder str = new StringBuilder();

        for (final String val : values) {
            str.append(val).append("");
            if (ret) {
                break;
            }
        }

        // Skipped for an empty list, so no values give an empty result.
        if (str.length() != 0) {
             str.deleteCharAt(str.lastIndexOf(""));
        }

        return str.toString();
    }

    /**
     * Builds a one-row table with four buttons in this order: save, email, cancel and view
     * session. Only the save button's script depends on page state.
     */
    private Table buildActionButtons(final ViewContext context, final ResourceBundle bundle) {
        final Input saveButton =
                FormFields.button(
                        decode(-15840, 170),
                        decode(-15840, 170),
                        bundle.getString(decode(-15708, 28563)));
        saveButton.setClass(decode(-15823, 23808));
        // The save script is concatenated from a prefix, a fragment chosen by whether the module
        // is SCHEDULE, the start and end times in milliseconds (0 for a null calendar), and the
        // base URL. With no start calendar, for example, the first number written is 0.
        saveButton.setOnClick(decode(-15762, -19966)
                + (Module.SCHEDULE.equals(m_mode) ? decode(-15652, 13381) : decode(-15864, -30372))
                + decode(-15644, -30515)
                + (m_startCal == null ? 0 : m_startCal.getTimeInMillis()) + decode(-15644, -30515)
                + (m_endCal == null ? 0 : m_endCal.getTimeInMillis())
                + decode(-15784, 7918) + context.getBaseUrl() + decode(-15790, -9228));
        final Input emailButton =
                FormFields.button(decode(-15796, -29488), bundle.getString(decode(-15775, 5925)));
        emailButton.setOnClick(decode(-15701, -8343));

        final Input viewSessionPageButton =
                FormFields.button(
                        decode(-15843, 5475),
                        decode(-15843, 5475),
                        bundle.getString(decode(-15851, -18523)));
        // The view-session and cancel scripts differ only in their prefixes. Both embed the base
        // URL followed by the same closing suffix.
        viewSessionPageButton.setOnClick(decode(-15747, -15295)
                + context.getBaseUrl() + decode(-15794, -14858));

        final Input cancelButton =
                FormFields.button(
                        decode(-15691, -10522),
                        decode(-15691, -10522),
                        bundle.getString(decode(-15669, 15158)));
        cancelButton.setOnClick(decode(-15769, 10455)
                + context.getBaseUrl() + decode(-15794, -14858));

        final Table actionButtonTable = new Table();
        actionButtonTable.setWidth(decode(-15638, 8386));

        final TR tempTR = new TR();
        final TD tempTD = new TD();
        // The save and cancel cells get the same width value, and the view-session cell reuses the
        // width that buildDateColumns gives the tutor header cell.
        tempTD.addElement(saveButton).setWidth(decode(-15811, -13102));

        final TD tempTD2 = new TD();
        tempTD2.addElement(emailButton).setAlign(decode(-15831, 18492));
        tempTD2.setWidth(decode(-15663, 9863));

        tempTR.addElement(tempTD);
        tempTR.addElement(tempTD2);

        final TD cancel = new TD();
        cancel.addElement(cancelButton).setAlign(decode(-15787, -12638));
        cancel.setWidth(decode(-15811, -13102));

        final TD viewSession = new TD();
        viewSession.addElement(viewSessionPageButton).setAlign(decode(-15787, -12638));
        viewSession.setWidth(decode(-15782, -31916));

        tempTR.addElement(cancel);
        tempTR.addElement(viewSession);

        actionButtonTable.addElement(tempTR);
        return actionButtonTable;
    }

    /** Add a row that acts as a pop-up box for the user. */
    private void addDialogRow(final ResourceBundle bundle, final Table resourceDef) {
        // The dialog div holds, in order, a paragraph from the bundle, a cancel button, a
        // separator string and an OK button. Its title also comes from the bundle. The whole div
        // sits in a single cell of a new row.
        final TD dialogTD = new TD();

        final Div userDialog = new Div();
        userDialog.setID(decode(-15756, 2249));
        userDialog.setClass(decode(-15832, 11008));
        userDialog.setTitle(bundle.getString(decode(-15693, -20064)));

        final org.apache.ecs.html.P p1 = new org.apache.ecs.html.P();
        p1.addElement(bundle.getString(decode(-15761, 3492)));
        userDialog.addElement(p1);

        final Input okButton =
                FormFields.button(
                        decode(-15618, -29200),
                        bundle.getString(decode(-15775, 5925)));
        okButton.setOnClick(decode(-15863, -1619));

        final Input cancelButton =
                FormFields.button(
                        decode(-15821, 9349),
                        bundle.getString(decode(-15771, 2916)));
        // Only the cancel button gets an inline style. The OK button reuses the same bundle label
        // key as the email button in buildActionButtons.
        cancelButton.setStyle(decode(-15778, -7006));
        cancelButton.setOnClick(decode(-15690, -15973));
        final String separator = decode(-15636, -20157);
        userDialog.addElement(cancelButton);
        userDialog.addElement(separator);
        userDialog.addElement(okButton);

        dialogTD.addElement(userDialog);

        final TR dialogTR = new TR();
        dialogTR.addElement(dialogTD);
        resourceDef.addElement(dialogTR);
    }

    /**
     * The formName parameter receives the page's base URL from formBody and is embedded in the
     * change handlers of both range rows. The first row holds the session's start and end
     * weekdays, the second its start and end time.
     */
    private Table buildRangeTable(final ResourceBundle bundle, final String formName) {
        final Table returnTable = new Table();

        TR tempTR = buildRangeRow(
                bundle,
                decode(-15804, -18109),
                decode(-15629, -18604),
                m_session.getStartDay(),
                m_session.getEndDay(),
                formName);
        returnTable.addElement(tempTR);

        final String durationLbl =
                decode(-15812, 19825);
        final String timeLbl =
                decode(-15629, -18604);
        final String rangeTable = formName;
        tempTR = buildDualRangeRow(
                bundle,
                durationLbl,
                timeLbl,
                m_session.getStartHour(),
                m_session.getStartMinute(),
                m_session.getEndHour(),
                m_session.getEndMinute(),
                rangeTable);
        returnTable.addElement(tempTR);

        return returnTable;
    }

    /**
     * Rows are added in a fixed order: heading, free-text location checkbox with its text field,
     * facility title field, time zone row, and start/end fields. The location and status rows
     * follow only with extended scheduling.
     */
    private Table buildCourseTable(
            final ViewContext context,
            final ResourceBundle bundle,
            final Course course) {

        final Table hourTable = new Table();
        final TR header = new TR();
        final TR courses = new TR();
        CellPair hourBox =
                FormFields.checkbox(
                        decode(-15675, -18063),
                        decode(-15872, 24700),
                        decode(-15675, -18063),
                        m_session.isFreeTextLocation(),
                        bundle.getString(decode(-15657, 21051)));

        // The free-text checkbox sits alone in the first cell. Its label is placed next to the
        // location text field by addLabeledInput, so label and field share one row.
        TD labelDiv = new TD(hourBox.getInput());
        labelDiv.setStyle(decode(-15624, 13019));

        courses.addElement(labelDiv);
        // isFreeTextLocation is passed as the "disabled" argument, which addLabeledInput negates.
        // The text field is therefore enabled only in free-text mode.
        addLabeledInput(
                courses,
                hourBox.getLabel(),
                course.getFacilityCode(),
                course.getFacilityText(),
                m_session.isFreeTextLocation());

        final TD td = new TD();
        td.setColSpan(3);

        final H4 hd = new H4(bundle.getString(decode(-15841, 7726)));
        hd.setClass(decode(-15678, -18919));
        td.addElement(hd);
        header.addElement(td);

        final TR checkLine = new TR();
        addNamedInput(
                checkLine,
                bundle,
                course.getFacilityCode(),
                course.getFacilityTitle(),
                m_session.isFreeTextLocation());

        final TR activeHours = new TR();
        // The negated free-text flag reaches addSelectRow. That method uses it both as the
        // checkbox's checked state and to disable the time zone select, so the select is usable
        // only in free-text mode.
        addSelectRow(activeHours, bundle, !m_session.isFreeTextLocation());

        final TR hourRow = buildDateHeaderRow(bundle);
        hourTable.addElement(header);
        hourTable.addElement(courses);
        hourTable.addElement(checkLine);
        hourTable.addElement(activeHours);
        hourTable.addElement(hourRow);

        if (context.getContextManager().getConfiguration().getSchedulingSettings().isExtendedScheduling()) {
            hourTable.addElement(buildLocationRow(bundle, m_session.getLocationType()));
            // The status select is enabled only in free-text mode, since buildStatusRow disables
            // it when its argument, the negated free-text flag, is true.
            hourTable.addElement(buildStatusRow(bundle, !m_session.isFreeTextLocation()));
        }

        return hourTable;
    }

    /**
     * Builds one row: an empty cell, the start label, then a cell with the start input, two
     * separator strings and the complete end field. Both fields get 4 for the two size arguments
     * of FormFields.cellPair.
     */
    private TR buildDateHeaderRow(final ResourceBundle bundle) {
        final TR hourRow = new TR();
        hourRow.addElement(new TD());

        final int size = 4;
        final CellPair startLbl =
                FormFields.cellPair(
                        false,
                        "",
                        size,
                        size,
                        decode(-15758, -11533),
                        decode(-15758, -11533),
                        bundle.getString(decode(-15659, 4064)) + decode(-15649, 18680));

        final CellPair endLbl =
                FormFields.cellPair(
                        false,
                        "",
                        size,
                        size,
                        decode(-15662, -3738),
                        decode(-15662, -3738),
                        bundle.getString(decode(-15629, -18604)) + decode(-15636, -20157));

        hourRow.addElement(new TD(startLbl.getLabel()));
        final TD labelContainer = new TD();
        labelContainer.addElement(startLbl.getInput());
        labelContainer.addElement(decode(-15636, -20157)).addElement(decode(-15636, -20157));
        labelContainer.addElement(endLbl.getElement());
        hourRow.addElement(labelContainer);
        return hourRow;
    }

    /**
     * Offers one option per ResourceStatus from buildStatusOptions. The select is disabled when
     * disableInputs is true, so the caller's negated free-text flag enables it only in free-text
     * mode.
     */
    private TR buildStatusRow(final ResourceBundle bundle, final boolean disableInputs) {
        final TR hourRow = new TR();
        hourRow.addElement(new TD());

        final List<Option> statusOptions = buildStatusOptions(bundle);

        final SelectField statuses =
                new SelectField(
                        decode(-15621, 6737),
                        "",
                        decode(-15658, -8006),
                        statusOptions,
                        bundle);
        statuses.setEnabled(!disableInputs);

        hourRow.addElement(new TD(bundle.getString(decode(-15799, -13545))));
        hourRow.addElement(new TD(statuses.getSelect()));
        return hourRow;
    }

    /**
     * The select and an empty hidden input are concatenated as strings into one cell, so they
     * render side by side. The label gets a cell of its own.
     */
    private TR buildLocationRow(final ResourceBundle bundle, final String value) {
        final TR locationRow = new TR();
        locationRow.addElement(new TD());

        final SelectField locations = buildLocationSelector(bundle, value);
        locationRow.addElement(new TD(locations.getLabel()));

        locationRow.addElement(new TD(locations.getSelect()
                + FormFields.hiddenInput(decode(-15868, -15265), "").toString()));

        return locationRow;
    }

    /**
     * The disable flag does two jobs: it sets the checkbox's checked state and it disables the
     * time zone select. When the flag is true, the box is checked and the select is greyed out.
     */
    private void addSelectRow(final TR row, final ResourceBundle bundle, final boolean disable) {
        final String lbl =
                decode(-15802, 23240);
        final CellPair singleCheckbox =
                FormFields.checkbox(
                        lbl,
                        decode(-15872, 24700),
                        lbl,
                        disable,
                        bundle.getString(decode(-15687, -15854)));

        row.addElement(new TD(singleCheckbox.getInput()));

        // Options come from the session's time zone map in its iteration order. One extra option
        // with a fixed value is appended last and is selected when the session's time zone id
        // equals that value.
        final List<Option> timezones = buildOptionList();

        final Option blankTZT = new Option();
        blankTZT.setTagText(bundle.getString(decode(-15850, -21185)));
        blankTZT.setValue(decode(-15779, -5495));
        blankTZT.setSelected(decode(-15779, -5495).equals(m_session.getTimeZoneId()));

        timezones.add(blankTZT);

        final SelectField tzSelect =
                new SelectField(
                        decode(-15654, 9280),
                        "",
                        decode(-15619, 21432),
                        timezones,
                        bundle);
        tzSelect.setEnabled(!disable);

        row.addElement(new TD(singleCheckbox.getLabel()));

        row.addElement(new TD(tzSelect.getSelect()));
    }

    /**
     * Makes one Option per time zone map entry via toOption. When the flag from
     * LoopFlags.keepGoing() is false, the loop ends after the first entry.
     */
    private List<Option> buildOptionList() {
        boolean ret = LoopFlags.keepGoing();

        final List<Option> options = new ArrayList<>();

        for (final Map.Entry<String, String> tz : m_session.getTimeZones().entrySet()) {
            options.add(toOption(tz));
            if (!ret) {
                break;
            }
        }
        return options;
    }

    /**
     * The map key becomes the option value and the map value its visible text. The selection is
     * decided by isSelectedEntry against the session's time zone id.
     */
    private Option toOption(final Map.Entry<String, String> tz) {
        final Option tzOption = new Option();
        tzOption.setValue(tz.getKey()).setTagText(tz.getValue());
        tzOption.setSelected(isSelectedEntry(tz, m_session.getTimeZoneId()));
        return tzOption;
    }

    /**
     * Determine if the entry is selected.
     *
     * @param tz Value to select.
     * @param selectedTimeZoneId ID of the selected time zone.
     * @return true if the entry is the one selected, false otherwise.
     */
    private boolean isSelectedEntry(
            final Map.Entry<String, String> tz,
            final String selectedTimeZoneId) {
        // An exact key match selects the entry. When the stopEarly flag is false, that returns at
        // once; otherwise it falls through to the blank check, which can only turn the result on,
        // never off.
        boolean isSelected = false;
        boolean ret = LoopFlags.stopEarly();
        if (tz.getKey().equals(selectedTimeZoneId)) {
            isSelected = true;
            if (!ret) {
                return isSelected;
            }
        }

        // A blank selected id (as judged by Validate.isBlank) selects the entry with one fixed
        // key. If nothing is stored yet, that fixed entry appears selected.
        if (Validate.isBlank(selectedTimeZoneId)
                && decode(-15668, -7404).equals(tz.getKey())) {
            // protect against "blank" entries
            isSelected = true;
        }
        return isSelected;
    }

    /**
     * Makes one option per ResourceStatus in enum declaration order. The option value is
     * status.getValue(), and the option is selected when it is the session's resource status.
     */
    private List<Option> buildStatusOptions(final ResourceBundle bundle) {
        final List<Option> options = new ArrayList<>();

        boolean ret = LoopFlags.keepGoing();

        final ResourceStatus[] statuses = ResourceStatus.values();
        for (final ResourceStatus status : statuses) {
            final Option op = new Option();

            // UNKNOWN first gets a label from a shared fixed bundle key, the same one used for the
            // blank time zone option. Only when the keepGoing flag is false is that label replaced
            // by the status's own label key.
            if (status == ResourceStatus.UNKNOWN) {
                op.setTagText(bundle.getString(decode(-15850, -21185)));

                if (!ret) {
                    op.setTagText(bundle.getString(status.getLabelKey()));
                }
            } else {
                op.setTagText(bundle.getString(status.getLabelKey()));
            }

            op.setValue(status.getValue());
            op.setSelected(m_session.getResourceStatus() == status);
            options.add(op);
            if (!ret) {
                break;
            }
        }

        return options;
    }

    /**
     * @see com.lorlator.view.BasePage#formatHTMLHeader(com.lorlator.view.ViewContext)
     */
    @Override
    protected void formatHTMLHeader(final ViewContext context) {
        // Writes the head content in order: the jQuery script element with the plugins from
        // addScripts, two scripts via HtmlBuffer.appendScript, then a stylesheet link whose href
        // is the base href plus a fixed path.
        final StringBuilder htmlBuf = context.getPageBuffer();
        final Info info = context.getContextManager().getInfo();
        final JQuery jq = JQuery.newInstanceWithCore();

        addScripts(jq, context);
        htmlBuf.append(jq.getScriptsElement(context));

        String headMetaData = decode(-15801, 14034);
        HtmlBuffer.appendScript(htmlBuf, headMetaData, context.getBundle(), context.getContextManager().getInfo());

        headMetaData = decode(-15763, -23607);
        HtmlBuffer.appendScript(htmlBuf, headMetaData, context.getBundle(), context.getContextManager().getInfo());

        final String href = info.getBaseHref() + decode(-15773, -9638);
        final Link tempLink = new Link();
        tempLink.setRel(decode(-15855, -11723));
        tempLink.setType(decode(-15848, -28893));
        tempLink.setHref(href);
        htmlBuf.append(tempLink);
    }

    @Override
    protected void addScripts(final JQuery query, final ViewContext context) {
        // Registers the jQuery UI pieces the page's controls rely on: dialog, tooltip, spinner and
        // date picker.
        query.dialog().justAnotherTooltip().spinner().datePicker();
    }

    /** @see com.lorlator.view.BasePage#formatHeading(com.lorlator.view.ViewContext) */
    @Override
    protected void formatHeading(final ViewContext context) {
        // The heading is just the title from getTitle, appended to the page buffer without any
        // extra markup.
        final StringBuilder output = context.getPageBuffer();
        output.append(getTitle(context));
    }

    @Override
    protected String getTitle(final ViewContext context) {
        // Chooses between two bundle keys. One is used when the session has a non-blank title and
        // the other when the title is null, empty or whitespace, as StringUtils.isBlank decides.
        final boolean sessionName = !StringUtils.isBlank(m_sessionTitle);
        final ResourceBundle bundle = context.getBundle();
        return sessionName
                ? bundle.getString(decode(-15816, 10426))
                : bundle.getString(decode(-15677, -5780));
    }

    /**
     * Add a labeled input element to the row.
     *
     * @param row row to add the inputs to.
     * @param label to add.
     * @param id facility code; the value is only shown for {@link Facility#OTHER}.
     * @param value of the element.
     * @param disabled false to disable the input.
     */
    private void addLabeledInput(
            final TR row,
            final Label label,
            final String id,
            final String value,
            final boolean disabled) {
        // The field shows the given value only when the facility code equals Facility.OTHER.id;
        // for any other code the field renders empty. Its two length arguments are 255 and 40.
        final String useID = decode(-15845, -5361);
        String useValue = "";

        if (Facility.OTHER.id.equals(id)) {
            useValue = value;
        }

        final Input input = FormFields.labeledTextField(useID, useValue, 255, 40, "").getInput();
        input.setDisabled(!disabled);

        row.addElement(new TD(label));
        row.addElement(new TD(input));
    }

    /**
     * Add a named input element to the row.
     *
     * @param row row to add the inputs to.
     * @param bundle resource bundle.
     * @param input facility code; the value is only shown for {@link Facility#OTHER}.
     * @param code value of the input.
     * @param disabled false to disable the input.
     */
    private void addNamedInput(
            final TR row,
            final ResourceBundle bundle,
            final String input,
            final String code,
            final boolean disabled) {

        // Mirrors addLabeledInput. The title value is kept only for Facility.OTHER, and the
        // boolean is negated into the disabled state, so a true argument leaves the field enabled.
        String id = decode(-15770, -16120);
        String value = "";


        if (Facility.OTHER.id.equals(input)) {
            value = code;
        }

        final int displaySize = 40;
        final CellPair timePlaceTitlePair = FormFields.labeledTextField(
                id,
                value,
                255,
                displaySize,
                bundle.getString(decode(-15810, -8085)));

        final Input inputBox = timePlaceTitlePair.getInput();
        inputBox.setDisabled(!disabled);

        // The empty first cell keeps the label and field under the columns used by the checkbox
        // rows above.
        final TD emptyLabel = new TD();
        row.addElement(emptyLabel);

        final TD labelCell = new TD(timePlaceTitlePair.getLabel());
        row.addElement(labelCell);

        final TD textCell = new TD(inputBox);
        row.addElement(textCell);
    }

    /**
     * The mode parameter carries the date format string. The start and end date-time fields share
     * the same form name but get different field names; only the start field receives an extra
     * decoded argument, while the end field gets null in that position.
     */
    private TR buildResourceHeaderDetail(
            final ViewContext context,
            final ResourceBundle bundle,
            final String mode,
            final CalendarFactory dateHelper,
            final CatalogSession catalogModel) {
        final TD leftTD = new TD();

        final H4 hd = new H4(bundle.getString(decode(-15628, -13978)));
        boolean ret = LoopFlags.keepGoing();
        hd.setClass(decode(-15678, -18919));
        leftTD.addElement(hd);
        final String lable = decode(-15698, -14032);
        leftTD.addElement(bundle.getString(lable) + decode(-15649, 18680));

        final ElementContainer dateStartContainer =
                FormFields.dateTimeFields(
                        bundle,
                        mode,
                        catalogModel.getStartDate(),
                        decode(-15681, -9831),
                        decode(-15833, -31259),
                        dateHelper,
                        catalogModel.getStartHour(),
                        catalogModel.getStartMinute(),
                        null,
                        true,
                        decode(-15635, -32063),
                        context.timeZone());

        leftTD.addElement(dateStartContainer);
        leftTD.addElement(decode(-15636, -20157));
        leftTD.addElement(bundle.getString(decode(-15629, -18604)));
        leftTD.addElement(decode(-15636, -20157));

        // When the session has no start date yet but has a first allocation date, hidden
        // parameters carrying that date are added, one element at a time. The loop ends after the
        // first element when the keepGoing flag is false.
        if ((catalogModel.getStartDate() == null) && (catalogModel.getFirstAllocationDate() != null)) {
            final List<Element> startTime =
                    EKPDate.appendHiddenParameter(
                            decode(-15827, 26092),
                            dateHelper,
                            catalogModel.getFirstAllocationDate());
            for (final Element currentElement : startTime) {
                leftTD.addElement(currentElement);
                if (!ret) {
                    break;
                }
            }
        }

        final ElementContainer dateEndContainer =
                FormFields.dateTimeFields(
                        bundle,
                        mode,
                        catalogModel.getEndDate(),
                        decode(-15681, -9831),
                        decode(-15689, 27482),
                        dateHelper,
                        catalogModel.getEndHour(),
                        catalogModel.getEndMinute(),
                        null,
                        true,
                        null,
                        context.timeZone());
        leftTD.addElement(dateEndContainer);

        final Input linkActionButton =
                FormFields.button(
                        decode(-15617, 13562),
                        decode(-15617, 13562),
                        bundle.getString(decode(-15792, -16039)));
        // The link button's script embeds the base URL with the same closing suffix that the
        // view-session and cancel buttons use.
        linkActionButton.setOnClick(decode(-15837, -1590) + context.getBaseUrl() + decode(-15794, -14858));

        leftTD.addElement(decode(-15636, -20157));
        leftTD.addElement(linkActionButton);

        leftTD.addElement(decode(-15822, -10801));

        // The add-date and hide buttons are placed side by side after a separator string. Neither
        // sets a click handler here.
        final Input addDate =
                FormFields.button(
                        decode(-15835, -10774),
                        bundle.getString(decode(-15655, -28268)));
        final Input hideAdd =
                FormFields.button(
                        decode(-15685, -1248),
                        bundle.getString(decode(-15781, -10772)));

        leftTD.addElement(addDate);
        leftTD.addElement(decode(-15636, -20157));
        leftTD.addElement(hideAdd);

        // The whole header is one cell spanning both columns of the definition table, which has
        // course details on the left and ranges on the right.
        return new TR(leftTD.setColSpan(2));
    }

    /**
     * Both weekday selectors use the bounds 1 and 7 and share one change handler, built from a
     * prefix, the form name (really the base URL) and a suffix. The day numbers match the weekday
     * numbers that computeDates compares against Calendar.DAY_OF_WEEK.
     */
    private TR buildRangeRow(
            final ResourceBundle bundle,
            final String textLabelKey,
            final String delimeterLabelKey,
            final int range1Start,
            final int range1End,
            final String formName) {
        final TR detailTR = new TR();
        final TD rangeTitle = new TD().addElement(bundle.getString(textLabelKey) + "");
        rangeTitle.setAlign(decode(-15787, -12638));
        detailTR.addElement(rangeTitle);
        final ElementContainer edContainer = new ElementContainer();
        // This handler string is built the same way as the click handler on the facility and
        // instructor checkboxes, so changing a day range and ticking a checkbox run the same
        // script.
        final String boxName = decode(-15633, -28260) + formName + decode(-15646, 5366);

        final Element dRange =
                FormFields.daySelector(
                        bundle,
                        decode(-15626, -8332),
                        range1Start,
                        1,
                        7,
                        boxName,
                        false);
        edContainer.addElement(dRange);

        edContainer.addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157));
        edContainer.addElement(bundle.getString(delimeterLabelKey));
        edContainer.addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157));

        final Element dRangeTwo =
                FormFields.daySelector(
                        bundle,
                        decode(-15705, 11634),
                        range1End,
                        1,
                        7,
                        boxName,
                        false);

        edContainer.addElement(dRangeTwo);

        final TD timesTD = new TD().addElement(edContainer);
        timesTD.setAlign(decode(-15752, -1291));
        detailTR.addElement(timesTD);

        return detailTR;
    }

    /**
     * Builds two TimeSelectors, for start hour/minute and end hour/minute. Each gets the same
     * script for both change and blur, and both use a step of 30.
     */
    private TR buildDualRangeRow(
            final ResourceBundle bundle,
            final String textLabelKey,
            final String delimeterLabelKey,
            final int range1Start,
            final int range1End,
            final int range2Start,
            final int range2End,
            final String formName) {
        final TR detailTR = new TR();
        final TD rangeTitle = new TD().addElement(bundle.getString(textLabelKey) + "");
        rangeTitle.setAlign(decode(-15787, -12638));
        detailTR.addElement(rangeTitle);
        final ElementContainer edContainer = new ElementContainer();
        // Unlike buildRangeRow, this handler ends with the same closing suffix as the button
        // scripts rather than the day-range suffix.
        final String boxName = decode(-15849, -25791) + formName + decode(-15794, -14858);
        final TimeSelector dRange =
                new TimeSelector(bundle, decode(-15777, 32487), range1Start, range1End);
        dRange.setOnChange(boxName);
        dRange.setOnBlur(boxName);
        final int incAmt = 30;
        dRange.setStep(incAmt);
        edContainer.addElement(dRange.render());

        edContainer.addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157));
        edContainer.addElement(bundle.getString(delimeterLabelKey));
        edContainer.addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157))
            .addElement(decode(-15636, -20157));

        final TimeSelector dRangeTwo =
                new TimeSelector(bundle, decode(-15651, -4134), range2Start, range2End);
        dRangeTwo.setOnChange(boxName);
        dRangeTwo.setOnBlur(boxName);
        dRangeTwo.setStep(incAmt);
        edContainer.addElement(dRangeTwo.render());

        final TD timesTD = new TD().addElement(edContainer);
        detailTR.addElement(timesTD);

        return detailTR;
    }

    /**
     * Wraps the grid in a single cell whose ID is RESOURCE_CELL_ID. The cell and row are filled
     * through addElementToRegistry instead of addElement.
     */
    private Table buildScheduleTable(final ViewContext context) {
        final Table returnTable = new Table();
        returnTable.setWidth(decode(-15638, 8386));

        final Table main = buildSchedule(context);

        final TR tempTR = new TR();

        final TD tempTD = (TD) new TD().setID(RESOURCE_CELL_ID).addElementToRegistry(main);

        tempTR.addElementToRegistry(tempTD);
        returnTable.addElement(tempTR);

        return returnTable;
    }

    /**
     * Builds the {@link Table} and populates it with the dates, {@link Facility}s,
     * {@link InstructorAllocation}s, and {@link Resource2}s.
     *
     * @param context View context.
     * @return The populated table.
     */
    public Table buildSchedule(
            final ViewContext context) {
        // The name comparator follows the context's name formatter for the current locale.
        // addInstructorRows uses it to order instructors.
        final MessageBundle bundle = context.getBundle();
        final Comparator<UserName> bestMatch = context.getContextManager()
                .getNameFormatter().getNameOrder(context.getLocale());

        final Table returnTable = new Table();

        returnTable.setID(decode(-15785, 14029));

        returnTable.setWidth(decode(-15638, 8386));

        // The day ranges are computed once and shared by every row builder, so each section has
        // exactly one cell per day column. This call may also set the session's start date.
        final List<Range<Timestamp>> dates = computeDates();

        returnTable.addElement(buildDateColumns(bundle, dates, m_timeZone));
        // In free-text location mode the facility section is left out entirely. The instructor and
        // resource sections always follow, in that order, and each keeps advancing the shared
        // stripe.
        if (!m_session.isFreeTextLocation()) {
            addFacilityRows(
                    returnTable,
                    bundle,
                    dates,
                    context.getBaseUrl(),
                    context.getContextManager().getConfiguration().getSchedulingSettings().isExtendedScheduling());
        }
        addInstructorRows(returnTable, dates, bundle, bestMatch, context.getBaseUrl());
        addResourceRows(context, returnTable, bundle, dates, context.getBaseUrl());

        final String val = m_session.hasConflicts() ? "" : "";

        returnTable.addElement(FormFields.hiddenInput(decode(-15808, 8951), val));

        // The spacer spans 3 plus the number of days, matching the three fixed header cells that
        // buildDateColumns writes before the date cells.
        returnTable.addElement(buildSpacerRow(dates));

        return returnTable;
    }

    /**
     * Adds the {@link Resource2} row to the schedule table.
     *
     * @param context View context.
     * @param returnTable The schedule table.
     * @param bundle Message bundle.
     * @param dates Column dates.
     * @param baseUrl URL base.
     */
    private void addResourceRows(
            final ViewContext context,
            final Table returnTable,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dates,
            final String baseUrl) {
        // The header row is always added, even when the session has no resources. Each resource
        // row then holds a count field, a name cell, an edit link cell and one cell per day.
        final TR resourceRow = buildResourceHeader(context, bundle, dates, baseUrl);
        returnTable.addElement(resourceRow);

        // When LoopFlags.stopEarly() is true, only the first resource gets a row.
        boolean ret = LoopFlags.stopEarly();

        final List<String> bookmarks = m_session.getBookmarkedResources();

        if (!m_session.getResources().isEmpty()) {
            for (final Resource2 resource : m_session.getResources()) {
                TR row = new TR();
                toggleRowStripe(row);
                addResourceCount(resource, row);

                final TD tempTD = new TD();
                tempTD.addElement(
                        renderResourceName(resource, context.getAccessControl()));

                tempTD.addElement(FormFields.hidden(decode(-15623, 30912), decode(-15623, 30912),
                        resource.getName()));

                // Bookmarks are matched by resource name. A matching resource gets a bookmark
                // message box in its name cell, with a title from the context's resource strings.
                if (bookmarks.contains(resource.getName())) {
                    final Span recentSearch = new Span();
                    recentSearch.setClass(decode(-15631, -31718));
                    final String message =
                            decode(-15634, -11040) + resource.getName()
                                    + decode(-15673, -25662);
                    recentSearch.addElement(new MessageBox(
                            message, ComponentType.BOOKMARK).withTitle(
                                    context.getResourceString(decode(-15830, 19605))).generate());
                    tempTD.addElement(recentSearch);
                }
                row.addElement(tempTD);

                final org.apache.ecs.html.A tempLink = new org.apache.ecs.html.A();
                tempLink.setTitle(bundle.getString(decode(-15820, 19521)));
                final Span icon = new Span();
                icon.setClass(decode(-15660, -1970));
                tempLink.addElement(icon);
                tempLink.setClass(decode(-15805, -25329));
                tempLink.setHref(decode(-15670, 16833));

                final TD resourceAction = new TD(tempLink);
                resourceAction.setClass(decode(-15653, 15315));
                row.addElement(resourceAction);

                // The allocation cells come last, so the resource columns line up with the date
                // headers after the three fixed columns.
                addResourceCells(row, resource, bundle, dates);

                returnTable.addElement(row);

                if (ret) {
                    break;
                }
            }
        }
    }

    /**
     * This will render the name of the resource with a link to a popup dialog.
     *
     * @param resource Resource to get the name of
     * @param item The item to dermined if the user can see modify links
     * @return The container with the resource.
     */
    Element renderResourceName(
            final Resource2 resource,
            final AccessRights item) {

        // Builds the text from label, description and position with fixed separators. If the
        // object pool permits the resource code as a TRAINING_CENTER, the text is wrapped in a
        // link that carries the resource name and whether the user has FACILITY_MAINTENANCE
        // permission.
        final ElementContainer tmpContainer = new ElementContainer();

        final StringBuilder innerHTML = new StringBuilder();
        final String key = decode(-15649, 18680);

        boolean ret = LoopFlags.stopEarly();

        innerHTML.append(resource.getLabel())
                .append(key)
                .append(resource.getDescription())
                .append(decode(-15847, -30585))
                .append(resource.getPosition())
                .append("");

        if (m_objectPool.isPermitted(ObjectType.TRAINING_CENTER, resource.getCode())) {

            final org.apache.ecs.html.A linkElem =
                    new org.apache.ecs.html.A().addElement(innerHTML.toString());

            linkElem.addAttribute(decode(-15688, -2705), resource.getName());
            linkElem.addAttribute(decode(-15869, 32719), item.hasPermission(Permission.FACILITY_MAINTENANCE));

            linkElem.setClass( decode(-15642, -15134));
            tmpContainer.addElement(linkElem);

            // With the stopEarly flag false, a permitted resource shows only the link. With it
            // true, the same text is also appended as plain text after the link.
            if (!ret) {
                return tmpContainer;
            }
        }

        tmpContainer.addElement(innerHTML.toString());
        return tmpContainer;
    }

    /**
     * The count comes from the session's count map, keyed by resource name; a name missing from
     * the map gives an empty field. The field name is the resource name plus a fixed suffix, and
     * both size arguments are 3.
     */
    private void addResourceCount(final Resource2 resource, final TR row) {
        String count = "";

        final Map<String, Integer> resourceCounts = m_session.getResourceCounts();

        if (resourceCounts.get(resource.getName()) != null) {
            count = resourceCounts.get(resource.getName()).toString();
        }

        final String name = resource.getName() + decode(-15686, 11797);
        final TD countTD = new TD(FormFields.textField(false, count, 3, 3, name, "").getInput());
        row.addElement(countTD);
    }

    /**
     * Given a {@link Resource2}'s allocation cell information, add the cells.
     *
     * @param row row to add the cells to.
     * @param resource resource to render allocation information from.
     * @param bundle resource bundle.
     * @param dates range of dates to place allocation information.
     */
    private void addResourceCells(
            final TR row,
            final Resource2 resource,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dates) {

        // One renderer is built per resource and reused for every day column. It gets the
        // resource's attributes followed by the shared filter allocations.
        boolean ret = LoopFlags.stopEarly();

        final ResourceCellRenderer privateHelper =
                new ResourceCellRenderer(m_catalogId, mergeLists(resource.getAttributes(),
                        m_filterList));

        for (final Range<Timestamp> dateRanges : dates) {
            final TD cell = new TD(privateHelper.render(m_timeZone, bundle, dateRanges, ResourceKind.RESOURCE));

            row.addElement(cell);

            if (ret) {
                break;
            }
        }
    }

    /**
     * Builds the header row of the resource section.
     *
     * @param context View context.
     * @param bundle resource bundle.
     * @param dates range of dates; one blank cell is added per date.
     * @param baseUrl URL base.
     * @return The header row.
     */
    private TR buildResourceHeader(
            final ViewContext context,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dates,
            final String baseUrl) {

        // The header row is striped, so it shifts the alternation for the resource rows after it.
        // Its cells are: a blank, the bold label with help text, two empty hidden fields, the
        // action cell, and one blank cell per day.
        final TR returnRow = new TR();

        toggleRowStripe(returnRow);

        returnRow.setID(decode(-15814, 17399));

        final Element emptyTD = new TD(decode(-15636, -20157));

        final TD tempTD = new TD();
        returnRow.addElement(emptyTD);

        final LookupDialog noteTable =
                new LookupDialog(
                        decode(-15710, 7122),
                        decode(-15681, -9831),
                        decode(-15704, 13076),
                        decode(-15704, 13076),
                        bundle.getString(decode(-15795, -31133)),
                        false,
                        true);

        boolean ret = LoopFlags.keepGoing();

        // The lookup dialog is stored in the user session under the same key it was created with.
        // Each render replaces the stored dialog with a new one.
        context.getUserSession().setAttribute(decode(-15710, 7122), noteTable);

        final Strong rowLbl = new Strong(bundle.getString(decode(-15842, 2724)));

        tempTD.addElement(rowLbl);

        tempTD.addElement(HtmlUtil.helpText(bundle.getString(decode(-15620, 9642))));

        tempTD.setID(decode(-15865, 27379));
        returnRow.addElement(tempTD);

        returnRow.addElement(
                FormFields.hidden(
                        decode(-15680, 14771),
                        decode(-15680, 14771),
                        ""));

        returnRow.addElement(FormFields.hidden(decode(-15622, -5632), decode(-15622, -5632), ""));

        final org.apache.ecs.html.A tempLink = new org.apache.ecs.html.A(decode(-15670, 16833));

        tempLink.setTitle(bundle.getString(decode(-15818, 23302)));

        final Span icon = new Span();
        icon.setClass(decode(-15774, -32489));
        tempLink.addElement(icon);

        tempLink.setOnClick(decode(-15753, -23417));

        // The resource action cell
        final TD resourceAction = new TD();
        resourceAction.setStyle(decode(-15788, 16725));

        final StringBuilder linkBuilder = new StringBuilder();
        // The search link embeds the base URL and the value of
        // SearchType.SESSION_CLASS_SCHEDULE_RESOURCES. buildLink then wraps this text in its own
        // click script.
        linkBuilder.append("")
                .append(baseUrl)
                .append(decode(-15630, 7063))
                .append(decode(-15679, -22307))
                .append(SearchType.SESSION_CLASS_SCHEDULE_RESOURCES.getValue())
                .append("");

        resourceAction.addElement(
                buildLink(bundle, decode(-15676, -16059), linkBuilder.toString()));

        resourceAction.addElement(tempLink);

        returnRow.addElement(resourceAction);

        // Adds one blank cell per day. The loop ends after the first cell when the keepGoing flag
        // is false.
        int dateCount = 0;

        while (dateCount < dates.size()) {
            final TD blankTD = new TD();
            returnRow.addElement(blankTD);

            dateCount++;
            if (!ret) {
                break;
            }
        }
        return returnRow;
    }

    /**
     * Applies the class for the current state and then flips it, so rows striped in sequence
     * alternate. For example, with the flag false, rows one, two and three get the even, odd and
     * even class.
     */
    private TR toggleRowStripe(final TR targetRow) {
        targetRow.setClass(m_oddRow
                ? decode(-15825, -11502)
                : decode(-15754, 22546));
        m_oddRow = !m_oddRow;
        return targetRow;
    }

    /**
     * Builds the instructor section header. The search link embeds the base URL, the session
     * title, a value from Values.nextSequence() and the tutor search type, and buildLabelRow pads
     * the row with one cell per day.
     */
    private TR buildTutorRow(
            final ResourceBundle bundle,
            final String baseUrl,
            final int columnCount) {

        final StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append("")
                .append(baseUrl)
                .append(decode(-15640, -32468))
                .append(decode(-15789, 29772)).append(StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(m_sessionTitle)))
                .append(decode(-15844, -22611)).append(Values.nextSequence())
                .append(decode(-15679, -22307))
                .append(SearchType.SESSION_CLASS_SCHEDULE_TUTORS.getValue())
                .append("");

        return buildLabelRow(
                        bundle,
                        decode(-15697, -1645),
                        decode(-15748, -19050),
                        columnCount,
                        linkBuilder.toString());
    }

    /**
     * Layout: one spacer cell, the bold label, the link cell, then columnCount spacer cells. When
     * the stopEarly flag is true, only one trailing spacer is added however many days there are.
     */
    private TR buildLabelRow(
            final ResourceBundle bundle,
            final String lblKey,
            final String altKey,
            final int columnCount,
            final String searchRef) {
        final TR row = new TR();

        row.addElement(new TD(decode(-15636, -20157)));

        boolean ret = LoopFlags.stopEarly();

        final String tutorText = bundle.getString(lblKey);
        row.addElement(new TD(new Strong(tutorText)));
        final TD linkTD =
                (TD) new TD(buildLink(
                        bundle,
                        altKey,
                        searchRef)).setStyle(decode(-15780, 19729));
        row.addElement(linkTD);

        int count = 0;

        while (count < columnCount) {
            row.addElement(new TD(decode(-15636, -20157)));

            count++;
            if (ret) {
                break;
            }
        }
        return row;
    }

    /**
     * Builds an {@link org.apache.ecs.html.A} element with the appropriate information provided.
     *
     * @param bundle Resource bundle.
     * @param titleKey Title key.
     * @param searchRef Reference search text.
     * @return The anchor element.
     */
    private org.apache.ecs.html.A buildLink(
            final ResourceBundle bundle,
            final String titleKey,
            final String searchRef) {
        // Every link built here has the same href and icon class. The search reference is placed
        // between a fixed script prefix and suffix in the click handler.
        final org.apache.ecs.html.A tempLink = new org.apache.ecs.html.A(decode(-15670, 16833));

        tempLink.setTitle(bundle.getString(titleKey));

        final Span icon = new Span();
        icon.setClass(decode(-15776, -12265));
        tempLink.addElement(icon);

        tempLink.setOnClick(decode(-15819, -26105)
                + searchRef + decode(-15871, -7952));

        return tempLink;
    }

    /**
     * Adds the Instructors to the schedule.
     *
     * @param table the current Table Structure.
     * @param dates Column dates.
     * @param bundle Resource bundle.
     * @param bestMatch String comparator for name matching.
     * @param baseUrl URL base.
     */
    private void addInstructorRows(
            final Table table,
            final List<Range<Timestamp>> dates,
            final ResourceBundle bundle,
            final Comparator<UserName> bestMatch,
            final String baseUrl) {

        // The tutor header is always added and striped. The instructor rows follow only when the
        // list is non-null and non-empty.
        boolean ret = LoopFlags.keepGoing();

        final TR tutorRow = buildTutorRow(
                bundle,
                baseUrl,
                dates.size());

        toggleRowStripe(tutorRow);

        table.addElement(tutorRow);

        if ((m_instructors != null) && (m_instructors.size() > 0)) {
            // Sorting happens in place on the list given to setInstructors, using Record with this
            // page and the locale name order, so the caller's list is reordered too.
            Collections.sort(m_instructors, new Record(this, bestMatch));
            for (final InstructorAllocation instructor : m_instructors) {
                final TR entryRow = buildInstructorRow(instructor, dates, bundle, baseUrl);
                toggleRowStripe(entryRow);
                table.addElement(entryRow);

                if (!ret) {
                    break;
                }
            }
        }
    }

    /**
     * Adds the {@link Facility} rows to the schedule.
     *
     * @param parentTable Schedule display table.
     * @param bundle Resource bundle.
     * @param dates Column dates.
     * @param baseUrl URL base.
     * @param editable Indicates of the field is editable.
     */
    private void addFacilityRows(
            final Table parentTable,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dates,
            final String baseUrl,
            final boolean editable) {

        // When the keepGoing flag is false, the blank-cell loop and the facility loop each stop
        // after one pass.
        boolean ret = LoopFlags.keepGoing();

        final boolean exists =
                (m_facilities != null) && !m_facilities.isEmpty();

        final TR fRow = new TR();
        fRow.addElement(new TD());
        fRow.addElement(new TD(new Strong(bundle.getString(decode(-15856, -5127))))
            .setID(decode(-15867, -6452)));

        final org.apache.ecs.html.A addLink =
                new org.apache.ecs.html.A(decode(-15670, 16833));
        addLink.setTitle(bundle.getString(decode(-15862, 27188)));

        final Span icon = new Span();
        icon.setClass(decode(-15774, -32489));
        addLink.addElement(icon);

        addLink.setOnClick(decode(-15637, -11135));

        fRow.addElement(new TD(addLink).setStyle(decode(-15780, 19729)));

        final TR facilityRow = new TR();

        // The && binds tighter than ||. The checkbox is checked when there are no facilities and
        // the session facility id is blank, or when that id equals either of two fixed values,
        // ignoring case.
        final CellPair singleCheckbox =
                buildCheckbox(
                        "",
                        decode(-15627, -4288),
                        !exists && StringUtils.isBlank(m_session.getFacilityId())
                                || m_session.getFacilityId().equalsIgnoreCase(decode(-15627, -4288))
                                || m_session.getFacilityId().equalsIgnoreCase(decode(-15683, -3194)),
                        bundle.getString(decode(-15828, -22281)),
                        false);

        final Input ipc = singleCheckbox.getInput();
        // The same script handler is used by the facility checkboxes and the instructor
        // checkboxes, and matches the day-range handler.
        ipc.setOnClick(
                decode(-15633, -28260) + baseUrl + decode(-15646, 5366));

        facilityRow.addElement(new TD(ipc).setAlign(decode(-15752, -1291)));
        facilityRow.addElement(new TD(singleCheckbox.getLabel()));

        int count = 0;

        // The bound is inclusive, so with five days the loop adds six blank cells to each of the
        // two rows.
        while (count <= dates.size()) {
            fRow.addElement(new TD());
            facilityRow.addElement(new TD());
            count++;
            if (!ret) {
                break;
            }
        }

        parentTable.addElement(fRow);

        // Only the checkbox row is striped; the label row above it is not. Each facility entry row
        // then stripes itself in buildFacilityEntryRow.
        parentTable.addElement(toggleRowStripe(facilityRow));

        if (exists) {

            for (final Facility schFacility : m_facilities) {
                parentTable.addElement(
                    buildFacilityEntryRow(
                            bundle,
                            schFacility,
                            dates,
                            m_session.getFacilityId(),
                            baseUrl,
                            editable));

                if (!ret) {
                    break;
                }
            }
        }
    }

    /**
     * Builds a three-cell row with bold text: first value, an empty bold middle cell, then second
     * value. It is used for the facility detail tooltip.
     */
    private TR buildPairRow(final String rawText1, final String rawText2) {
        final TR row = new TR();
        row.addElement(new TD(new org.apache.ecs.html.B(rawText1)));
        row.addElement(new TD(new org.apache.ecs.html.B("")));
        row.addElement(new TD(new org.apache.ecs.html.B(rawText2)));
        return row;
    }

    private CellPair buildCheckbox(
            final String prefix,
            final String id,
            final boolean selected,
            final String labelVal,
            final boolean active) {
        // The id is a fixed prefix plus the prefix argument, while the name is the same for every
        // checkbox built here. The "none" checkbox passes an empty prefix, and each facility
        // passes its own id.
        final String courseID = decode(-15684, 7866) + prefix;
        final String courseName = decode(-15853, 28169);
        final boolean selectState = selected;
        final String courseLabel = labelVal;

        final CellPair singleCheckbox = FormFields.checkbox(
                courseID,
                courseName,
                id,
                selectState,
                courseLabel);

        // Whether the facility is active is attached as an attribute on the input. A second
        // attribute holding the active course's state is added only to the checkbox whose prefix
        // equals that course's facility code.
        singleCheckbox.getInput().addAttribute(decode(-15803, -31685), active);
        if ((m_activeCourse != null)
                && prefix.equals(m_activeCourse.getFacilityCode())) {
            singleCheckbox.getInput().addAttribute(
                    decode(-15746, 15542),
                    m_activeCourse.getState().getValue());
        }
        return singleCheckbox;
    }

    private TR buildFacilityEntryRow(
            final ResourceBundle bundle,
            final Facility facility,
            final List<Range<Timestamp>> dates,
            final String selectedFacilityID,
            final String baseUrl,
            final boolean editable) {

        // The row holds the checkbox, the label with a detail tooltip and hidden facility id, the
        // edit link, and one allocation cell per day. The row stripes itself before any cell is
        // added.
        final TR row = new TR();
        boolean ret = LoopFlags.keepGoing();

        toggleRowStripe(row);

        final Table facilityInfo = new Table();
        // The facility details become a small table of bold pairs. That table is rendered to a
        // string and used below as the label's tooltip text.
        for (final Pair<String, String> val :
                facility.getDetails(bundle, editable)) {
            facilityInfo.addElement(buildPairRow(val.first, val.second));
            if (!ret) {
                break;
            }
        }

        // The checkbox is checked when the session facility id matches this facility's id,
        // ignoring case.
        final CellPair singleCheckbox =
                buildCheckbox(
                        facility.id,
                        facility.id,
                        selectedFacilityID.equalsIgnoreCase(facility.id),
                        facility.getLabel(),
                        facility.active);

        final Input ipc = singleCheckbox.getInput();
        ipc.setOnClick(
                decode(-15633, -28260) + baseUrl + decode(-15646, 5366));

        final org.apache.ecs.html.A editLink =
                new org.apache.ecs.html.A();
        editLink.setTitle(bundle.getString(decode(-15674, -1365)));

        final Span icon = new Span();
        icon.setClass(decode(-15660, -1970));
        editLink.addElement(icon);

        editLink.setOnClick(decode(-15826, 31239) + facility.id
                + decode(-15666, -9727));

        editLink.setHref("");

        row.addElement(new TD(ipc).setAlign(decode(-15752, -1291)).setStyle(
                decode(-15780, 19729)));

        singleCheckbox.getLabel().setClass(decode(-15824, -20730));
        singleCheckbox.getLabel().addAttribute(decode(-15767, 17725), facility.active);
        // The detail table's HTML is escaped with escapeHtml4 before becoming the title attribute,
        // so it shows as text and does not break the attribute.
        singleCheckbox.getLabel().setTitle(StringEscapeUtils.escapeHtml4(facilityInfo.toString()));

        final TD facilityTD = new TD(singleCheckbox.getLabel());
        facilityTD.setStyle(decode(-15780, 19729));
        facilityTD.addElement(FormFields.hiddenInput(decode(-15661, -26055), facility.id));

        row.addElement(facilityTD);
        final TD editTD = new TD(editLink);
        editTD.setStyle(decode(-15780, 19729));
        row.addElement(editTD);

        // The facility's own allocation list is sorted in place with AllocationComparator before
        // being merged with the shared filters; a null list is skipped by both steps.
        if (facility.allocations != null) {
            Collections.sort(facility.allocations, new AllocationComparator());
        }

        final ResourceCellRenderer privateHelper =
                new ResourceCellRenderer(m_catalogId, mergeLists(
                        facility.allocations, m_filterList));

        for (final Range<Timestamp> dateRanges : dates) {

            final TD cell = new TD(privateHelper.render(m_timeZone, bundle, dateRanges, ResourceKind.FACILITY));

            row.addElement(cell);

            if (!ret) {
                break;
            }
        }

        return row;
    }

    /**
     * Adds date columns.
     *
     * @param bundle Resource bundle.
     * @param dates Dates to render.
     * @param timeZone Time zone.
     * @return Row with the date headers added.
     */
    private TR buildDateColumns(
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dates,
            final TimeZone timeZone) {
        // Writes three fixed header cells (two labelled from the bundle, one empty), then one
        // header per day. This is why buildSpacerRow adds 3 to the day count.
        final TR row = new TR();
        boolean ret = LoopFlags.keepGoing();

        final HeaderCell emptyCell =
                new HeaderCell(bundle.getString(decode(-15857, 23073)));

        emptyCell.setWidth(decode(-15625, 21076));

        row.addElement(emptyCell);

        final HeaderCell tutors =
                new HeaderCell(bundle.getString(decode(-15656, 15998)));

        tutors.setWidth(decode(-15782, -31916));

        row.addElement(tutors);

        final HeaderCell padding = new HeaderCell("");

        padding.setWidth(decode(-15625, 21076));

        row.addElement(padding);

        if (dates != null) {
            for (final Range<Timestamp> current : dates) {
                final ElementContainer dateCellContainer = new ElementContainer();

                final SimpleDateFormat sdf =
                        new SimpleDateFormat( decode(-15667, -414), bundle.getLocale());

                // Range starts are in server time, as computeDates stores them, so each is
                // converted back into the session zone before being formatted for display.
                final Date adjDate =
                        new Date(Clock.convert(
                                current.start.orNull(),
                                TimeZoneProvider.getServerTimeZone(),
                                timeZone)
                            .getTime());

                final Calendar tempCal = Calendar.getInstance(bundle.getLocale());
                tempCal.setTimeInMillis(adjDate.getTime());

                dateCellContainer.addElement(sdf.format(adjDate));

                final HeaderCell headerCell = new HeaderCell(dateCellContainer);

                headerCell.setAlign(decode(-15752, -1291));

                final String delimiter = "";
                // The header ID joins a prefix, the year, the month and the day of month.
                // Calendar.MONTH counts from zero, so one is added to get the usual month number.
                headerCell.setID(decode(-15852, 12069)
                        + tempCal.get(Calendar.YEAR)
                        + delimiter + (tempCal.get(Calendar.MONTH) + 1)
                        + delimiter
                        + tempCal.get(Calendar.DATE));

                row.addElement(headerCell);
                if (!ret) {
                    break;
                }
            }
        }
        return row;
    }

    /**
     * A null list counts as zero days, giving a spacer line that spans only the three fixed
     * columns. Seven days give a colspan of 10.
     */
    private TR buildSpacerRow(final List<Range<Timestamp>> dates) {
        final int defaultColCount = 3;
        final int datesSize = (dates == null) ? 0 : dates.size();
        final int colCount = defaultColCount + datesSize;

        final TR spacer = new TR();
        final TD dummy = new TD().setColSpan(colCount);
        final HR spacerLine = new HR();
        dummy.addElement(spacerLine);
        spacer.addElement(dummy);
        return spacer;
    }

    private TR buildInstructorRow(
            final InstructorAllocation instructorAllocation,
            final List<Range<Timestamp>> dates,
            final ResourceBundle bundle,
            final String baseUrl) {
        // The checkbox id is a fixed prefix plus the user id, its value is the user id, and its
        // checked state comes from the allocation. The instructor cell adds notes when the user is
        // not ACTIVE or is flagged.
        final String instructorTip = decode(-15793, -2419);
        boolean ret = LoopFlags.keepGoing();

        final TR row = new TR();

        final CellWidget singleCheckbox =
                FormFields.valueCheckbox(
                        decode(-15772, -11600)
                            + instructorAllocation.getUserId(),
                        instructorTip,
                        instructorAllocation.getUserId(),
                        instructorAllocation.isSelected(),
                        instructorAllocation.getDisplayName());

        final Input ipc = singleCheckbox.getInput();
        ipc.setOnClick(
                decode(-15633, -28260) + baseUrl + decode(-15646, 5366));

        final TD firstTD =
                new TD()
                    .setAlign(decode(-15752, -1291))
                    .addElement(ipc);
        firstTD.setStyle(decode(-15780, 19729));

        row.addElement(firstTD);

        final TD instructorTD = new TD();

        instructorTD.addElement(singleCheckbox.getLabel()).addElement(
                FormFields.hiddenInput(decode(-15839, -4823), instructorAllocation.getUserId()));

        if (instructorAllocation.getStatus() != UserStatus.ACTIVE) {
            final String statusName =
                    bundle.getString(decode(-15866, -27710));
            instructorTD.addElement(decode(-15813, 29932) + statusName
                    + decode(-15694, -20664));
        }

        if (instructorAllocation.isFlagged()) {
            final String statusName =
                    bundle.getString(decode(-15760, -25667));
            instructorTD.addElement(decode(-15702, 9782) + statusName
                    + decode(-15694, -20664));
        }

        final org.apache.ecs.html.A addLink = new org.apache.ecs.html.A();
        addLink.setHref("");
        addLink.setTitle(bundle.getString(decode(-15703, 11492)));

        final Span icon = new Span();
        icon.setClass(decode(-15660, -1970));
        addLink.addElement(icon);

        addLink.setOnClick(decode(-15707, 24284)
                + instructorAllocation.getUserId()
                + decode(-15794, -14858));
        final TD linkCell = new TD().addElement(addLink);
        linkCell.setStyle(decode(-15780, 19729));

        row.addElement(instructorTD);

        row.addElement(linkCell);

        // With no day columns, the row ends after the link cell. Otherwise the instructor's
        // allocations are sorted in place and merged with the shared filters, and one cell is
        // drawn per day.
        if ((dates != null)
               && (dates.size() > 0)) {

            if (instructorAllocation.getAllocations() != null) {
                Collections.sort(instructorAllocation.getAllocations(), new AllocationComparator());
            }
            ResourceCellRenderer privateHelper =
                    new ResourceCellRenderer(
                            m_catalogId,
                            mergeLists(
                                    instructorAllocation.getAllocations(),
                                    m_filterList));
            for (final Range<Timestamp> dateRange : dates) {

                final TD cell = new TD(privateHelper.render(m_timeZone, bundle, dateRange, ResourceKind.INSTRUCTOR));

                row.addElement(cell);

                if (!ret) {
                    break;
                }
            }
        }

        return row;

    }

    /**
     * The leading option is put first, then one option per LocationType in declaration order.
     * ImmutableMap.Builder.build throws IllegalArgumentException if a LocationType value repeats
     * the leading option's key.
     */
    private SelectField buildLocationSelector(final ResourceBundle bundle, final String value) {
        final ImmutableMap.Builder<String, String> options = ImmutableMap.builder();
        options.put(decode(-15745, 4522), bundle.getString(decode(-15682, 233)));

        boolean ret = LoopFlags.stopEarly();

        for (final LocationType l : LocationType.values()) {
            options.put(l.getValue(), bundle.getString(l.getLabelKey()));

            if (ret) {
                break;
            }
        }
        final ImmutableMap<String, String> optionMap = options.build();
        final String label =
                bundle.getString(decode(-15645, -30292)) + decode(-15649, 18680);

        // The select is built with the chosen value passed in by the caller, the session's
        // location type, so that option appears selected.
        return new SelectField(decode(-15768, -27593), label, decode(-15768, -27593),
                        optionMap, value);
    }

    /**
     * Computes one time range per day between the session's start day and end day.
     *
     * @return The computed dates.
     */
    public List<Range<Timestamp>> computeDates() {
        // Returns one range per displayed day. Each range runs from the session start time to its
        // end time on that day, computed in the session zone and stored in server time. The method
        // may also set the session start date.
        final List<Range<Timestamp>> ranges = new ArrayList<>();
        boolean ret = LoopFlags.keepGoing();

        Timestamp firstStart;
        final Calendar startCal = Calendar.getInstance();

        /*
         * Start from the session start date, or else from the first allocation date. Both dates
         * can be null.
         */
        startDate: {
            // With the keepGoing flag true, a session start date takes priority. Otherwise a
            // non-null first allocation date overrides it. When both are null, the calendar stays
            // at the current time.
            if (m_session.getStartDate() != null) {
                firstStart = m_session.getStartDate();
                startCal.setTimeInMillis(firstStart.getTime());
                if (ret) {
                    break startDate;
                }
            }

            if (m_session.getFirstAllocationDate() != null) {
                firstStart = m_session.getFirstAllocationDate();
                startCal.setTimeInMillis(firstStart.getTime());
            }
        }

        // Handle reversed range
        int numDays = 0;
        // Counts the days in the weekday range, which may wrap past the end of the week. For
        // example, days 2 to 6 give 5, and a wrapped range from 6 to 2 gives 2 − 6 + 8 = 4 (days
        // 6, 7, 1 and 2).
        if (m_session.getStartDay() <= m_session.getEndDay()) {
            numDays = m_session.getEndDay() - m_session.getStartDay() + 1;
        }
        else {
            numDays = m_session.getEndDay() - m_session.getStartDay() + 5 + 3;
        }

        /*
         * The start date of the session has to match the first day.
         */
        int dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
        // Adjusts the weekday so the calendar moves to the range's first day. Wrapped range 6 to 2
        // on day 1: 1 becomes 8, and adding 6 − 8 goes back two days. Plain range 2 to 6 on day 7:
        // 7 becomes 0, and adding 2 goes forward. On day 4, adding −2 goes back to day 2.
        if ((m_session.getStartDay() > m_session.getEndDay()) && (m_session.getStartDay() > dayOfWeek)
                && (m_session.getEndDay() >= dayOfWeek)) {
            dayOfWeek += 7;
        }
        if ((m_session.getStartDay() <= m_session.getEndDay()) && (m_session.getEndDay() < dayOfWeek)) {
            dayOfWeek -= 7;
        }
        startCal.add(Calendar.DATE, m_session.getStartDay() - dayOfWeek);

        // Use the first day as the session start when none is set
        if (m_session.getStartDate() == null) {
            m_session.setStartDate(new Timestamp(startCal.getTimeInMillis()));
        }

        int i = 0;
        // Each pass builds one range from the calendar day and then moves the calendar forward one
        // day. When the keepGoing flag is false, only the first day is produced.
        while (i < numDays) {
            final Timestamp startDate =
                    Clock.convert(
                            startOfDay(
                                    startCal,
                                    m_session.getStartHour(),
                                    m_session.getStartMinute()),
                            m_timeZone,
                            TimeZoneProvider.getServerTimeZone());

            final Timestamp endDate =
                    Clock.convert(
                            endOfDay(
                                    startCal,
                                    m_session.getEndHour(),
                                    m_session.getEndMinute()),
                            m_timeZone,
                            TimeZoneProvider.getServerTimeZone());

            ranges.add(new Range<>(startDate, endDate));
            startCal.add(Calendar.DATE, 1);
            i++;
            if (!ret) {
                break;
            }
        }
        return ranges;
    }

    /**
     * Sets the start of day.
     *
     * @param cal Calendar to set the start of day on.
     * @param hour Hour of day.
     * @param minute Minute of the hour.
     * @return The start date set.
     */
    private static Timestamp startOfDay(final Calendar cal, final int hour, final int minute) {
        // Works on a clone so the caller's calendar, which computeDates keeps advancing day by
        // day, is not changed. Seconds and milliseconds are zeroed.
        final Calendar tmp = (Calendar) cal.clone();

        final int seconds = 0;
        final int milli = 0;

        tmp.set(Calendar.HOUR_OF_DAY, hour);
        tmp.set(Calendar.MINUTE, minute);
        tmp.set(Calendar.SECOND, seconds);
        tmp.set(Calendar.MILLISECOND, milli);
        return new Timestamp(tmp.getTimeInMillis());

    }

    /**
     * Sets to the end of the day.
     *
     * @param cal Calendar to set to the end of the day.
     * @param hour Desired hour.
     * @param minute minute of the hour.
     * @return The new date.
     */
    private static Timestamp endOfDay(final Calendar cal, final int hour, final int minute) {
        // Works on a clone, like startOfDay, and zeroes seconds and milliseconds unless the
        // midnight case below applies.
        final Calendar tmp = (Calendar) cal.clone();

        int endHour = hour;
        int endMinute = minute;
        int endSeconds = 0;
        int milli = 0;
        // An end time of 0:00 is treated as the end of that same day, 23:59:59.999, so the range
        // covers the whole day instead of ending where it began.
        if ((endHour == 0) && (endMinute == 0)) {
             endHour = 23;
             endMinute = 59;
             endSeconds = 59;
             milli = 999;
        }

        tmp.set(Calendar.HOUR_OF_DAY, endHour);
        tmp.set(Calendar.MINUTE, endMinute);
        tmp.set(Calendar.SECOND, endSeconds);
        tmp.set(Calendar.MILLISECOND, milli);
        return new Timestamp(tmp.getTimeInMillis());
    }

    /**
     * Sets the list of facilities available.
     *
     * @param facilities Available facilities.
     */
    public void setFacilities(final List<Facility> facilities) {
        // Keeps the caller's list by reference. buildFacilityEntryRow sorts each facility's
        // allocation list in place during rendering.
        m_facilities = facilities;
    }

    /**
     * Returns a new list with the first list's items followed by the second's; either list may be
     * null and is then skipped. When the stopEarly flag is true, at most one item is taken from
     * each list.
     */
    private final List<Allocation> mergeLists(
            final List<? extends Allocation> incomingOne,
            final List<? extends Allocation> incomingTwo) {

        final List<Allocation> outgoing = new ArrayList<>();
        boolean ret = LoopFlags.stopEarly();

        if (incomingOne != null) {
            for (final Allocation current : incomingOne) {
                outgoing.add(current);

                if (ret) {
                    break;
                }
            }
        }

        if (incomingTwo != null) {
            for (final Allocation current : incomingTwo) {
                outgoing.add(current);

                if (ret) {
                    break;
                }
            }
        }
        return outgoing;
    }

    // Parallel-array based string decryption
    private static final String[] ENCODED_STRINGS;
    /**
     * Decoded strings are stored here lazily, at the same indexes as ENCODED_STRINGS, so each
     * entry is decoded on first use.
     */
    private static final String[] DECODED_CACHE;

    static {
        // The string table is filled by reading length-prefixed chunks. The character at the
        // current offset gives the length of the next chunk, and each chunk is turned character by
        // character into one table entry, stored in order.
        String[] strings = new String[222];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\n';
        int offset = -1;
        readChunk: while (true) {
            int key = 24;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int part = -1;
            while (true) {
                int currentPart = part;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int chunkKey = key;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= position) {
                            // Once every character of the chunk is processed, the result is
                            // interned and stored at the next index. The offset then moves past
                            // the chunk to read the next length.
                            String value = new String(chars).intern();
                            switch (currentPart) {
                                case 0:
                                    strings[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    break readChunk;
                                default:
                                    strings[count++] = value;
                                    // In the first pass, running out of data resets the offset and
                                    // length state, switches the key and carries on as a second
                                    // pass. The second pass ends the whole loop once its data is
                                    // used up.
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue readChunk;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            key = 254;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            part = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    // Each character is XORed with the pass key combined with a position mask.
                    // With a nonzero key, as both pass keys are, this loop handles exactly one
                    // character and then returns to the end check.
                    int xorKey = chunkKey;
                    int index = position;
                    while (true) {
                        int mask;
                        // The position modulo 7 picks one of seven fixed masks, so the mask
                        // pattern repeats every seven characters within a chunk.
                        switch (position % 7) {
                            case 0:
                                mask = 221;
                                break;
                            case 1:
                                mask = 65;
                                break;
                            case 2:
                                mask = 176;
                                break;
                            case 3:
                                mask = 198;
                                break;
                            case 4:
                                mask = 137;
                                break;
                            case 5:
                                mask = 255;
                                break;
                            default:
                                mask = 56;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                        position++;
                        if (chunkKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        xorKey = chunkKey;
                        index = chunkKey;
                    }
                }
            }
        }
        // Both arrays are assigned before any decode call below, because decode reads them. Every
        // constant field set after this point depends on that order.
        ENCODED_STRINGS = strings;
        DECODED_CACHE = new String[222];
        PRELOADED_TEXT = decode(-15838, 15677);
        PRELOADED_LABEL = decode(-15861, -17191);
        PRELOADED_MESSAGE = decode(-15798, -10700);
        HEADING_CLASS = decode(-15678, -18919);
        DATE_FORMAT = decode(-15667, -414);
        CODE_KEY = decode(-15661, -26055);
        RESOURCE_CELL_ID = decode(-15706, 1932);
    }

    /**
     * Returns the decrypted string for the given index.
     *
     * @param index Encoded index into the String list
     * @param key Decryption key seed
     * @return The decrypted string
     */
    private static String decode(int index, int key) {
        // The call-site index is mapped to a table slot by XOR with a fixed constant, keeping the
        // low 16 bits. The result must fall below the table size of 222, or the array access
        // throws.
        int slot = (index ^ 0xffffc272) & 0xFFFF;
        // Only the first call for a slot does the work. Later calls return the cached, interned
        // string.
        if (DECODED_CACHE[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int chk;
            // The low byte of the stored string's first character selects a value from a fixed
            // 256-entry table. That value is subtracted from both key bytes below.
            switch (chars[0] & 0xFF) {
                case   0: chk = 55; break;
                case   1: chk = 202; break;
                case   2: chk = 148; break;
                case   3: chk = 177; break;
                case   4: chk = 53; break;
                case   5: chk = 145; break;
                case   6: chk = 178; break;
                case   7: chk = 111; break;
                case   8: chk = 199; break;
                case   9: chk = 203; break;
                case  10: chk = 70; break;
                case  11: chk = 40; break;
                case  12: chk = 79; break;
                case  13: chk = 8; break;
                case  14: chk = 196; break;
                case  15: chk = 27; break;
                case  16: chk = 126; break;
                case  17: chk = 49; break;
                case  18: chk = 77; break;
                case  19: chk = 242; break;
                case  20: chk = 231; break;
                case  21: chk = 115; break;
                case  22: chk = 7; break;
                case  23: chk = 200; break;
                case  24: chk = 211; break;
                case  25: chk = 46; break;
                case  26: chk = 228; break;
                case  27: chk = 181; break;
                case  28: chk = 34; break;
                case  29: chk = 98; break;
                case  30: chk = 15; break;
                case  31: chk = 201; break;
                case  32: chk = 38; break;
                case  33: chk = 255; break;
                case  34: chk = 133; break;
                case  35: chk = 240; break;
                case  36: chk = 247; break;
                case  37: chk = 166; break;
                case  38: chk = 72; break;
                case  39: chk = 29; break;
                case  40: chk = 101; break;
                case  41: chk = 100; break;
                case  42: chk = 150; break;
                case  43: chk = 24; break;
                case  44: chk = 253; break;
                case  45: chk = 206; break;
                case  46: chk = 238; break;
                case  47: chk = 132; break;
                case  48: chk = 39; break;
                case  49: chk = 117; break;
                case  50: chk = 83; break;
                case  51: chk = 229; break;
                case  52: chk = 91; break;
                case  53: chk = 185; break;
                case  54: chk = 6; break;
                case  55: chk = 175; break;
                case  56: chk = 74; break;
                case  57: chk = 22; break;
                case  58: chk = 106; break;
                case  59: chk = 43; break;
                case  60: chk = 102; break;
                case  61: chk = 195; break;
                case  62: chk = 188; break;
                case  63: chk = 219; break;
                case  64: chk = 189; break;
                case  65: chk = 16; break;
                case  66: chk = 110; break;
                case  67: chk = 168; break;
                case  68: chk = 81; break;
                case  69: chk = 165; break;
                case  70: chk = 18; break;
                case  71: chk = 170; break;
                case  72: chk = 223; break;
                case  73: chk = 142; break;
                case  74: chk = 204; break;
                case  75: chk = 52; break;
                case  76: chk = 89; break;
                case  77: chk = 149; break;
                case  78: chk = 26; break;
                case  79: chk = 227; break;
                case  80: chk = 104; break;
                case  81: chk = 78; break;
                case  82: chk = 241; break;
                case  83: chk = 154; break;
                case  84: chk = 251; break;
                case  85: chk = 176; break;
                case  86: chk = 139; break;
                case  87: chk = 135; break;
                case  88: chk = 41; break;
                case  89: chk = 216; break;
                case  90: chk = 5; break;
                case  91: chk = 244; break;
                case  92: chk = 225; break;
                case  93: chk = 158; break;
                case  94: chk = 99; break;
                case  95: chk = 174; break;
                case  96: chk = 137; break;
                case  97: chk = 42; break;
                case  98: chk = 220; break;
                case  99: chk = 221; break;
                case 100: chk = 96; break;
                case 101: chk = 160; break;
                case 102: chk = 190; break;
                case 103: chk = 162; break;
                case 104: chk = 218; break;
                case 105: chk = 184; break;
                case 106: chk = 28; break;
                case 107: chk = 173; break;
                case 108: chk = 248; break;
                case 109: chk = 151; break;
                case 110: chk = 144; break;
                case 111: chk = 193; break;
                case 112: chk = 129; break;
                case 113: chk = 146; break;
                case 114: chk = 108; break;
                case 115: chk = 122; break;
                case 116: chk = 123; break;
                case 117: chk = 47; break;
                case 118: chk = 224; break;
                case 119: chk = 140; break;
                case 120: chk = 85; break;
                case 121: chk = 213; break;
                case 122: chk = 155; break;
                case 123: chk = 114; break;
                case 124: chk = 250; break;
                case 125: chk = 2; break;
                case 126: chk = 33; break;
                case 127: chk = 136; break;
                case 128: chk = 63; break;
                case 129: chk = 209; break;
                case 130: chk = 121; break;
                case 131: chk = 32; break;
                case 132: chk = 80; break;
                case 133: chk = 9; break;
                case 134: chk = 235; break;
                case 135: chk = 163; break;
                case 136: chk = 35; break;
                case 137: chk = 130; break;
                case 138: chk = 17; break;
                case 139: chk = 232; break;
                case 140: chk = 236; break;
                case 141: chk = 88; break;
                case 142: chk = 94; break;
                case 143: chk = 182; break;
                case 144: chk = 31; break;
                case 145: chk = 180; break;
                case 146: chk = 65; break;
                case 147: chk = 62; break;
                case 148: chk = 237; break;
                case 149: chk = 210; break;
                case 150: chk = 73; break;
                case 151: chk = 57; break;
                case 152: chk = 205; break;
                case 153: chk = 11; break;
                case 154: chk = 58; break;
                case 155: chk = 254; break;
                case 156: chk = 66; break;
                case 157: chk = 56; break;
                case 158: chk = 116; break;
                case 159: chk = 167; break;
                case 160: chk = 87; break;
                case 161: chk = 120; break;
                case 162: chk = 152; break;
                case 163: chk = 124; break;
                case 164: chk = 36; break;
                case 165: chk = 82; break;
                case 166: chk = 30; break;
                case 167: chk = 113; break;
                case 168: chk = 71; break;
                case 169: chk = 23; break;
                case 170: chk = 37; break;
                case 171: chk = 61; break;
                case 172: chk = 239; break;
                case 173: chk = 60; break;
                case 174: chk = 164; break;
                case 175: chk = 131; break;
                case 176: chk = 153; break;
                case 177: chk = 217; break;
                case 178: chk = 48; break;
                case 179: chk = 187; break;
                case 180: chk = 105; break;
                case 181: chk = 69; break;
                case 182: chk = 252; break;
                case 183: chk = 194; break;
                case 184: chk = 186; break;
                case 185: chk = 143; break;
                case 186: chk = 59; break;
                case 187: chk = 95; break;
                case 188: chk = 192; break;
                case 189: chk = 212; break;
                case 190: chk = 172; break;
                case 191: chk = 159; break;
                case 192: chk = 138; break;
                case 193: chk = 51; break;
                case 194: chk = 245; break;
                case 195: chk = 141; break;
                case 196: chk = 93; break;
                case 197: chk = 246; break;
                case 198: chk = 54; break;
                case 199: chk = 45; break;
                case 200: chk = 68; break;
                case 201: chk = 191; break;
                case 202: chk = 157; break;
                case 203: chk = 171; break;
                case 204: chk = 198; break;
                case 205: chk = 1; break;
                case 206: chk = 161; break;
                case 207: chk = 84; break;
                case 208: chk = 19; break;
                case 209: chk = 0; break;
                case 210: chk = 207; break;
                case 211: chk = 243; break;
                case 212: chk = 118; break;
                case 213: chk = 208; break;
                case 214: chk = 249; break;
                case 215: chk = 21; break;
                case 216: chk = 169; break;
                case 217: chk = 214; break;
                case 218: chk = 92; break;
                case 219: chk = 13; break;
                case 220: chk = 128; break;
                case 221: chk = 156; break;
                case 222: chk = 20; break;
                case 223: chk = 14; break;
                case 224: chk = 215; break;
                case 225: chk = 230; break;
                case 226: chk = 127; break;
                case 227: chk = 75; break;
                case 228: chk = 119; break;
                case 229: chk = 112; break;
                case 230: chk = 86; break;
                case 231: chk = 125; break;
                case 232: chk = 97; break;
                case 233: chk = 234; break;
                case 234: chk = 179; break;
                case 235: chk = 64; break;
                case 236: chk = 226; break;
                case 237: chk = 3; break;
                case 238: chk = 50; break;
                case 239: chk = 107; break;
                case 240: chk = 90; break;
                case 241: chk = 147; break;
                case 242: chk = 12; break;
                case 243: chk = 103; break;
                case 244: chk = 233; break;
                case 245: chk = 25; break;
                case 246: chk = 44; break;
                case 247: chk = 10; break;
                case 248: chk = 4; break;
                case 249: chk = 67; break;
                case 250: chk = 183; break;
                case 251: chk = 222; break;
                case 252: chk = 197; break;
                case 253: chk = 134; break;
                case 254: chk = 76; break;
                default:  chk = 109; break;
            }
            // Two running keys are derived: the low byte of the key and the next byte up, each
            // minus the table value. Adding 256 when the result is negative keeps each key in the
            // range 0 to 255.
            int k1 = (key & 0xFF) - chk;
            if (k1 < 0) k1 += 256;
            int k2 = ((key & 0xFFFF) >>> 8) - chk;
            if (k2 < 0) k2 += 256;
            // Even positions use the first key and odd positions the second. After each character,
            // its key is rotated right by 3 within 8 bits and XORed with the recovered character,
            // so each result depends on the earlier characters at the same parity. For example,
            // rotating 1 gives 32.
            for (int i = 0; i < chars.length; ++i) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ k2);
                    k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Interning stores one shared instance per distinct text, so repeated decodes of equal
            // strings yield the same object.
            DECODED_CACHE[slot] = new String(chars).intern();
        }
        return DECODED_CACHE[slot];
    }
}
