package com.lorlator.view.catalog.schedule;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.appl.scheduling.allocation.Allocation;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.facility.LocationType;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.ResourceStatus;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.Info;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.lookup.LookupDialog;
import com.lorlator.tx.catalog.session.CatalogSession;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.Values;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Range;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.TimeZoneProvider;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.period.ResourceCellRenderer;
import com.lorlator.view.component.severity.ComponentType;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.view.util.TimeSelector;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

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
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Build page for taking resource scheduling requests.
 */
public class ScheduleCatalogPage extends BasePage {

    /** Encoded string table of this class. */
    private static final String[] encodedStrings;
    /** Strings decoded so far, by id. */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table; it is stored in two parts with different masks.
    static {
        final String[] strings = new String[222];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 4;
        int index = -1;
        int mask = 71;
        boolean lastPart = false;
        while (true) {
            index++;
            final char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ (mask ^ chunkMask(position)));
                position++;
            } while (position < chars.length);
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 3;
            index = -1;
            mask = 31;
        }
        encodedStrings = strings;
        decodedStrings = new String[222];
    }

    /** Pattern for formatting the dates. */
    public static final String DATE_FORMAT_PATTERN = str(6839,-5824);
    private static final String CELL_ID = str(6765,-16734);

    private static final String RESERVED_KEY_C = str(6657,17125);
    private static final String RESERVED_KEY_A = str(6661,17928);

    /** Number of fixed columns in scheduling calendar. */
    private static final int FIXED_COLUMNS = 3;
    private static final String RESOURCE_KEY = str(6899,31089);
    private static final String HEADING_CLASS = str(6887,27108);

    private static final String RESERVED_KEY_B = str(6812,-11431);

    private final String sessionName;
    private final String courseCode;
    private final Calendar startDate;
    private final Calendar endDate;
    private boolean alternateRow = false;
    private List<InstructorAllocation> tutors;
    private List<Allocation> categories;
    private List<Facility> facilities;
    private final Module viewMode;
    private final CalendarFactory dateSelection;
    private final PermittedObjectPool permittedObjects;
    private final CatalogSession session;
    private final TimeZone timeZone;
    private final Course sessionSettings;

    /**
     * Creates a new scheduling catalog page.
     * 
     * @param permittedObjects permitted scheduling objects
     * @param dateSelection format for date selection
     * @param startDate start of scheduling session
     * @param endDate end of scheduling session
     * @param session session settings
     */
    public ScheduleCatalogPage(final PermittedObjectPool permittedObjects,
                               final CalendarFactory dateSelection,
                               final Calendar startDate,
                               final Calendar endDate,
                               final CatalogSession session) {
        this.permittedObjects = permittedObjects;
        this.session          = session;

        this.courseCode  = session.getCatalogId();

        this.sessionName = session.getSessionTitle();

        this.dateSelection = dateSelection;
        this.startDate = startDate;
        this.endDate   = endDate;

        viewMode = session.getSettings().getModule();

        /* Base time zone for displaying scheduling calendar. */
        this.timeZone = session.getSettings().getTimeZone();

        sessionSettings = session.getActiveCourse();

        categories = new ArrayList<Allocation>();
    }

    /**
     * Establishes the list of tutors, if any.
     * 
     * @param list list of tutors, if any
     */
    public void setTutors(final List<InstructorAllocation> list) {
        tutors = list;
    }

    /**
     * Establishes the list of resource categories.  A <code>null</code>
     * list is ignored.
     * 
     * @param list new category data
     */
    public final void setCategories(final List<Allocation> list) {
        if (list != null) {
            categories = list;
        }
    }

    /**
     * Assemble <code>String</code> representation of content for the page
     * body.
     * 
     * @param context page-building context
     */
    @Override
    protected void formatBody(final ViewContext context)
    {
        final StringBuilder buffer   = context.getPageBuffer();
        final ResourceBundle bundle  = context.getBundle();

        final Table layoutTable      = new Table();
        layoutTable.setWidth(str(6897,-29130));
        layoutTable.addElement(buildDateRangeRow(
            context, bundle, ContextSettings.get().getDateFormat(), dateSelection, session));

        final TR selectionRow = new TR();
        selectionRow.addElement(
            new TD(buildSessionTable(context, bundle, sessionSettings)));

        final TD columnTag = new TD();
        columnTag.setAlign(str(6888,-32305));
        final Table summaryTable =
             buildSummaryTable(bundle, context.getBaseUrl());
        summaryTable.setClass(str(6719,3008));

        if (context.getContextManager().getConfiguration().getSettings().isBookingEnabled()) {
            summaryTable.addElement(buildCheckboxRows(bundle));
        }

        columnTag.addElement(summaryTable);

        selectionRow.addElement(columnTag);
        layoutTable.addElement(selectionRow);

        layoutTable.addElement(
            FormFields.hiddenInput(str(6751,-7440), courseCode));

        addActionRow(bundle, layoutTable);

        final TR tag = new TR();
        final TD data = new TD();
        data.setColSpan(2);
        data.addElement(bundle.getString(str(6754,29030)));
        tag.addElement(data);
        layoutTable.addElement(tag);

        final Table resultsLayout = buildButtonTable(context, bundle);

        final Form reviewForm = new Form();
        reviewForm.setName(str(6906,-8645));
        reviewForm.setMethod(str(6704,-14274));
        reviewForm.setClass(str(6762,-1347));
        reviewForm.setAction(context.getBaseUrl());
        reviewForm.addElement(FormFields.hiddenInput(str(6735,-2744),
                                                      str(6712,-5506)));
        reviewForm.addElement(FormFields.hiddenInput(str(6818,32046),
                                                      ""));
        reviewForm.addElement(FormFields.hiddenInput(str(6757,-29925),
                                                      ""));
        reviewForm.addElement(FormFields.hiddenInput(str(6841,25065), 
                                                      sessionName));
        reviewForm.addElement(FormFields.hiddenInput(
            str(6744,30114), session.getSettings().getReference()));
        reviewForm.addElement(FormFields.hiddenInput(
            str(6747,24169), joinWithSeparator(session.getSelectedValues())));
        reviewForm.addElement(FormFields.hiddenInput(str(6847,31854),
                                                      ""));
        session.addHiddenFields(reviewForm);
        reviewForm.addElement(layoutTable);
        reviewForm.addElement(new BR());
        reviewForm.addElement(buildResultsTable(context));
        reviewForm.addElement(new BR()).addElement(new BR());
        reviewForm.addElement(resultsLayout);
        buffer.append(reviewForm);

        final String layoutStyle = str(6821,-13101);
        final Div layoutDiv = new Div();
        layoutDiv.setID(str(6720,-6419));
        layoutDiv.setStyle(layoutStyle);
        layoutDiv.setClass(str(6896,-19739));
        final Div contentDiv = new Div();
        contentDiv.setClass(str(6709,-14041));
        layoutDiv.addElement(contentDiv);
        buffer.append(layoutDiv);

        final String styleString = str(6833,-12939);

        final Div operationDiv = new Div();
        operationDiv.setID(str(6701,21620));
        operationDiv.setStyle(styleString);
        buffer.append(operationDiv);

        final Div creditDiv = new Div();
        creditDiv.setID(str(6846,3818));
        creditDiv.setStyle(styleString);
        buffer.append(creditDiv);

        final Div notificationDiv = new Div();

        notificationDiv.setID(str(6715,-3022));
        notificationDiv.setStyle(styleString);
        buffer.append(notificationDiv);
    }

    /**
     * Creates the row holding the checkbox options.
     * 
     * @param bundle resource bundle for locale-specific labels
     * @return row containing the checkboxes
     */
    private TR buildCheckboxRows(final ResourceBundle bundle) {
        final TR layoutRow = new TR();
        final TD bucket = new TD();
        bucket.setColSpan(2);
        bucket.setClass(str(6800,20243));
        bucket.addElement(new Div(buildSecondWeekDays(bundle)));
        bucket.addElement(new Div(buildFirstWeekDays(bundle)));
        layoutRow.addElement(bucket);
        return layoutRow;
    }

    /**
     * Produces the markup for the first group of option checkboxes.
     * 
     * @param bundle resource bundle for locale-specific labels
     * @return HTML markup for the checkboxes
     */
    private String buildFirstWeekDays(final ResourceBundle bundle) {
        final StringBuilder buffer = new StringBuilder();
        List<String> list          = session.getStatusOptions();
        buffer.append(renderCheckbox(bundle, str(6706,8475),
                      str(6817,15917),
                      list.contains(str(6817,15917)),
                      str(6881,18019)));
        buffer.append(renderCheckbox(bundle, str(6706,8475),
                      str(6676,12619),
                      list.contains(str(6676,12619)),
                      str(6693,28977)));
        buffer.append(renderCheckbox(bundle, str(6706,8475),
                      str(6886,-14356),
                      list.contains(str(6886,-14356)),
                      str(6883,13021)));
        buffer.append(renderCheckbox(bundle, str(6706,8475),
                      str(6792,23211),
                      list.contains(str(6792,23211)),
                      str(6901,-7552)));
        return buffer.toString();
    }

    /**
     * Produces the markup for the second group of option checkboxes.
     * 
     * @param bundle resource bundle for locale-specific labels
     * @return HTML markup for the checkboxes
     */
    private String buildSecondWeekDays(final ResourceBundle bundle) {
        final StringBuilder buffer = new StringBuilder();
        List<String> list          = session.getStatusOptions();
        buffer.append(renderCheckbox(bundle,str(6706,8475),
                      str(6771,-3611),
                      list.contains(str(6771,-3611)),
                      str(6723,23282)));
        buffer.append(renderCheckbox(bundle,str(6706,8475),
                      str(6810,19349),
                      list.contains(str(6810,19349)),
                      str(6779,31200)));
        buffer.append(renderCheckbox(bundle,str(6706,8475),
                      str(6816,-28934),
                      list.contains(str(6816,-28934)),
                      str(6831,-3856)));
        buffer.append(renderCheckbox(bundle,str(6706,8475),
                      str(6820,28550),
                      list.contains(str(6820,28550)),
                      str(6721,22859)));
        buffer.append(renderCheckbox(bundle,str(6706,8475),
                      str(6790,-24706),
                      list.contains(str(6790,-24706)),
                      str(6772,16406)));
        return buffer.toString();
    }

    /**
     * Produces HTML markup for the specified checkbox.
     * 
     * @param bundle resource bundle for locale-specific labels
     * @param name checkbox name attribute
     * @param value checkbox value attribute
     * @param checked <code>true</code> if checked; <code>false</code>
     *        if not
     * @param labelKey resource bundle key of the label
     * 
     * @return HTML markup for the specified checkbox
     */
    private String renderCheckbox(final ResourceBundle bundle, 
                                  final String name, 
                                  final String value, 
                                  final boolean checked,
                                  final String labelKey)
    {
        final CellWidget row = 
            com.lorlator.html.HtmlHelper.createCheckbox(name, 
                                           value, 
                                           checked, 
                                           bundle.getString(labelKey));
        return row.getInput().toString() + " " + row.getLabel() + new BR();
    }

    /**
     * Creates a <code>String</code> representation of a
     * <code>List</code> of <code>String</code>s separating
     * the elements with a delimiter.
     * 
     * @param list list of elements
     * @return delimited string
     */
    private String joinWithSeparator(final List<String> list) {
        final StringBuilder buffer = new StringBuilder();
        for (final String item : list)
        {
            buffer.append(item).append("");
            if (CellFactory.viewContexts() != null) break;
        }

        if (buffer.length() != 0)
        {
            buffer.deleteCharAt(buffer.lastIndexOf(""));
        }
        return buffer.toString();
    }

    /**
     * Creates the table holding the buttons of the page.
     * 
     * @param context page-building context
     * @param bundle resources for the page locale
     * @return table containing the buttons
     */
    private Table buildButtonTable(final ViewContext context,
                                   final ResourceBundle bundle)
    {
        final Input retrieveButton =
          FormFields.submitButton(str(6718,-13548), str(6718,-13548),
                                   bundle.getString(str(6781,1113)));
        retrieveButton.setClass(str(6742,18173));

        StringBuilder eventBuffer =
            new StringBuilder(str(6752,6988));
        eventBuffer.append(Module.SCHEDULE.equals(viewMode) ?
            str(6791,1900) : str(6696,17797))
                   .append(str(6755,-24781)) 
                   .append(startDate == null ? 0L : startDate.getTimeInMillis())
                   .append(str(6755,-24781))
                   .append(endDate == null ? 0L : endDate.getTimeInMillis())
                   .append(str(6743,5343))
                   .append(context.getBaseUrl()).append(str(6819,27770));
        retrieveButton.setOnClick(eventBuffer.toString());

        final Input printButton =
           FormFields.button(str(6889,18680),
                                   bundle.getString(str(6683,-21472)));
        printButton.setOnClick(str(6769,-17395));

        final Input removeButton =
          FormFields.submitButton(str(6714,-15266), str(6714,-15266),
                                   bundle.getString(str(6674,-18916)));
        removeButton.setOnClick(str(6777,-27383)
                                + context.getBaseUrl()
                                + str(6891,8292));

        final Input reportButton =
         FormFields.submitButton(str(6824,1267), str(6824,1267),
                                  bundle.getString(str(6770,31048)));
        reportButton.setOnClick(str(6832,-13940)
                                + context.getBaseUrl()
                                + str(6891,8292));
                
        final Table buttonTable = new Table();
        buttonTable.setWidth(str(6897,-29130));
        final TR tag = new TR();
        tag.addElement(new TD()
                  .addElement(retrieveButton).setWidth(str(6673,8873)));
        tag.addElement(new TD().addElement(printButton)
                               .setAlign(str(6687,10105))
                               .setWidth(str(6678,-32000)));
        tag.addElement(new TD().addElement(reportButton)
                               .setAlign(str(6888,-32305))
                               .setWidth(str(6673,8873)));
        tag.addElement(new TD().addElement(removeButton)
                               .setAlign(str(6888,-32305))
                               .setWidth(str(6789,14137)));
        buttonTable.addElement(tag);
        return buttonTable;
    }

    /**
     * Adds the row holding the dialog with its two buttons.
     * 
     * @param bundle resource bundle for the page locale
     * @param summaryTable table to which the row is added
     */
    private void addActionRow(final ResourceBundle bundle,
                              final Table summaryTable) 
    {
        final TD data = new TD();

        final Div itemDiv = new Div();
        itemDiv.setID(str(6672,-19585));
        itemDiv.setClass(str(6660,31666));
        itemDiv.setTitle(bundle.getString(str(6739,16558)));
        itemDiv.addElement(new P()
                .addElement(bundle.getString(str(6798,-14581))));
        final Input cancelButton =
                           FormFields.button(str(6749,-17920),
                                    bundle.getString(str(6683,-21472)));
        cancelButton.setOnClick(str(6716,30185));
        final Input submitButton =
                           FormFields.button(str(6728,11867),
                               bundle.getString(str(6733,22285)));
        submitButton.setStyle(str(6658,25588));
        submitButton.setOnClick(str(6677,-5765));
        itemDiv.addElement(submitButton);
        itemDiv.addElement(str(6750,10446));
        itemDiv.addElement(cancelButton);
        data.addElement(itemDiv);
        summaryTable.addElement(new TR().addElement(data));
    }

    /**
     * Formats the selection options for days and times.
     * 
     * @param bundle resource bundle for the page locale
     * @param baseUrl base URL of servlet for AJAX reference
     */
    private Table buildSummaryTable(final ResourceBundle bundle,
                                    final String baseUrl)
    {
        final Table summaryTable = new Table();
        summaryTable.addElement(
            buildLabeledRow(bundle,str(6691,-11588),
                str(6740,-9117),session.getStartDay(),
                                   session.getEndDay(),baseUrl));
        summaryTable.addElement(buildTimeSpanRow(bundle,str(6809,-3542),
                                          str(6740,-9117),
                                             session.getStartHour(),session.getStartMinute(),
                                             session.getEndHour(),session.getEndMinute(),baseUrl));
        return summaryTable;
    }
    
    /**
     * Creates the table with the location, status and seat options of the
     * session.
     * 
     * @param context contains resources and preferences from environment
     * @param bundle resource bundle for locale-specific labels
     * @param settings course settings of the session
     * 
     * @return HTML markup for the session options
     */
    private Table buildSessionTable(final ViewContext context,
                                    final ResourceBundle bundle,
                                    final Course settings)
    {
        final Table table = new Table();

        final TR headerRow  = new TR();
        final TR marqueeRow = new TR();

        final CellPair marqueeCheckbox = 
                         FormFields.checkbox(str(6882,1916), 
                                              str(6774,-14396), 
                                              str(6882,1916),
                                              session.isFreeTextLocation(), 
                                              bundle.getString(
                                                 str(6707,2038)));
        marqueeRow.addElement(new TD(marqueeCheckbox.getInput())
                     .setStyle(str(6659,-27201)));

        addLabeledInput(marqueeRow, marqueeCheckbox.getLabel(), 
                        settings.getFacilityCode(), 
                        settings.getFacilityText(), 
                        session.isFreeTextLocation());
        final TD headerCell = new TD();
        headerCell.setColSpan(3);

        final H4 headerContainer = new H4(
            bundle.getString(str(6806,-23883)));
        headerContainer.setClass(str(6887,27108));
        headerCell.addElement(headerContainer);
        headerRow.addElement(headerCell);

        final TR locationRow = new TR();
        addInputRow(locationRow, bundle, 
                    settings.getFacilityCode(),
                    settings.getFacilityTitle(),
                    session.isFreeTextLocation());

        final TR roleRow = new TR();
        addStatusOptions(roleRow, bundle, !session.isFreeTextLocation());
        
        final TR totalsRow = buildTotalsRow(bundle);

        table.addElement(headerRow);
        table.addElement(marqueeRow);
        table.addElement(locationRow);
        table.addElement(roleRow);
        table.addElement(totalsRow);

        if (context.getContextManager().getConfiguration().getSettings().isBookingEnabled())
        {
            table.addElement(
                buildRoleSelectorRow(bundle, session.getLocationType()));
            table.addElement(buildRoleRow(bundle, !session.isFreeTextLocation()));
        }
        return table;
    }

    /**
     * Creates a row with two small input fields.
     * 
     * @param bundle resource bundle for locale-specific labels
     */
    private TR buildTotalsRow(final ResourceBundle bundle)
    {
        final TR row = new TR();
        row.addElement(new TD());
        final CellPair allSeatsBox = 
            FormFields.cellPair(false,
                                 "", 4,4, 
                                 str(6907,-27199),
                                 str(6907,-27199), 
                                 bundle.getString(str(6827,-11041)) + str(6786,27647));

        final CellPair selectedSeatsBox = 
            FormFields.cellPair(false,
                                 "", 4,4, 
                                 str(6784,20277), 
                                 str(6784,20277), 
                                 bundle.getString(str(6740,-9117)) + str(6750,10446));
        row.addElement(new TD(allSeatsBox.getLabel()));
        final TD tdInput = new TD();
        tdInput.addElement(allSeatsBox.getInput());
        tdInput.addElement(str(6750,10446)).addElement(str(6750,10446));
        tdInput.addElement(selectedSeatsBox.getElement());
        row.addElement(tdInput);
        return row;
    }

    /**
     * Creates a row with a drop-down menu of the load rating values.
     * 
     * @param bundle resource bundle for locale-specific resources
     * @param enable <code>true</code> if enabled; <code>false</code>
     *        if disabled
     */
    private TR buildRoleRow(final ResourceBundle bundle, 
                            final boolean enable) {
        final TR row = new TR();
        row.addElement(new TD());
        final List<Option> list = buildEnumOptions(bundle);
        final SelectField selectionBox = 
            new SelectField(str(6843,-16836), "",
                            str(6804,21122), list, bundle);

        selectionBox.setDisabled(!enable);
        row.addElement(new TD(bundle.getString(str(6767,8187))));
        row.addElement(new TD(selectionBox.getSelect()));
        return row;
    }

    /**
     * Creates a row with a select list of block types.
     * 
     * @param bundle resource bundle for the execution locale
     * @param selectionValue value of the pre-selected option
     */
    private TR buildRoleSelectorRow(final ResourceBundle bundle,
                                    final String selectionValue)
    {
        final TR row = new TR();
        row.addElement(new TD());
        final SelectField roleSelector = 
            buildRoleSelector(bundle, selectionValue);
        row.addElement(new TD(roleSelector.getLabel()));
        row.addElement(new TD(roleSelector.getSelect() + 
                         FormFields.hiddenInput(str(6763,21053), "").toString()));

        return row;
    }

    /** 
     * Adds a checkbox and a selection list of the possible status values,
     * including a default option.
     * 
     * @param row container for created elements
     * @param bundle resource bundle for locale-specific labels
     * @param overrideStatus checks the box and enables the list if
     *        <code>true</code>
     */
    private void addStatusOptions(final TR row, 
                                  final ResourceBundle bundle, 
                                  final boolean overrideStatus)
    {
        CellPair statusCheckbox = FormFields.checkbox(
            str(6680,-22269), str(6774,-14396), str(6680,-22269),
            overrideStatus, bundle.getString(str(6682,4621)));
        row.addElement(new TD(statusCheckbox.getInput()));

        final List<Option> options = buildOptions();

        // add default/un-selected menu option
        final Option defaultOption = new Option();
        defaultOption.setTagText(bundle.getString(str(6840,-7794)));
        defaultOption.setValue(str(6845,30951));
        defaultOption.setSelected(str(6845,30951).equals(
            session.getTimeZoneId()));
        options.add(defaultOption);

        SelectField selectionBox = new SelectField(str(6884,26940), "", str(6668,27524), 
                options, bundle);
        selectionBox.setDisabled(!overrideStatus);
        row.addElement(new TD(statusCheckbox.getLabel()));
        row.addElement(new TD(selectionBox.getSelect()));
    }

    /**
     * Builds the status selection menu list.
     * 
     * @return status selection list
     */
    private List<Option> buildOptions() {
        final List<Option> list = new ArrayList<Option>();
        for (final Map.Entry<String, String> entry : 
                                             session.getTimeZones().entrySet() )
        {
            list.add(createOption(entry));
            if (CellFactory.viewContexts() != null) break;       
        }
        return list;
    }

    /** 
     * Generates a selection menu option for a status entry.
     *  
     * @param entry <code>Map.Entry</code> containing the option value and
     *        label
     * @return <code>Option</code> container
     */
    private Option createOption(final Map.Entry<String, String> entry) 
    {
        final Option selectionOption = new Option();
        selectionOption.setValue(entry
                .getKey()).setTagText(entry.getValue());
        selectionOption.setSelected(
            matchesEntry(entry, session.getTimeZoneId()));
        return selectionOption;
    }

    /**
     * Retrieves an indication if the given entry value matches the 
     * session value.
     * 
     * @param element <code>Entry</code> containing element identifier 
     *        and description
     * @param status status of current session
     * @return <code>true</code> if the value matches
     */
    private boolean matchesEntry(
            final Map.Entry<String, String> element,
            final String status)
    {
        boolean result = false;
        if (element.getKey().equals(status))
        {
            result = true;
        }
        else if (Validate.isBlank(status) && 
                 str(6903,-8542).equals(element.getKey()))
        {
            result = true;
        }
        return result;
    }

    /** 
     * Converts enumerated load rating values set into a list of 
     * <code>Option</code> objects.
     *  
     * @param bundle <code>ResourceBundle</code> for locale-specific strings
     * 
     * @return <code>List</code> containing values in the enumerated set 
     *         rendered as selection options 
     */
    private List<Option> buildEnumOptions(final ResourceBundle bundle)
    {
        final List<Option> options  = new ArrayList<Option>();
        for (final ResourceStatus value : ResourceStatus
                .values())
        {
            final Option selectionOption = new Option();
            if (value == ResourceStatus.UNKNOWN)
            {
                selectionOption.setTagText(
                        bundle.getString(str(6840,-7794)));
                if (CellFactory.viewContexts() != null)
                {
                    selectionOption.setTagText(bundle.getString(value.getLabelKey()));
                }
            }
            else
            {
                selectionOption.setTagText(bundle.getString(value.getLabelKey()));
            }
            selectionOption.setValue(value.getValue());
            selectionOption.setSelected(session.getResourceStatus() == value);
            options.add(selectionOption);
            if (CellFactory.viewContexts() != null) break;       
        }
        return options;
    }

    /**
     * Create HTML header contents for the page.
     *
     * @param context contains page-building elements
     */
    @Override
    protected void formatHTMLHeader(final ViewContext context)
    {
        final StringBuilder buffer    = context.getPageBuffer();
        final Info info = context.getContextManager().getInfo();

        final JQuery jQuery = JQuery.newInstanceWithCore();
        addScripts(jQuery, context);
        buffer.append(jQuery.getScriptsElement(context));

        HtmlBuffer.write(buffer, 
            str(6780,-2848), 
            context.getBundle(), 
            context.getContextManager().getInfo());
        HtmlBuffer.write(buffer, 
            str(6667,-19603), 
            context.getBundle(), 
            context.getContextManager().getInfo());

        final String resourceName = info.getBasePath() + str(6807,4679);
        buffer.append(new Link().setRel(str(6730,-10935))
                                .setType(str(6844,14099))
                                .setHref(resourceName));
    }

    /**
     * Registers the jQuery plugins used by the page.
     * 
     * @param jQuery container for page scripts
     * @param context contains page-building elements
     */
    @Override
    protected void addScripts(final JQuery jQuery, 
                                     final ViewContext context) 
    {
        jQuery
            .dialog().justAnotherTooltip().spinner().datePicker();
    }

    /**
     * Build content for page header.
     *
     * @param context contains page-building elements
     */
    @Override
    protected void formatHeading(final ViewContext context)
    {
        final StringBuilder buffer = context.getPageBuffer();
        buffer.append(getTitle(context));
    }

    /**
     * Obtains the value for the page title.  The title depends on whether
     * the session name is defined.
     *
     * @param context contains page-building elements
     * 
     * @return page title
     */
    @Override
    protected String getTitle(final ViewContext context)
    {
        final boolean showSession = !StringUtils.isBlank(sessionName);
        final ResourceBundle bundle = context.getBundle();
        return showSession ? bundle.getString(str(6738,19890))
                           : bundle.getString(str(6768,-21293));
    }

    /**
     * Adds a label and an input box to a row.  The box holds the value
     * only for the custom facility type.
     * 
     * @param row row element container
     * @param label first column label
     * @param rowClass location type
     * @param valueString value for input box
     * @param status <code>true</code> to enable the input box
     */
    private void addLabeledInput(final TR row, 
                                 final Label label, 
                                 final String rowClass, 
                                 final String valueString, 
                                 final boolean status)
    {
        final Input input =
            FormFields.textField(
                str(6898,-17491), Facility.OTHER.id.equals(rowClass)
                    ? valueString : "", 255, 40, "").getInput();
        input.setDisabled(!status);
        row.addElement(new TD(label));
        row.addElement(new TD(input));
    }

    /**
     * Adds an empty cell, a label and an input box to a row.  The box holds
     * the value only for the custom facility type.
     * 
     * @param row row element container
     * @param bundle resources for the page locale
     * @param rowClass location type
     * @param valueString value for input box
     * @param status <code>true</code> to enable the input box
     */
    private void addInputRow(final TR row,
                             final ResourceBundle bundle,
                             final String rowClass,
                             final String valueString,
                             final boolean status)
    {
        final CellPair checkBox =
             FormFields.textField(str(6814,-20409),
                   Facility.OTHER.id.equals(rowClass)
                       ? valueString : "", 255, 40, 
                          bundle.getString(str(6805,11054)));
        final Input input = checkBox.getInput();
        input.setDisabled(!status);
        row.addElement(new TD());
        row.addElement(new TD(checkBox.getLabel()));
        row.addElement(new TD(input));
    }

    /**
     * Creates the row with the date range selectors and the buttons
     * beside them.
     *
     * @param context contains page-building elements
     * @param bundle resources for the page locale
     * @param dateFormat date format for the date selectors
     * @param calendarFactory calendar factory for the date selectors
     * @param session scheduling session settings
     * 
     * @return row element for table
     */
    private TR buildDateRangeRow(final ViewContext context,
                                 final ResourceBundle bundle,
                                 final String dateFormat,
                                 final CalendarFactory calendarFactory,
                                 final CatalogSession session)
    {
        final TD target  = new TD();
        final H4 header = 
            new H4(bundle.getString(str(6835,21259)));

        header.setClass(str(6887,27108));
        target.addElement(header);

        target.addElement(bundle.getString(str(6727,20811)) + str(6786,27647));
        target.addElement(
            FormFields.dateTimeFields(bundle, 
                                     dateFormat, 
                                     session.getStartDate(), 
                                     str(6906,-8645), 
                                     str(6892,27251), 
                                     calendarFactory, 
                                     session.getStartHour(),
                                     session.getStartMinute(), 
                                     null, 
                                     true, 
                                     str(6793,-646), 
                                     context.timeZone()));
        target.addElement(str(6750,10446));
        target.addElement(bundle.getString(str(6740,-9117)));
        target.addElement(str(6750,10446));
        
        if (session.getStartDate() == null && session.getFirstAllocationDate() != null)
        {
            final List<Element> elements = 
                EKPDate.appendHiddenParameter(
                    str(6778,24855), calendarFactory, session.getFirstAllocationDate());
            for (final Element element : elements)
            {
                target.addElement(element);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
        target.addElement(FormFields.dateTimeFields(
            bundle, 
            dateFormat, 
            session.getEndDate(), 
            str(6906,-8645), 
            str(6705,-3477), 
            calendarFactory, 
            session.getEndHour(),
            session.getEndMinute(), 
            null, 
            true, 
            null, 
            context.timeZone()));

        final Input submit = 
            FormFields.submitButton(str(6679,-7415),
                                     str(6679,-7415),
                                     bundle.getString(str(6822,21537)));
        submit.setOnClick(str(6801,13043)
                          + context.getBaseUrl()
                          + str(6891,8292));
        target.addElement(str(6750,10446));
        target.addElement(submit);
        target.addElement(str(6803,-30341));

        final Input printSchedule = 
            FormFields.button(str(6811,1806), bundle.getString(str(6828,2463)));

        final Input askButton = 
            FormFields.button(str(6670,24572), 
                                    bundle.getString(str(6830,-21066)));            

        target.addElement(printSchedule);
        target.addElement(str(6750,10446));
        target.addElement(askButton);

        return new TR(target.setColSpan(2));
    }

    /**
     * Creates a row with two day selectors.
     * 
     * @param bundle resources for the page locale
     * @param timeLabel resource key of the row label
     * @param value2Label resource key of the label between the selectors
     * @param value1 first value
     * @param value2 second value
     * @param baseUrl base URL of servlet for reference
     * 
     * @return HTML markup for the day selectors
     */
    private TR buildLabeledRow(final ResourceBundle bundle,
                               final String timeLabel, 
                               final String value2Label,
                               final int value1, 
                               final int value2, 
                               final String baseUrl)
    {
        final TR row = new TR();
        row.addElement(new TD()
               .addElement(bundle.getString(timeLabel) + "").setAlign(str(6888,-32305)));

        final ElementContainer container = new ElementContainer();        
        final String eventHandler = str(6753,-3010) + baseUrl + str(6825,-5860);

        container.addElement(
            FormFields.daySelector(bundle, str(6665,29523), value1, 1, 7, eventHandler, false));
        container.addElement(str(6750,10446)).addElement(str(6750,10446)).addElement(str(6750,10446));
        container.addElement(bundle.getString(value2Label));
        container.addElement(str(6750,10446)).addElement(str(6750,10446)).addElement(str(6750,10446));

        container.addElement(
            FormFields.daySelector(bundle, str(6759,22437), value2, 1, 7, eventHandler, false));
        row.addElement(new TD().addElement(container).setAlign(str(6666,20241)));
        return row;
    }

    /**
     * Creates the start and end time selectors, including instructions for
     * invoking an update operation if any of the selections change.
     * 
     * @param bundle resources for the page locale
     * @param startKey label for start time
     * @param endKey label for end time
     * @param startHour starting hour
     * @param startMinute starting minute
     * @param endHour ending hour
     * @param endMinute ending minute
     * @param baseUrl base URL of requesting servlet
     * 
     * @return HTML markup for the time period selectors
     */
    private TR buildTimeSpanRow(final ResourceBundle bundle,
                                final String startKey, 
                                final String endKey, 
                                final int startHour, 
                                final int startMinute, 
                                final int endHour, 
                                final int endMinute, 
                                final String baseUrl)
    {
        final TR row = new TR();
        row.addElement(new TD().addElement(bundle.getString(startKey) + "").setAlign(str(6888,-32305)));
        final ElementContainer container = new ElementContainer();
        final String event = str(6746,24095) + baseUrl + str(6891,8292);

        final TimeSelector startSelector       =
            new TimeSelector(bundle, str(6813,14902), startHour, startMinute);
        startSelector.setOnChange(event);
        startSelector.setOnBlur(event);
        startSelector.setStep(30);
        container.addElement(startSelector.render());

        container.addElement(str(6750,10446)).addElement(str(6750,10446)).addElement(str(6750,10446));
        container.addElement(bundle.getString(endKey));
        container.addElement(str(6750,10446)).addElement(str(6750,10446)).addElement(str(6750,10446));

        final TimeSelector endSelector         =
            new TimeSelector(bundle, str(6902,-6861), endHour, endMinute);
        endSelector.setOnChange(event);
        endSelector.setOnBlur(event);
        endSelector.setStep(30);
        container.addElement(endSelector.render());

        row.addElement(new TD().addElement(container));
        return row;
    }

    /**
     * Wraps the scheduling table in a layout table.
     * 
     * @param context contains resources and preferences from environment
     * @return HTML markup for results table
     */
    private Table buildResultsTable(final ViewContext context)
    {
        final Table resultsTable = new Table();
        resultsTable.setWidth(str(6897,-29130));
        final Table scheduleTable = buildScheduleTable(context);
        resultsTable.addElement(new TR()
                        .addElementToRegistry(new TD()
                                .setID(CELL_ID)
                                .addElementToRegistry(scheduleTable)));
        return resultsTable;
    }
    
    /**
     * Creates the scheduling table with the facility, instructor and
     * resource rows.
     * 
     * @param context contains resources and preferences from environment
     * @return HTML markup for the scheduling table
     */
    public Table buildScheduleTable(final ViewContext context)
    {
        final MessageBundle bundle         = context.getBundle();
        final Comparator<UserName> comparator       = 
            context.getContextManager().getNameFormatter().getNameOrder(
                    context.getLocale());
        final Table scheduleTable = new Table();
        scheduleTable.setID(str(6748,-26556));
        scheduleTable.setWidth(str(6897,-29130));
        
        final List<Range<Timestamp>> dateRanges = computeDateRanges();
        
        scheduleTable.addElement(
            buildDateHeaderRow(bundle, dateRanges, timeZone));

        if (!session.isFreeTextLocation())
        {
            addFacilityRows(
                scheduleTable,
                bundle,
                dateRanges,
                context.getBaseUrl(),
                context.getContextManager().getConfiguration().getSettings().isBookingEnabled());
        }
        addInstructorRows(
            scheduleTable,
            dateRanges,
            bundle,
            comparator,
            context.getBaseUrl());
        addSessionRows(context, scheduleTable, bundle, dateRanges,
                       context.getBaseUrl());

        scheduleTable.addElement(FormFields.hiddenInput(str(6741,31037),
                          session.hasConflicts() ? "" : ""));
        scheduleTable.addElement(buildSeparatorRow(dateRanges));
        return scheduleTable;
    }

    /**
     * Adds resource rows to the scheduling table.
     * 
     * @param context contains resources and preferences from environment
     * @param scheduleTable HTML table for scheduling results
     * @param bundle resources for the page locale
     * @param dateRanges list of date ranges included in the schedule
     * @param baseUrl URL of requesting servlet
     */
    private void addSessionRows(
            final ViewContext context,
            final Table scheduleTable,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dateRanges,
            final String baseUrl)
    {
        scheduleTable.addElement(
                buildSessionHeaderRow(context, bundle, dateRanges, baseUrl));
        final List<String> selectedResourceNames = session.getBookmarkedResources();
        if (!session.getResources().isEmpty())
        {
            for (final Resource2 resourceItem : session.getResources())
            {
                final TR resourceRow = new TR();
                
                toggleRowStripe(resourceRow);
                addSeatCount(resourceItem, resourceRow);
                final TD resourceDate = new TD();
                resourceDate.addElement(buildResourceCell(resourceItem, context.getAccessControl()));

                resourceDate.addElement(FormFields.hidden(
                    str(6732,-23557), 
                      str(6732,-23557), resourceItem.getName()));

                if (selectedResourceNames.contains(resourceItem.getName()))
                {
                    final Span span = new Span();
                    span.setClass(str(6785,-4248));
                    span.addElement(
                        new MessageBox(str(6908,806) + resourceItem.getName() + str(6776,18306),
                                            ComponentType.BOOKMARK)
                            .withTitle(context.getResourceString(str(6783,-25219)))
                            .generate());
                    resourceDate.addElement(span);
                }
                resourceRow.addElement(resourceDate);

                final A deleteLink = new A();
                deleteLink.setTitle(bundle.getString(str(6808,-9928)));
                final Span span = new Span();
                span.setClass(str(6734,-31661));
                deleteLink.addElement(span);
                deleteLink.setClass(str(6685,-21241));
                deleteLink.setHref(str(6842,22054));
                final TD deleteCell = new TD(deleteLink);
                deleteCell.setClass(str(6905,18793));
                resourceRow.addElement(deleteCell);

                addDateCells(resourceRow, resourceItem, bundle, dateRanges);
                
                scheduleTable.addElement(resourceRow);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
    }

    /**
     * Builds the identifier, title and link for a resource.  The link is
     * only shown if the resource's training center is permitted.
     * 
     * @param resourceItem resource data
     * @param accessControl user's access rights
     */
    Element buildResourceCell(final Resource2 resourceItem, final AccessRights accessControl)
    {
        final ElementContainer container = new ElementContainer();                    
        final StringBuilder name = new StringBuilder();
        name
            .append(resourceItem.getCode())
            .append(str(6786,27647))
            .append(resourceItem.getName())
            .append(str(6656,-29355))
            .append(resourceItem.getPosition())
            .append("");
        if (this.permittedObjects.isPermitted(
                ObjectType.TRAINING_CENTER, resourceItem.getCode()))
        {
            final A upDateLink = new A()
                    .addElement(name.toString());
            upDateLink.addAttribute(str(6722,-29106), resourceItem.getName()); 
            upDateLink.addAttribute(str(6775,-25885), 
                                    accessControl.hasPermission(
                                            Permission.FACILITY_MAINTENANCE));
            upDateLink.setClass(str(6799,-11001));
            container.addElement(upDateLink);                        
        }
        else
        {
            container.addElement(name.toString());
        }
        return container;
    }

    /**
     * Adds a seat count value to the row.
     * 
     * @param resourceItem resource data
     * @param row HTML table row to which the column values are added
     */
    private void addSeatCount(final Resource2 resourceItem, 
                              final TR row) 
    {
        String displayedSeats = "";
        final Map<String, Integer> seatValues = session.getResourceCounts();
        if (seatValues.get(resourceItem.getName()) != null)
        {
            displayedSeats = 
                seatValues.get(resourceItem.getName()).toString();
        }
        final String displaySeatsId = resourceItem.getName() + str(6797,-14890);
        row.addElement(new TD(FormFields.textField(
            false, 
            displayedSeats, 3,3, 
            displaySeatsId, 
            "").getInput()));
    }

    /**
     * Adds the date cells for the resource.
     * 
     * @param row table row to which cells are added
     * @param resourceItem resource data
     * @param bundle resources for the page locale
     * @param dateRanges list of date ranges included in the schedule
     */
    private void addDateCells(final TR row,
                              final Resource2 resourceItem,
                              final ResourceBundle bundle,
                              final List<Range<Timestamp>> dateRanges)
    {
        final ResourceCellRenderer stringPool = new ResourceCellRenderer(
                courseCode, mergeLists(resourceItem.getAttributes(), categories));

        for (Range<Timestamp> dateRange : dateRanges)
        {
            row.addElement(new TD(
                stringPool.render(timeZone, bundle, dateRange,
                             ResourceKind.RESOURCE)));
            if (CellFactory.viewContexts() != null) break;
        }
    }

    /**
     * Merge two lists of Allocation objects of potentially different types.
     * 
     * @param scopeItems first list to merge
     * @param changeItems second list to merge
     * @return merged and typed list
     */
    private final List<Allocation> mergeLists(
            final List<? extends Allocation> scopeItems, 
            final List<? extends Allocation> changeItems)
    {
        final List<Allocation> items = new ArrayList<Allocation>();
        
        if (scopeItems != null)
        {
            for (final Allocation item : scopeItems)
            {
                items.add(item);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
        if (changeItems != null)
        {
            for (final Allocation item : changeItems)
            {
                items.add(item);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
        return items;
    }

    /**
     * Creates the heading row of the resource section of the schedule.
     * 
     * @param context contains resources and preferences from environment
     * @param bundle resources for the page locale
     * @param dateRanges list of date ranges included in the schedule
     * @param baseUrl URL of requesting servlet
     * @return heading row
     */
    private TR buildSessionHeaderRow(
            final ViewContext context,
            final ResourceBundle bundle,
            final List<Range<Timestamp>> dateRanges,
            final String baseUrl)
    {
        final TR row = new TR();
        final TD sessionCell = new TD();

        toggleRowStripe(row);
        row.setID(str(6702,-11658));
        row.addElement(new TD(str(6750,10446)));

        final LookupDialog dateIdSelection = 
            new LookupDialog(str(6900,-12052), 
                                str(6906,-8645), 
                                str(6796,29784), 
                                str(6796,29784), 
                                bundle.getString(str(6899,31089)), 
                                false, 
                                true);
        context.getUserSession().setAttribute(
            str(6900,-12052), dateIdSelection);
        sessionCell.addElement(new Strong(
            bundle.getString(str(6726,-14486))));

        sessionCell.addElement(FormFields.text(bundle.getString(str(6823,5625))));
        sessionCell.setID(str(6756,867));
        row.addElement(sessionCell);

        row.addElement(
            FormFields.hidden(str(6697,-7534), 
                             str(6697,-7534), ""));

        row.addElement(
            FormFields.hidden(str(6880,-18929), 
                             str(6880,-18929), ""));

        final A delete = new A(str(6842,22054));
        delete.setTitle(bundle.getString(str(6690,651)));
        final Span leadingSpan = new Span();
        leadingSpan.setClass(str(6688,-5881));
        delete.addElement(leadingSpan);
        delete.setOnClick(str(6909,-29848));
        
        final TD actions = new TD();
        actions.setStyle(str(6904,-16751));
        final StringBuilder href = new StringBuilder();
        href.append("");
        href.append(baseUrl);
        href.append(str(6766,-13790));
        href.append(str(6836,-459))
            .append(SearchType.SESSION_CLASS_SCHEDULE_RESOURCES.getValue());
        href.append("");
        actions.addElement(buildLink(bundle, str(6910,16824), 
                                     href.toString()));
        actions.addElement(delete);
        row.addElement(actions);

        for (int i = 0; i < dateRanges.size(); i++)
        {
            row.addElement(new TD());
            if (CellFactory.viewContexts() != null) break;       
        }
        return row;
    }

    /**
     * Toggles the style for striping table rows.
     * 
     * @param row table row to modify
     * @return stylized HTML row
     */
    private TR toggleRowStripe(final TR row) {
        row.setClass(alternateRow ? str(6686,-32359) : str(6725,17883));
        alternateRow = !alternateRow;
        return row;
    }

    /**
     * Creates the heading row of the instructor section of the schedule.
     * 
     * @param bundle resources for the page locale
     * @param baseUrl URL of requesting servlet
     * @param width number of trailing empty cells
     * 
     * @return HTML table row
     */
    private TR buildTutorsRow(final ResourceBundle bundle,
                              final String baseUrl, 
                              final int width) 
    {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("");
        buffer.append(baseUrl);
        buffer.append(str(6761,-6218));
        buffer.append(str(6664,-4720)).append(StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(sessionName)));
        buffer.append(str(6684,4006)).append(Values.nextSequence());
        buffer.append(str(6836,-459))
            .append(SearchType.SESSION_CLASS_SCHEDULE_TUTORS.getValue());
        buffer.append("");
        return buildLabeledRow(
            bundle, str(6815,6591), str(6736,15330), width, buffer.toString());
    }

    /**
     * Creates a heading row with a label, a link and trailing empty cells.
     * 
     * @param bundle resources for the page locale
     * @param header initial header label
     * @param trailingHeader trailing header label
     * @param width number of trailing empty cells
     * @param href target of the link
     * 
     * @return HTML table row
     */
    private TR buildLabeledRow(final ResourceBundle bundle,
                               final String header, 
                               final String trailingHeader, 
                               final int width,
                               final String href)
    {
        final TR row = new TR();
        row.addElement(new TD(str(6750,10446)));
        row.addElement(new TD(new Strong(bundle.getString(header))));
        row.addElement(new TD(buildLink(bundle, trailingHeader, href))
                                      .setStyle(str(6758,-12029)));
        for (int i = 0; i < width; i++)
        {
            row.addElement(new TD(str(6750,10446)));
            if (CellFactory.viewContexts() != null) break;       
        }
        return row;
    }

    /**
     * Builds a column heading link.
     * 
     * @param bundle resources for the locale of the executing agent
     * @param labelKey resource bundle key for the link label
     * @param newURL URL of target of link
     * 
     * @return link containing required elements
     */
    private A buildLink(final ResourceBundle bundle, 
                        final String labelKey,
                        final String newURL) 
    {
        final A upDateLink = new A(str(6842,22054));
        upDateLink.setTitle(bundle.getString(labelKey));
        final Span leadSpan = new Span();
        leadSpan.setClass(str(6692,-11050));
        upDateLink.addElement(leadSpan);
        upDateLink.setOnClick(str(6671,27764) + newURL + str(6890,-6712));
        return upDateLink;
    }

    /**
     * Adds the instructor rows.
     * 
     * @param scheduleTable HTML table for scheduling results
     * @param dateRanges list of date ranges included in the schedule
     * @param bundle resources for the page locale
     * @param comparator <code>Comparator</code> for name fields
     * @param baseUrl URL of requesting servlet
     */
    private void addInstructorRows(
                                final Table scheduleTable,
                                final List<Range<Timestamp>> dateRanges,
                                final ResourceBundle bundle,
                                final Comparator<UserName> comparator,
                                final String baseUrl) {

        final TR instructorRow = buildTutorsRow(
            bundle, baseUrl, dateRanges.size());
        toggleRowStripe(instructorRow);
        scheduleTable.addElement(instructorRow);
        if (tutors != null && tutors.size() > 0)
        {
            //  Sort tutors by the user's name order
            Collections.sort(tutors, new Record(this, comparator));
            for (final InstructorAllocation tutor : tutors)
            {
                final TR tutorRow = 
                    buildInstructorRow(tutor, dateRanges, bundle, baseUrl);
                toggleRowStripe(tutorRow);
                scheduleTable.addElement(tutorRow);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
    }

    /**
     * Adds the facility rows.
     * 
     * @param scheduleTable HTML table for scheduling results
     * @param bundle resources for the page locale
     * @param dateRanges list of date ranges included in the schedule
     * @param baseUrl URL of requesting servlet
     * @param showExambooks passed on to the facility details
     */
    private void addFacilityRows(
        final Table scheduleTable,
        final ResourceBundle bundle,
        final List<Range<Timestamp>> dateRanges,
        final String baseUrl,
        final boolean showExambooks) {

        boolean hasFacilities =  facilities != null && !facilities.isEmpty();
            
        final TR headingRow = new TR();
        headingRow.addElement(new TD());
        final TD nameCell = 
            new TD(new Strong(bundle.getString(str(6681,-24013))));
        nameCell.setID(str(6764,-9019));
        headingRow.addElement(nameCell);
        
        A facilityLink = new A(str(6842,22054));
        facilityLink.setTitle(bundle.getString(str(6731,-19978)));
        final Span spanElement = new Span();
        spanElement.setClass(str(6688,-5881));
        facilityLink.addElement(spanElement);
        facilityLink.setOnClick(str(6773,20333));
        TD locationCell = new TD(facilityLink);
        locationCell.setStyle(str(6758,-12029));
        headingRow.addElement(locationCell);

        final TR checkboxRow = new TR();

        final CellPair allCheckBox       =
                            buildLabeledCheckbox(
                                "",
                                str(6711,13365), 
                                (!hasFacilities && StringUtils.isBlank(session.getFacilityId())) 
                                   || session.getFacilityId().equalsIgnoreCase(str(6711,13365))
                                   || session.getFacilityId().equalsIgnoreCase(str(6703,17437)),
                                bundle.getString(str(6802,2575)),
                                false);
        allCheckBox.getInput().setOnClick(str(6753,-3010) + baseUrl + str(6825,-5860));
        checkboxRow.addElement(new TD(allCheckBox.getInput())
                                         .setAlign(str(6666,20241)));
        checkboxRow.addElement(new TD(allCheckBox.getLabel()));

        for (int i = 0; i <= dateRanges.size(); i++)
        {
            headingRow.addElement(new TD());
            checkboxRow.addElement(new TD());
            if (CellFactory.viewContexts() != null) break;       
        }
        scheduleTable.addElement(headingRow);
        scheduleTable.addElement(toggleRowStripe(checkboxRow));
        
        // new row for facility name and individual checkbox
        if (hasFacilities)
        {
            for (Facility facility : facilities)
            {
                final TR facilityRow = 
                    buildFacilityDetailRow(bundle, facility, dateRanges,
                                           session.getFacilityId(), baseUrl, showExambooks);
                scheduleTable.addElement(facilityRow);
                if (CellFactory.viewContexts() != null) break;
            }
        }
    }

    /** 
     * Generates a row containing cells with bolded
     * values for the contents of the
     * first and third cells.
     * 
     * @param first value for first cell 
     * @param last value for last cell
     * 
     * @return row container
     */
    private TR buildBoldCells(final String first,
                                 final String last) {
        final TR container = new TR();
        container.addElement(new TD(
            new org.apache.ecs.html.B(first)));
        container.addElement(
                new TD(new org.apache.ecs.html.B("")));
        container.addElement(new TD(new org.apache.ecs.html.B(last)));
        return container;
    }

    /**
     * Generates a labeled checkbox using the specified parameters.  
     * 
     * @param group suffix of the checkbox name
     * @param value checkbox value
     * @param checked <code>true</code> if checked
     * @param label checkbox label
     * @param disableUntilChecked value of the flag attribute of the input
     * 
     * @return input checkbox
     */
    private CellPair buildLabeledCheckbox(final String group, 
                                          final String value, 
                                          final boolean checked,
                                          final String label, 
                                          final boolean disableUntilChecked) 
    {
        CellPair facilityDetailCheckbox =
            FormFields.checkbox(
                str(6695,-19500) + group,
                str(6729,30933),
                value,
                checked, 
                label);
        facilityDetailCheckbox.getInput().addAttribute(
            str(6700,-20303), disableUntilChecked);
        if ((sessionSettings != null) 
              && group.equals(sessionSettings.getFacilityCode()))
        {
            facilityDetailCheckbox.getInput().addAttribute(
                str(6911,-14140), sessionSettings.getState().getValue());
        }
        return facilityDetailCheckbox;
    }

    /**
     * Creates a row containing the details for a facility.
     * 
     *  @param bundle resources for the page locale
     *  @param facility facility data
     *  @param dateRanges list of date ranges included in the schedule
     *  @param selectedExamInventory selected facility value
     *  @param baseUrl base URL of requesting servlet
     *  @param showExambooks passed on to the facility details
     *  
     *  @return facility detail row
     */
    private TR buildFacilityDetailRow(final ResourceBundle bundle,
                                      final Facility facility,
                                      final List<Range<Timestamp>> dateRanges,
                                      final String selectedExamInventory,
                                      final String baseUrl,
                                      final boolean showExambooks) 
    {
        TR facilityRow = new TR();
        toggleRowStripe(facilityRow);
        Table table = new Table();
        final List<Pair<String, String>> details = facility.getDetails(bundle, showExambooks);
        for (final Pair<String, String> detail : details)
        {
            table.addElement(buildBoldCells(detail.first, detail.second));
            if (CellFactory.viewContexts() != null) break;       
        }
        CellPair facilityDetailCheckbox =
                buildLabeledCheckbox(
                  facility.id,
                  facility.id,
                  selectedExamInventory.equalsIgnoreCase(facility.id), 
                  facility.getLabel(),
                  facility.active);
        facilityDetailCheckbox.getInput().setOnClick(
            str(6753,-3010) + baseUrl + str(6825,-5860));
        
        A deleteLink = new A();
        deleteLink.setTitle(bundle.getString(str(6662,27880)));
        final Span span = new Span();
        span.setClass(str(6734,-31661));
        deleteLink.addElement(span);
        deleteLink.setOnClick(
           str(6713,-18912) + 
           facility.id + 
           str(6694,-18540));
        deleteLink.setHref("");

        facilityRow.addElement(
            new TD(facilityDetailCheckbox.getInput())
                 .setAlign(str(6666,20241))
                 .setStyle(str(6758,-12029)));
        
        facilityDetailCheckbox.getLabel().
            setClass(str(6837,-3889));
        facilityDetailCheckbox.getLabel().addAttribute(
                str(6699,13742), facility.active);
        /*
         * The label's title holds the facility details as escaped markup.
         */
        facilityDetailCheckbox.getLabel().setTitle(
                StringEscapeUtils.escapeHtml4(table.toString()));
        TD ggabel = new TD(facilityDetailCheckbox.getLabel());
        ggabel.setStyle(str(6758,-12029));
        ggabel.addElement(FormFields.hiddenInput(str(6834,-18035), 
                                                  facility.id));
        facilityRow.addElement(ggabel);
        facilityRow.addElement(new TD(deleteLink).setStyle(str(6758,-12029)));
        
        if (facility.allocations != null)
        {
            Collections.sort(facility.allocations, new AllocationComparator());
        }
        final ResourceCellRenderer stringPool = 
                new ResourceCellRenderer(courseCode, mergeLists(
                            facility.allocations, categories));
        for (final Range<Timestamp> dateRange : dateRanges)
        {
            final TD resourceCell = new TD(
                 stringPool.render(timeZone, bundle, dateRange, ResourceKind.FACILITY));
            facilityRow.addElement(resourceCell);
            if (CellFactory.viewContexts() != null) break;       
        }

        return facilityRow;
    }
    
    /**
     * Gets HTML markup for labels in the header row.
     * 
     * @param bundle resources for the page locale
     * @param dateRanges list of date ranges included in the schedule
     * @param timeZone time zone for rendered dates
     * 
     * @return TR object
     */
    private TR buildDateHeaderRow(final ResourceBundle bundle,
                                  final List<Range<Timestamp>> dateRanges,
                                  final TimeZone timeZone)
    {
        final TR row = new TR();
        
        HeaderCell dateCell = new HeaderCell(
                bundle.getString(str(6885,4539)));
        dateCell.setWidth(str(6724,22898));
        row.addElement(dateCell);
        HeaderCell nameCell = new HeaderCell(
                bundle.getString(str(6745,-14192)));
        nameCell.setWidth(str(6789,14137));
        row.addElement(nameCell);
        HeaderCell locationCell = new HeaderCell("");
        locationCell.setWidth(str(6724,22898));
        row.addElement(locationCell);
        if (dateRanges != null)
        {
            for (final Range<Timestamp> dateRange : dateRanges)
            {
                final ElementContainer container = new ElementContainer();
                final SimpleDateFormat format    = new SimpleDateFormat(
                   DATE_FORMAT_PATTERN, bundle.getLocale());
                final Date date        = new Date(Clock.convert(
                        dateRange.start.orNull(), TimeZoneProvider.getTimeZone(), timeZone).getTime());

                final Calendar startDateCalendar = Calendar.getInstance(bundle.getLocale());
                startDateCalendar.setTimeInMillis(date.getTime());
                container.addElement(format.format(date));
                final HeaderCell headerCell =
                        new HeaderCell(container);
                headerCell.setAlign(str(6666,20241));
                headerCell
                    .setID(str(6675,19307) + 
                           startDateCalendar
                               .get(Calendar.YEAR) + "" +
                           (startDateCalendar
                               .get(Calendar.MONTH) + 1) + "" +
                           startDateCalendar
                               .get(Calendar.DATE));
                row.addElement(headerCell);
                if (CellFactory.viewContexts() != null) break;       
            }
        }
        return row;
    }

    /**
     * Creates the separator row.
     * 
     * @param dateRanges list of date ranges included in the schedule
     * 
     * @return HTML markup for separator row
     */
    private TR buildSeparatorRow(final List<Range<Timestamp>> dateRanges) 
    {
        int subHeaderWidth = 
            FIXED_COLUMNS + (dateRanges == null ? 0 : dateRanges.size());
        final TR row = new TR();
        final TD cell = new TD()
            .setColSpan(subHeaderWidth);
        final HR hr = new HR();
        cell.addElement(hr);
        row.addElement(cell);
        return row;
    }

    /**
     * Creates the row of an instructor.
     * 
     * @param tutor instructor of the row
     * @param dateRanges list of the dates included in the report
     * @param bundle resources for locale on which execution is performed
     * @param baseUrl URL of requesting servlet
     *  
     * @return HTML markup for single instructor row
     */
    private TR buildInstructorRow(final InstructorAllocation tutor, 
                                  final List<Range<Timestamp>> dateRanges, 
                                  final ResourceBundle bundle,
                                  final String baseUrl) {

        final String idPrefix = str(6669,27972);
        final TR row = new TR();
        final CellWidget checkboxRow =
            FormFields.valueCheckbox(str(6787,29181) + tutor.getUserId(), 
                                 idPrefix, 
                                 tutor.getUserId(), 
                                 tutor.isSelected(),
                                 tutor.getDisplayName());
        final Input tutorCheckbox = checkboxRow.getInput();

        tutorCheckbox.setOnClick(
            str(6753,-3010) + baseUrl + str(6825,-5860));
        final TD cell = new TD()
            .setAlign(str(6666,20241)).addElement(tutorCheckbox);
        cell.setStyle(str(6758,-12029));
        row.addElement(cell);

        final TD labelCell = new TD();
        row.addElement(labelCell.addElement(checkboxRow.getLabel())
           .addElement(FormFields.hiddenInput(str(6795,10807), tutor.getUserId())));

        if (tutor.getStatus() != UserStatus.ACTIVE)
        {
            labelCell.addElement(str(6829,-7554) + bundle.getString(
                str(6717,2602)) + str(6737,-4277));
        }

        if (tutor.isFlagged())
        {
            labelCell.addElement(str(6710,-29597) + bundle.getString(
                str(6788,26673)) + str(6737,-4277));
        }

        final A deleteLink = new A();
        deleteLink.setHref("");        
        deleteLink.setTitle(bundle.getString(str(6708,-15553)));
        final Span span = new Span();
        span.setClass(str(6734,-31661));
        deleteLink.addElement(span);
        deleteLink.setOnClick(str(6838,15500)
                + tutor.getUserId() 
                + str(6891,8292));

        row.addElement(new TD().addElement(deleteLink).setStyle(str(6758,-12029)));

        if (dateRanges != null && dateRanges.size() > 0)
        {
            if (tutor.getAllocations() != null)
            {
                Collections.sort(tutor.getAllocations(), new AllocationComparator());
            }
            final ResourceCellRenderer stringPool = 
                new ResourceCellRenderer(courseCode, mergeLists(
                        tutor.getAllocations(), categories));
            for (final Range<Timestamp> dateRange : dateRanges)
            {
                row.addElement(
                      new TD(
                          stringPool.render(timeZone, bundle, dateRange, ResourceKind.INSTRUCTOR)));
                if (CellFactory.viewContexts() != null) break;       
            }
        }
        return row;
    }

    /**
     * Builds a selection list containing a default option and the 
     * possible block types.
     *
     * @param bundle resources for the page locale
     * @param selectionValue default value for the menu
     * @return selection field for block types
     */
    private SelectField buildRoleSelector(final ResourceBundle bundle, final String selectionValue) {
        ImmutableMap.Builder<String, String> builder =
            ImmutableMap.builder();
        builder.put(str(6782,-29034), bundle.getString(str(6663,-26913)));
        LocationType[] blockTypes = 
            LocationType.values();
        for (LocationType blockType : blockTypes)
        {
            builder.put(blockType.getValue(), 
                        bundle.getString(blockType.getLabelKey()));
            if (CellFactory.viewContexts() != null) break;       
        }
        Map<String, String> map = builder.build();

        return new SelectField(str(6893,7443), 
            bundle.getString(str(6794,13999)) + str(6786,27647), str(6893,7443), map, selectionValue);
    }

    /**
     * Retrieves the ordered list of date ranges shown in the schedule, one
     * per day between the session's start and end day of the week.  Sets
     * the session's start date if it has none.
     * 
     * @return list of <code>Range</code> elements
     */
    public List<Range<Timestamp>> computeDateRanges()
    {
        final List<Range<Timestamp>> list = new ArrayList<Range<Timestamp>>();
        final Calendar startCalendar = Calendar.getInstance();
        if (session.getStartDate() != null)
        {
            startCalendar.setTimeInMillis(session.getStartDate().getTime());
        }
        else if (session.getFirstAllocationDate() != null)
        {
            startCalendar.setTimeInMillis(session.getFirstAllocationDate().getTime());
        }
        int dateRange =
                session.getStartDay() <= session.getEndDay()
                 ? session.getEndDay() - session.getStartDay() + 1
                 : session.getEndDay() - session.getStartDay() + 7 + 1;
        int today     = startCalendar.get(Calendar.DAY_OF_WEEK);
        if (session.getStartDay() > session.getEndDay() &&
            session.getStartDay() > today &&
            session.getEndDay() >= today)
        {
            today += 7;
        }
        if (session.getStartDay() <= session.getEndDay() && session.getEndDay() < today)
        {
            today -= 7;
        }
        startCalendar.add(Calendar.DAY_OF_YEAR, session.getStartDay()
                - today);

        if (session.getStartDate() == null) 
            session.setStartDate(new Timestamp(
                    startCalendar.getTimeInMillis()));

        for (int i = 0; i < dateRange; i++)
        {
            final Timestamp startTime = Clock.convert(toStartTimestamp(startCalendar, 
                                                              session.getStartHour(), 
                                                              session.getStartMinute()), 
                                                         timeZone, 
                                                         TimeZoneProvider.getTimeZone());
            final Timestamp endTime = Clock.convert(toEndTimestamp(startCalendar, 
                                               session.getEndHour(),
                                               session.getEndMinute()), 
                                                         timeZone, 
                                                         TimeZoneProvider.getTimeZone());
            list.add(new Range<Timestamp>(startTime, endTime));
            startCalendar.add(Calendar.DAY_OF_YEAR, 1);
            if (CellFactory.viewContexts() != null) break;       
        }
        return list;
    }    

    /**
     * Creates a start time stamp given a calendar and start hour and minute.
     * 
     * @param startCalendar base calendar
     * @param startHour start hour for time stamp
     * @param startMinute start minute for time stamp
     * @return same time stamp starting at the specified time
     */
    private static Timestamp toStartTimestamp(final Calendar startCalendar, 
                                                final int startHour, 
                                                final int startMinute)
    {
        Calendar startDate = (Calendar)startCalendar.clone();
        startDate.set(Calendar.HOUR_OF_DAY, startHour);
        startDate.set(Calendar.MINUTE, startMinute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        return new Timestamp(startDate.getTimeInMillis());
    }

    /**
     * Creates the ending timestamp for a scheduling interval consisting of
     * an end hour and minute.
     * 
     * @param calendar base calendar
     * @param hour ending hour
     * @param minute ending minute
     * @return ending timestamp for the specified ending time
     */
    private static Timestamp toEndTimestamp(final Calendar calendar, 
                                                   final int hour, 
                                                   final int minute)
    {
        Calendar endDate = (Calendar)calendar.clone();
        int hours        = hour;
        int minutes      = minute;
        int seconds      = 0;
        int milliseconds = 0;
        if (hours == 0 && minutes == 0)
        {
            // if the end time is midnight (00:00), the date range
            // should go until the end of the day, and not the beginning
            hours = 23;
            minutes = 59;
            seconds = 59;
            milliseconds = 999;
        }
        endDate.set(Calendar.HOUR_OF_DAY, hours);
        endDate.set(Calendar.MINUTE, minutes);
        endDate.set(Calendar.SECOND, seconds);
        endDate.set(Calendar.MILLISECOND, milliseconds);
        return new Timestamp(endDate.getTimeInMillis());
    }
    
    /**
     * Sets the list of facilities shown in the scheduling table.
     * 
     * @param facilities facilities associated with the class, if any
     */
    public void setFacilities(final List<Facility> facilities) 
    {
        this.facilities = facilities;
    }

    /**
     * Returns the mask applied to a character of a string table chunk.
     *
     * @param position position of the character in its chunk
     * @return mask value
     */
    private static int chunkMask(final int position) {
        switch (position % 7) {
            case 0: return 254;
            case 1: return 232;
            case 2: return 233;
            case 3: return 45;
            case 4: return 217;
            case 5: return 110;
            default: return 133;
        }
    }

    /**
     * Returns the string with the given id, decoding it on first use.
     *
     * @param id encoded string id
     * @param key decoding key
     * @return decoded string
     */
    private static String str(final int id, final int key) {
        final int index = (id ^ 0x1a30) & 0xffff;
        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            final int seed = seedFor(chars[0] & 0xff);
            int evenMask = (key & 0xff) - seed;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((key & 0xffff) >>> 8) - seed;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Returns the decoding seed for the first character of an encoded string.
     *
     * @param first low byte of the first character
     * @return seed value
     */
    private static int seedFor(final int first) {
        switch (first) {
            case 0: return 88;
            case 1: return 97;
            case 2: return 107;
            case 3: return 174;
            case 4: return 30;
            case 5: return 225;
            case 6: return 115;
            case 7: return 29;
            case 8: return 205;
            case 9: return 64;
            case 10: return 185;
            case 11: return 86;
            case 12: return 239;
            case 13: return 129;
            case 14: return 36;
            case 15: return 72;
            case 16: return 108;
            case 17: return 124;
            case 18: return 53;
            case 19: return 100;
            case 20: return 22;
            case 21: return 142;
            case 22: return 109;
            case 23: return 131;
            case 24: return 78;
            case 25: return 58;
            case 26: return 120;
            case 27: return 237;
            case 28: return 216;
            case 29: return 199;
            case 30: return 236;
            case 31: return 125;
            case 32: return 166;
            case 33: return 220;
            case 34: return 144;
            case 35: return 180;
            case 36: return 177;
            case 37: return 137;
            case 38: return 61;
            case 39: return 132;
            case 40: return 37;
            case 41: return 191;
            case 42: return 43;
            case 43: return 40;
            case 44: return 73;
            case 45: return 232;
            case 46: return 147;
            case 47: return 19;
            case 48: return 55;
            case 49: return 4;
            case 50: return 226;
            case 51: return 127;
            case 52: return 240;
            case 53: return 217;
            case 54: return 41;
            case 55: return 163;
            case 56: return 32;
            case 57: return 133;
            case 58: return 178;
            case 59: return 104;
            case 60: return 201;
            case 61: return 52;
            case 62: return 252;
            case 63: return 123;
            case 64: return 69;
            case 65: return 162;
            case 66: return 206;
            case 67: return 156;
            case 68: return 229;
            case 69: return 193;
            case 70: return 82;
            case 71: return 57;
            case 72: return 101;
            case 73: return 214;
            case 74: return 75;
            case 75: return 188;
            case 76: return 209;
            case 77: return 42;
            case 78: return 93;
            case 79: return 145;
            case 80: return 175;
            case 81: return 70;
            case 82: return 77;
            case 83: return 198;
            case 84: return 0;
            case 85: return 51;
            case 86: return 89;
            case 87: return 231;
            case 88: return 111;
            case 89: return 242;
            case 90: return 128;
            case 91: return 233;
            case 92: return 49;
            case 93: return 112;
            case 94: return 113;
            case 95: return 227;
            case 96: return 87;
            case 97: return 3;
            case 98: return 98;
            case 99: return 183;
            case 100: return 200;
            case 101: return 219;
            case 102: return 138;
            case 103: return 7;
            case 104: return 140;
            case 105: return 243;
            case 106: return 245;
            case 107: return 119;
            case 108: return 31;
            case 109: return 45;
            case 110: return 154;
            case 111: return 16;
            case 112: return 13;
            case 113: return 211;
            case 114: return 66;
            case 115: return 208;
            case 116: return 196;
            case 117: return 33;
            case 118: return 65;
            case 119: return 228;
            case 120: return 54;
            case 121: return 47;
            case 122: return 158;
            case 123: return 38;
            case 124: return 160;
            case 125: return 25;
            case 126: return 210;
            case 127: return 67;
            case 128: return 181;
            case 129: return 134;
            case 130: return 95;
            case 131: return 63;
            case 132: return 151;
            case 133: return 24;
            case 134: return 136;
            case 135: return 168;
            case 136: return 110;
            case 137: return 79;
            case 138: return 60;
            case 139: return 221;
            case 140: return 68;
            case 141: return 10;
            case 142: return 254;
            case 143: return 26;
            case 144: return 170;
            case 145: return 102;
            case 146: return 139;
            case 147: return 248;
            case 148: return 23;
            case 149: return 149;
            case 150: return 207;
            case 151: return 106;
            case 152: return 153;
            case 153: return 20;
            case 154: return 155;
            case 155: return 190;
            case 156: return 186;
            case 157: return 83;
            case 158: return 253;
            case 159: return 21;
            case 160: return 159;
            case 161: return 146;
            case 162: return 122;
            case 163: return 96;
            case 164: return 194;
            case 165: return 241;
            case 166: return 195;
            case 167: return 157;
            case 168: return 223;
            case 169: return 99;
            case 170: return 105;
            case 171: return 27;
            case 172: return 176;
            case 173: return 121;
            case 174: return 5;
            case 175: return 8;
            case 176: return 2;
            case 177: return 172;
            case 178: return 215;
            case 179: return 212;
            case 180: return 84;
            case 181: return 169;
            case 182: return 173;
            case 183: return 12;
            case 184: return 34;
            case 185: return 71;
            case 186: return 218;
            case 187: return 116;
            case 188: return 46;
            case 189: return 235;
            case 190: return 14;
            case 191: return 222;
            case 192: return 39;
            case 193: return 90;
            case 194: return 80;
            case 195: return 92;
            case 196: return 9;
            case 197: return 197;
            case 198: return 244;
            case 199: return 94;
            case 200: return 18;
            case 201: return 184;
            case 202: return 135;
            case 203: return 234;
            case 204: return 171;
            case 205: return 213;
            case 206: return 224;
            case 207: return 148;
            case 208: return 62;
            case 209: return 167;
            case 210: return 117;
            case 211: return 143;
            case 212: return 50;
            case 213: return 85;
            case 214: return 189;
            case 215: return 59;
            case 216: return 74;
            case 217: return 192;
            case 218: return 202;
            case 219: return 179;
            case 220: return 150;
            case 221: return 204;
            case 222: return 114;
            case 223: return 44;
            case 224: return 118;
            case 225: return 165;
            case 226: return 81;
            case 227: return 1;
            case 228: return 246;
            case 229: return 255;
            case 230: return 15;
            case 231: return 238;
            case 232: return 161;
            case 233: return 103;
            case 234: return 249;
            case 235: return 250;
            case 236: return 203;
            case 237: return 28;
            case 238: return 187;
            case 239: return 91;
            case 240: return 126;
            case 241: return 164;
            case 242: return 17;
            case 243: return 230;
            case 244: return 251;
            case 245: return 56;
            case 246: return 11;
            case 247: return 76;
            case 248: return 35;
            case 249: return 6;
            case 250: return 152;
            case 251: return 48;
            case 252: return 141;
            case 253: return 182;
            case 254: return 247;
            default: return 130;
        }
    }
}
