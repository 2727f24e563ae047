/*
 * Renders a scheduling page for one catalog session as an HTML form. It holds a date-range row, a
 * settings table for the active course, weekday and time-window selectors, a per-day grid of
 * facility, instructor and resource rows, and a row of action buttons. formatBody assembles the
 * form from private builders, and buildDetailTable calls computeDateSlots and then fills one
 * rendered cell per slot through ResourceCellRenderer. Instructors, facilities and extra
 * allocations come from the setters and must be set before rendering; a null list just produces no
 * rows for that group. The alternateRow stripe flag is shared by every row builder, so the order
 * in which rows are built fixes their colours. Text constants and markup come from decodeString,
 * which unpacks entries of a static table on first use.
 */
package com.lorlator.view.catalog.schedule;

import com.google.common.collect.ImmutableMap;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.scheduling.allocation.Allocation;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.Info;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Values;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.TimeZoneProvider;
import com.lorlator.util.Range;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.component.severity.ComponentType;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.view.catalog.period.ResourceCellRenderer;
import com.lorlator.view.util.TimeSelector;
import com.lorlator.lookup.LookupDialog;
import com.lorlator.tx.catalog.session.CatalogSession;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.ResourceStatus;
import com.lorlator.appl.facility.LocationType;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.objects.ObjectType;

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
import org.apache.ecs.html.Span;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class SectionEnrollment
  extends BasePage
{
  /**
   * The static constants below are assigned in the static initializer from decoded table entries,
   * not where they are declared.
   */
  private static final String CELL_ID;
  private static final String BUTTON_CLASS;
  private final PermittedObjectPool objectPool;
  private final CatalogSession session;
  /**
   * End and start of the requested range as passed to the constructor. Either may be null; the
   * create button's script then receives 0 in its place.
   */
  private final Calendar endDate;
  private final Calendar startDate;
  /**
   * Module read from the session settings at construction. Comparing it with Module.SCHEDULE picks
   * which script fragment the create button calls.
   */
  private final Module displayMode;
  /**
   * Session title captured at construction. A non-blank value selects the alternate page title,
   * and the value is escaped into the tutor lookup URL.
   */
  private final String filter;
  /**
   * Calendar factory handed unchanged to the date-time field builders and to EKPDate.
   */
  private final CalendarFactory bundleHelper;
  private final String courseId;
  /**
   * Session time zone. Slot wall-clock times are converted from it to server time, and header
   * dates are converted back into it.
   */
  private final TimeZone timeZone;
  /**
   * Stripe toggle shared by every row builder. Each toggleRowStripe call flips it, so adding or
   * removing one striped row changes the colour of every row built after it.
   */
  private boolean alternateRow = false;
  /**
   * Set by setInstructors. When it is null or empty, only the tutors heading row is drawn;
   * otherwise addInstructorRows sorts it in place.
   */
  private List<InstructorAllocation> instructors;
  /**
   * Set by setFacilities. When it is null or empty, only the facility header and the blanket
   * checkbox row appear.
   */
  private List<Facility> facilities;
  /**
   * Extra allocations appended to each facility, instructor and resource row's own allocations
   * before cell rendering. It starts empty, and setResourceLinks ignores null, so it is never
   * null.
   */
  private List<Allocation> resourceLinks;
  /**
   * Active course of the session. It supplies the facility values for the settings table and the
   * state attribute on the facility checkbox whose name matches its facility id.
   */
  private final Course sessionClass;
  /**
   * Used only as a sizing argument, next to the literal 3, when each resource count field is
   * built.
   */
  private static final int DEFAULT_SPAN = 3;
  public static final String DATE_FORMAT;
  private static final String FORM_NAME;
  private static final String SESSION_PARAM_KEY;
  private static final String DEFAULT_VALUE;
  private static final String HEADING_CLASS;
  /**
   * Encoded entries produced by the static initializer; decodeString indexes into this array.
   */
  private static final String[] stringTable;
  /**
   * Decoded strings, filled one index at a time on first request. It has the same length as
   * stringTable, so every valid index has a slot.
   */
  private static final String[] stringCache;
  
  static
  {
    // Unpacks the encoded string table; it is stored in two blocks with different keys.
    String[] table = new String[222];
    // count is the next free slot in the table; each decoded chunk fills exactly one entry.
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // The first chunk length is fixed. After each chunk, the character that follows it gives the
    // length of the next chunk.
    int chunkLength = 6;
    int position = -1;
    // Per-block key. It is combined with a mask that rotates through seven values and XORed into
    // each character; the second block starts with a different key and a different first-chunk
    // length.
    int key = 49;
    boolean lastBlock = false;
    while (true)
    {
      // position starts at -1 and is pre-incremented, so the first chunk begins at 0 and each
      // later chunk skips the length character that precedes it.
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask depends only on the character's index modulo 7, so the same position in every
        // chunk uses the same mask.
        switch (index % 7)
        {
        case 0: 
          mask = 242;
          break;
        case 1: 
          mask = 187;
          break;
        case 2: 
          mask = 216;
          break;
        case 3: 
          mask = 28;
          break;
        case 4: 
          mask = 128;
          break;
        case 5: 
          mask = 222;
          break;
        default: 
          mask = 246;
        }
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
      } while (index < chars.length);
      // Interned so that identical decoded entries share one String instance.
      table[(count++)] = new String(chars).intern();
      // When the current block is used up, the loop either stops (after the second block) or
      // reloads its state from the second block's settings.
      if ((position += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = 12;
      position = -1;
      key = 178;
      lastBlock = true;
    }
    stringTable = table;
    // The cache is sized to match the table, so each index decodeString can produce has its own
    // slot.
    stringCache = new String[222];
    // Named constants are resolved once here. Later code also calls decodeString directly with the
    // same arguments, for example for the form name, the heading class and the date format, and
    // gets the same cached instance.
    DATE_FORMAT = decodeString(-20374, -4942);
    HEADING_CLASS = decodeString(-20459, 23135);
    SESSION_PARAM_KEY = decodeString(-20322, 21907);
    FORM_NAME = decodeString(-20449, 6181);
    DEFAULT_VALUE = decodeString(-20478, 8893);
    BUTTON_CLASS = decodeString(-20328, -12128);
    CELL_ID = decodeString(-20335, -20552);
  }
  
  /**
   * Copies the catalog id, title, module, time zone and active course from the session into
   * fields. Every other session value, such as the start date or the hour range, is read from the
   * session at render time.
   */
  public SectionEnrollment(PermittedObjectPool objectPool, CalendarFactory f, Calendar sdate, Calendar edate, CatalogSession session)
  {
    this.objectPool = objectPool;
    this.session = session;
    courseId = session.getCatalogId();
    filter = session.getSessionTitle();
    bundleHelper = f;
    startDate = sdate;
    endDate = edate;
    displayMode = session.getSettings().getModule();
    timeZone = session.getSettings().getTimeZone();
    sessionClass = session.getActiveCourse();
    // Starts empty so that mergeLinks has a list even if setResourceLinks is never called.
    resourceLinks = new ArrayList();
  }
  
  /**
   * Stores the caller's list itself. addInstructorRows later sorts this same list in place, so the
   * caller sees the new order.
   */
  public void setInstructors(List<InstructorAllocation> items)
  {
    instructors = items;
  }
  
  /**
   * A null argument keeps the current list, which preserves the rule that resourceLinks is never
   * null.
   */
  public final void setResourceLinks(List<Allocation> items)
  {
    if (items != null) {
      resourceLinks = items;
    }
  }
  
  /**
   * Builds the settings table and wraps it in a form together with hidden fields, the detail grid
   * and the button table. The form's action is the page base URL. After the form, several
   * standalone divs with ids are appended to the page buffer, outside the form.
   */
  @Override
  protected void formatBody(ViewContext page)
  {
    StringBuilder buffer = page.getPageBuffer();
    ResourceBundle bundle = page.getBundle();
    
    Table mainTableB = new Table();
    mainTableB.setWidth(decodeString(-20414, 20267));
    
    // The date row spans both columns. It gets the configured date pattern from ContextSettings
    // and the calendar factory given at construction.
    mainTableB.addElement(buildDateRow(page, bundle, com.lorlator.config.context.ContextSettings.get().getDateFormat(), 
      bundleHelper, session));
    TR row = new TR();
    // The left cell holds the course settings table; the right cell holds the weekday and time
    // range selectors.
    row.addElement(new TD(buildSessionClassTable(page, bundle, sessionClass)));
    TD zone = new TD();
    zone.setAlign(decodeString(-20402, -28062));
    
    Table zoneTable = buildTimeSlotTable(bundle, page.getBaseUrl());
    zoneTable.setClass(decodeString(-20287, -16340));
    // The checkbox filter row is added only with advanced scheduling enabled. The same option
    // gates the course and tutor selects in buildSessionClassTable.
    if (page.getContextManager().getConfiguration().getOptions()
      .isAdvancedSchedulingEnabled()) zoneTable.addElement(buildCheckboxRow(bundle));
    zone.addElement(zoneTable);
    row.addElement(zone);
    mainTableB.addElement(row);
    
    // Puts the catalog id into the submitted data; it sits inside the main table, which is itself
    // inside the form.
    mainTableB.addElement(FormFields.hidden(decodeString(-20337, 19312), courseId));
    
    addHelpRow(bundle, mainTableB);
    
    row = new TR();
    
    TD tdNote = new TD();
    tdNote.setColSpan(2);
    tdNote.addElement(bundle.getString(decodeString(-20406, -17555)));
    row.addElement(tdNote);
    mainTableB.addElement(row);
    
    // The buttons are built here but appended after the detail grid, so they render at the bottom
    // of the form.
    Table sessionsTab = buildActionButtons(page, bundle);
    
    Form form = new Form();
    form.setName(decodeString(-20449, 6181));
    form.setMethod(decodeString(-20270, 3169));
    form.setClass(decodeString(-20460, 21937));
    form.setAction(page.getBaseUrl());
    
    // The form carries one fixed hidden value, two empty hidden fields, the session title, the
    // settings reference, the joined selected values and one more empty field.
    form.addElement(FormFields.hidden(decodeString(-20273, -28523), decodeString(-20397, 29104)));
    
    form.addElement(FormFields.hidden(decodeString(-20230, 6936), ""));
    form.addElement(FormFields.hidden(decodeString(-20262, -18597), ""));
    form.addElement(FormFields.hidden(decodeString(-20246, -4744), filter));
    form.addElement(FormFields.hidden(decodeString(-20409, -18829), session.getSettings().getReference()));
    
    // The selected values are flattened by joinWithSeparator; an empty selection gives an empty
    // value.
    form.addElement(FormFields.hidden(decodeString(-20341, 13032), joinWithSeparator(session.getSelectedValues())));
    form.addElement(FormFields.hidden(decodeString(-20274, 23895), ""));
    
    // Lets the session add its own hidden state to the same form before the visible content is
    // appended.
    session.addHiddenFields(form);
    
    form.addElement(mainTableB);
    
    form.addElement(new BR());
    
    // The detail grid from buildDetailTable, wrapped in a single registered cell by
    // buildDetailContainer.
    form.addElement(buildDetailContainer(page));
    form.addElement(new BR());
    form.addElement(new BR());
    
    form.addElement(sessionsTab);
    
    buffer.append(form);
    
    // Each of these divs gets an id and a style from decoded constants. The first div also
    // contains an empty inner div with its own class.
    String displayNone = decodeString(-20257, -8624);
    Div div = new Div();
    div.setID(decodeString(-20245, 4117));
    div.setStyle(displayNone);
    div.setClass(decodeString(-20367, -1023));
    Div messageDiv = new Div();
    messageDiv.setClass(decodeString(-20387, 18192));
    div.addElement(messageDiv);
    buffer.append(div);
    
    String hiddenStyle = decodeString(-20464, 12917);
    Div div2 = new Div();
    div2.setID(decodeString(-20352, 1463));
    div2.setStyle(hiddenStyle);
    buffer.append(div2);
    
    div2 = new Div();
    div2.setID(decodeString(-20403, -1976));
    div2.setStyle(hiddenStyle);
    buffer.append(div2);
    
    div2 = new Div();
    div2.setID(decodeString(-20369, 25576));
    div2.setStyle(hiddenStyle);
    buffer.append(div2);
  }
  
  /**
   * A single two-column cell with the tutor checkbox group stacked above the role checkbox group.
   */
  private TR buildCheckboxRow(ResourceBundle bundle)
  {
    TR row = new TR();
    
    TD cell = new TD();
    cell.setColSpan(2);
    cell.setClass(decodeString(-20384, -4481));
    cell.addElement(new Div(buildTutorCheckboxes(bundle)));
    cell.addElement(new Div(buildRoleCheckboxes(bundle)));
    
    row.addElement(cell);
    return row;
  }
  
  /**
   * Four checkboxes that share one field name. Each is pre-checked when its value is already in
   * the session's status option list, and each label is a bundle lookup.
   */
  private String buildRoleCheckboxes(ResourceBundle bundle)
  {
    StringBuilder buffer = new StringBuilder();
    List<String> attendees = session.getStatusOptions();
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20271, -5527), attendees
      .contains(decodeString(-20271, -5527)), decodeString(-20401, -18091)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20467, -32763), attendees
      .contains(decodeString(-20467, -32763)), decodeString(-20294, 10316)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20252, 20408), attendees
      .contains(decodeString(-20252, 20408)), decodeString(-20351, 22456)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20319, 14368), attendees
      .contains(decodeString(-20319, 14368)), decodeString(-20310, 12056)));
    
    return buffer.toString();
  }
  
  /**
   * Five checkboxes built the same way as the role group. They use the same field name and the
   * same session list to decide which boxes are checked.
   */
  private String buildTutorCheckboxes(ResourceBundle bundle)
  {
    StringBuilder buffer = new StringBuilder();
    List<String> tutors = session.getStatusOptions();
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20240, 8397), tutors
      .contains(decodeString(-20240, 8397)), decodeString(-20307, 30891)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20476, 26250), tutors
      .contains(decodeString(-20476, 26250)), decodeString(-20286, 25684)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20321, 10790), tutors
      .contains(decodeString(-20321, 10790)), decodeString(-20462, 29112)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20381, 30700), tutors
      .contains(decodeString(-20381, 30700)), decodeString(-20377, 2721)));
    
    buffer.append(checkboxHtml(bundle, decodeString(-20474, -24109), decodeString(-20470, 12930), tutors
      .contains(decodeString(-20470, 12930)), decodeString(-20366, -29311)));
    
    return buffer.toString();
  }
  
  /**
   * Returns the input, a space, the label and a line break as one HTML string. The label text is
   * the bundle entry for msgkey, so a missing key throws MissingResourceException from getString.
   */
  private String checkboxHtml(ResourceBundle bundle, String name, String key, boolean selected, String msgkey)
  {
    CellWidget pair = HtmlHelper.createCheckbox(name, key, selected, bundle
      .getString(msgkey));
    return pair.getInput().toString() + " " + pair.getLabel() + new BR();
  }
  
  /**
   * Concatenates the items in list order. With an empty list nothing is deleted and the result is
   * an empty string.
   */
  private String joinWithSeparator(List<String> items) {
    StringBuilder retval = new StringBuilder();
    for (String item : items) {
      retval.append(item).append("");
    }
    if (retval.length() != 0) retval.deleteCharAt(retval.lastIndexOf(""));
    return retval.toString();
  }
  
  /**
   * Builds four buttons in one full-width row, in the order created below, each with its own cell
   * width and alignment. Only the delete button is built with button rather than submitButton.
   */
  private Table buildActionButtons(ViewContext page, ResourceBundle bundle)
  {
    Input createButton = FormFields.submitButton(decodeString(-20477, 30431),
      decodeString(-20477, 30431), bundle.getString(decodeString(-20260, -2876)));
    createButton.setClass(decodeString(-20342, -9314));
    // The click script puts together a leading fragment, the mode fragment, the start and end in
    // epoch milliseconds, and the base URL. For example, a start of 1000 ms and a null end put
    // 1000 and 0 into the script.
    createButton.setOnClick(decodeString(-20305, 29769) + (Module.SCHEDULE
      .equals(displayMode) ? decodeString(-20479, 6125) : decodeString(-20241, -19789)) + decodeString(-20263, -12080) + (
      startDate == null ? 0L : startDate.getTimeInMillis()) + decodeString(-20263, -12080) + (
      endDate == null ? 0L : endDate.getTimeInMillis()) + decodeString(-20383, 7532) + page
      .getBaseUrl() + decodeString(-20250, 12899));
    
    Input deleteButton = FormFields.button(decodeString(-20239, -9912), bundle
      .getString(decodeString(-20396, 5728)));
    // As a plain button, the delete control acts only through this click script.
    deleteButton.setOnClick(decodeString(-20450, -22583));
    
    Input viewButton = FormFields.submitButton(decodeString(-20344, 11158), decodeString(-20344, 11158), bundle
      .getString(decodeString(-20389, 5409)));
    // The view and calendar buttons end their scripts with the same fragment after the base URL
    // and differ only in the leading fragment.
    viewButton.setOnClick(decodeString(-20302, 8379) + page.getBaseUrl() + decodeString(-20340, 2142));
    
    Input calendarButton = FormFields.submitButton(decodeString(-20468, -15952), decodeString(-20468, -15952), bundle
      .getString(decodeString(-20253, 21527)));
    calendarButton.setOnClick(decodeString(-20370, -20487) + page.getBaseUrl() + decodeString(-20340, 2142));
    
    Table bTable = new Table();
    bTable.setWidth(decodeString(-20414, 20267));
    TR tabRow = new TR();
    tabRow.addElement(new TD().addElement(createButton)
      .setWidth(decodeString(-20400, -20936)));
    tabRow.addElement(new TD().addElement(deleteButton).setAlign(decodeString(-20256, -21101))
      .setWidth(decodeString(-20390, 27537)));
    tabRow.addElement(new TD().addElement(calendarButton).setAlign(decodeString(-20402, -28062))
      .setWidth(decodeString(-20400, -20936)));
    tabRow.addElement(new TD().addElement(viewButton).setAlign(decodeString(-20402, -28062))
      .setWidth(decodeString(-20399, -28857)));
    
    bTable.addElement(tabRow);
    return bTable;
  }
  
  /**
   * Appends a row holding a div with an id, a class and a localized title. The div contains a
   * paragraph of help text, a styled button, a spacer and a second button. The second button
   * reuses the delete button's label key, and both buttons act only through click scripts.
   */
  private void addHelpRow(ResourceBundle bundle, Table table)
  {
    TD td = new TD();
    Div div = new Div();
    div.setID(decodeString(-20309, -30095));
    div.setClass(decodeString(-20336, 15505));
    div.setTitle(bundle.getString(decodeString(-20300, -31172)));
    div.addElement(new org.apache.ecs.html.P()
      .addElement(bundle.getString(decodeString(-20329, 26044))));
    
    Input helpBT = FormFields.button(decodeString(-20275, 1273), bundle
      .getString(decodeString(-20396, 5728)));
    helpBT.setOnClick(decodeString(-20314, -20297));
    
    Input enrollButtonB = FormFields.button(decodeString(-20280, 1063), bundle
      .getString(decodeString(-20303, 22325)));
    enrollButtonB.setStyle(decodeString(-20317, -14314));
    enrollButtonB.setOnClick(decodeString(-20413, 15847));
    div.addElement(enrollButtonB);
    div.addElement(decodeString(-20272, 1983));
    div.addElement(helpBT);
    
    td.addElement(div);
    
    table.addElement(new TR().addElement(td));
  }
  
  /**
   * Two rows: the weekday range from the session's start and end day, then the time range from its
   * start and end hour and minute. Both rows use the same end label key and a change script built
   * around backurl.
   */
  private Table buildTimeSlotTable(ResourceBundle bundle, String backurl)
  {
    Table table = new Table();
    
    table.addElement(buildDayRangeRow(bundle, decodeString(-20297, -31765), decodeString(-20412, -29297), session
      .getStartDay(), session
      .getEndDay(), backurl));
    
    table.addElement(buildRangeRow(bundle, decodeString(-20279, -11692), decodeString(-20412, -29297), session
      .getStartHour(), session
      .getStartMinute(), session
      .getEndHour(), session
      .getEndMinute(), backurl));
    
    return table;
  }
  
  /**
   * Lays out, in order, a heading, the location checkbox with a free-text field, a second text
   * field, the time-zone select, the capacity fields and, with advanced scheduling, the course and
   * tutor selects. The session's free-text flag ticks the location checkbox and enables the text
   * fields. When the flag is off, the selects are enabled instead.
   */
  private Table buildSessionClassTable(ViewContext page, ResourceBundle bundle, Course classEntry)
  {
    Table table = new Table();
    TR row1 = new TR();
    TR row2 = new TR();
    CellPair approved = FormFields.labelledCheckbox(decodeString(-20326, -19458),
      decodeString(-20277, 3187), decodeString(-20326, -19458), session
      .isFreeTextLocation(), bundle.getString(decodeString(-20452, -22972)));
    row2.addElement(new TD(approved.getInput())
      .setStyle(decodeString(-20408, 21235)));
    
    // The text field is prefilled with the course's facility text only when its facility id is
    // Facility.OTHER.id.
    addLabeledInputRow(row2, approved.getLabel(), classEntry.getFacilityId(), classEntry.getFacilityText(), session.isFreeTextLocation());
    
    TD td = new TD();
    td.setColSpan(3);
    H4 h3 = new H4(bundle.getString(decodeString(-20227, -25784)));
    h3.setClass(decodeString(-20459, 23135));
    td.addElement(h3);
    row1.addElement(td);
    
    TR row4 = new TR();
    addDateInputRow(row4, bundle, classEntry.getFacilityId(), classEntry
      .getFacilityCode(), session.isFreeTextLocation());
    
    TR row5 = new TR();
    // Enabled in the opposite case to the text fields, so exactly one of the two groups is
    // editable at a time.
    addStatusSelect(row5, bundle, !session.isFreeTextLocation());
    
    TR row6 = buildCapacityRow(bundle);
    
    table.addElement(row1);
    table.addElement(row2);
    table.addElement(row4);
    table.addElement(row5);
    table.addElement(row6);
    
    if (page.getContextManager().getConfiguration().getOptions()
      .isAdvancedSchedulingEnabled()) {
      table.addElement(buildCourseRow(bundle, session.getLocationType()));
      
      table.addElement(buildTutorRow(bundle, !session.isFreeTextLocation()));
    }
    return table;
  }
  
  /**
   * After an empty leading cell, shows the first number field's label in its own cell. The next
   * cell holds that field's input, two spacers and the second field rendered whole through
   * getElement. Both fields start empty.
   */
  private TR buildCapacityRow(ResourceBundle bundle)
  {
    TR row = new TR();
    row.addElement(new TD());
    CellPair capCell = FormFields.numberField(false, "", 4, 4, 
      decodeString(-20331, 30911), decodeString(-20331, 30911), bundle
      .getString(decodeString(-20225, -11865)) + decodeString(-20362, 31020));
    
    CellPair minCell = FormFields.numberField(false, "", 4, 4, 
      decodeString(-20359, -31340), decodeString(-20359, -31340), bundle
      .getString(decodeString(-20412, -29297)) + decodeString(-20272, 1983));
    
    row.addElement(new TD(capCell.getLabel()));
    TD td = new TD();
    td.addElement(capCell.getInput());
    td.addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983));
    td.addElement(minCell.getElement());
    row.addElement(td);
    return row;
  }
  
  /**
   * A select listing every ResourceStatus. It is disabled when isApproved is false, which
   * buildSessionClassTable passes in free-text mode.
   */
  private TR buildTutorRow(ResourceBundle bundle, boolean isApproved)
  {
    TR row = new TR();
    row.addElement(new TD());
    
    List<Option> options = buildStatusOptions(bundle);
    SelectField statusList = new SelectField(decodeString(-20290, -220), "", 
      decodeString(-20242, 6368), options, bundle);
    statusList.setDisabled(!isApproved);
    
    row.addElement(new TD(bundle.getString(decodeString(-20282, 5856))));
    row.addElement(new TD(statusList.getSelect()));
    
    return row;
  }
  
  /**
   * An empty lead cell, the label of the LocationType select with the session's location type
   * preselected, and a cell holding the select followed by an empty hidden field.
   */
  private TR buildCourseRow(ResourceBundle bundle, String enrollStatus)
  {
    TR row = new TR();
    
    row.addElement(new TD());
    
    SelectField tutorList = buildRoleSelect(bundle, enrollStatus);
    
    row.addElement(new TD(tutorList.getLabel()));
    row.addElement(new TD(tutorList.getSelect() + 
      FormFields.hidden(decodeString(-20258, 25500), "").toString()));
    
    return row;
  }
  
  /**
   * A checkbox, checked when isApproved is true, next to a time-zone select. The options are the
   * session's time zones followed by one default option appended last. That option is selected
   * when the session's zone id equals its value, and the select is disabled when isApproved is
   * false.
   */
  private void addStatusSelect(TR row, ResourceBundle bundle, boolean isApproved)
  {
    CellPair prependCell = FormFields.labelledCheckbox(decodeString(-20355, -30786),
      decodeString(-20277, 3187), decodeString(-20355, -30786), isApproved, 
      bundle.getString(decodeString(-20458, -21988)));
    row.addElement(new TD(prependCell.getInput()));
    List<Option> options = buildSelectOptions();
    Option def = new Option();
    def.setTagText(bundle.getString(decodeString(-20238, 17224)));
    def.setValue(decodeString(-20463, 7239));
    def.setSelected(decodeString(-20463, 7239).equals(session.getTimeZoneId()));
    options.add(def);
    SelectField statusList = new SelectField(decodeString(-20380, -1650), "", 
      decodeString(-20332, 6926), options, bundle);
    statusList.setDisabled(!isApproved);
    
    row.addElement(new TD(prependCell.getLabel()));
    row.addElement(new TD(statusList.getSelect()));
  }
  
  /**
   * One option per time-zone map entry, in the map's iteration order; the key is the value and the
   * map value is the visible text.
   */
  private List<Option> buildSelectOptions() {
    List<Option> retval = new ArrayList();
    for (Map.Entry<String, String> each : session.getTimeZones().entrySet()) {
      retval.add(toOption(each));
    }
    return retval;
  }
  
  private Option toOption(Map.Entry<String, String> entry) {
    Option option = new Option();
    option.setValue(entry.getKey()).setTagText(entry.getValue());
    option.setSelected(isSelectedEntry(entry, session.getTimeZoneId()));
    return option;
  }
  
  /**
   * Returns true when the key equals the selected id. It also returns true when Validate.isBlank
   * reports the selection as blank and the key equals a decoded default, so with no zone chosen,
   * that default entry is preselected.
   */
  private boolean isSelectedEntry(Map.Entry<String, String> entry, String selected) {
    boolean retval = false;
    if (entry.getKey().equals(selected)) retval = true;
    if ((Validate.isBlank(selected)) && (decodeString(-20393, -21931).equals(entry.getKey()))) { retval = true;
    }
    return retval;
  }
  
  /**
   * UNKNOWN uses the same label key as the time-zone default option; every other status uses its
   * own label key. The option whose status is identical to the session's resource status is
   * selected.
   */
  private List<Option> buildStatusOptions(ResourceBundle bundle)
  {
    List<Option> retval = new ArrayList();
    for (ResourceStatus status : ResourceStatus.values()) {
      Option option = new Option();
      if (status == ResourceStatus.UNKNOWN) {
        option.setTagText(bundle.getString(decodeString(-20238, 17224)));
      } else
        option.setTagText(bundle.getString(status.getLabelKey()));
      option.setValue(status.getValue());
      option.setSelected(session.getResourceStatus() == status);
      retval.add(option);
    }
    return retval;
  }
  
  /**
   * Writes the jQuery script tags, including the modules enabled in addScripts, then two page
   * scripts through HtmlBuffer, then one stylesheet link under the static path from Info.
   */
  @Override
  protected void formatHTMLHeader(ViewContext page) {
    StringBuilder buffer = page.getPageBuffer();
    Info info = page.getContextManager().getInfo();
    
    JQuery jquery = JQuery.newInstanceWithCore();
    addScripts(jquery, page);
    buffer.append(jquery.getScriptsElement(page));
    
    HtmlBuffer.appendScript(buffer, decodeString(-20229, 16854), 
      page.getBundle(), page.getContextManager().getInfo());
    
    HtmlBuffer.appendScript(buffer, decodeString(-20232, -10368), page
      .getBundle(), page.getContextManager().getInfo());
    
    String hrefValue = info.getStaticPath() + decodeString(-20357, 25768);
    Element css = new Link().setRel(decodeString(-20298, 17173)).setType(decodeString(-20358, 19529)).setHref(hrefValue);
    buffer.append(css);
  }
  
  /**
   * Enables the modules named by the chained calls on the jQuery builder, which formatHTMLHeader
   * then writes as script elements.
   */
  @Override
  protected void addScripts(JQuery jquery, ViewContext page)
  {
    jquery.dialog()
      .justAnotherTooltip()
      .spinner()
      .datePicker();
  }
  
  /**
   * Writes exactly the text getTitle returns into the heading area of the page buffer.
   */
  @Override
  protected void formatHeading(ViewContext page) {
    StringBuilder list = page.getPageBuffer();
    
    String dialogTitle = getTitle(page);
    list.append(dialogTitle);
  }
  
  /**
   * Chooses between two bundle keys: one when the session title is non-blank, the other when it is
   * null, empty or whitespace, as StringUtils.isBlank treats all three as blank.
   */
  @Override
  protected String getTitle(ViewContext page)
  {
    boolean byDate = !StringUtils.isBlank(filter);
    ResourceBundle bundle = page.getBundle();
    
    return byDate ? bundle
      .getString(decodeString(-20231, -19059)) : bundle
      .getString(decodeString(-20236, -739));
  }
  
  /**
   * Adds a label cell and a text input cell. The input is prefilled with value only when
   * modeToCheck equals Facility.OTHER.id, and is disabled when isEditable is false.
   */
  private void addLabeledInputRow(TR row, Label label, String modeToCheck, String value, boolean isEditable)
  {
    Input input1 = FormFields.textField(decodeString(-20345, 7172), Facility.OTHER.id
      .equals(modeToCheck) ? value : "", 255, 40, "").getInput();
    input1.setDisabled(!isEditable);
    
    row.addElement(new TD(label));
    row.addElement(new TD(input1));
  }
  
  /**
   * Same prefill rule as addLabeledInputRow, but with a localized label from the bundle and an
   * empty leading cell so the inputs line up under the location row.
   */
  private void addDateInputRow(TR row, ResourceBundle bundle, String modeToCheck, String value, boolean isEditable)
  {
    CellPair dateCell = FormFields.textField(decodeString(-20343, -19302), Facility.OTHER.id
      .equals(modeToCheck) ? value : "", 255, 40, bundle
      .getString(decodeString(-20382, 15540)));
    
    Input input1 = dateCell.getInput();
    input1.setDisabled(!isEditable);
    
    row.addElement(new TD());
    row.addElement(new TD(dateCell.getLabel()));
    row.addElement(new TD(input1));
  }
  
  /**
   * One two-column cell with a heading, start date-time fields, end date-time fields, a submit
   * button and previous and next buttons. The date fields use the session's start and end values
   * and the page time zone.
   */
  private TR buildDateRow(ViewContext page, ResourceBundle bundle, String datePattern, CalendarFactory f, CatalogSession session) {
    TD cell = new TD();
    H4 h3 = new H4(bundle.getString(decodeString(-20293, 30374)));
    h3.setClass(decodeString(-20459, 23135));
    cell.addElement(h3);
    
    cell.addElement(bundle.getString(decodeString(-20339, 25843)) + decodeString(-20362, 31020));
    cell.addElement(FormFields.dateTimeFields(bundle, datePattern, session
      .getStartDate(), decodeString(-20449, 6181), decodeString(-20248, -26387), f, session
      .getStartHour(), session.getStartMinute(), null, true, decodeString(-20475, 15446), page
      .timeZone()));
    
    cell.addElement(decodeString(-20272, 1983));
    cell.addElement(bundle.getString(decodeString(-20412, -29297)));
    cell.addElement(decodeString(-20272, 1983));
    // Runs only when no start date is set but a first allocation date exists; EKPDate then
    // supplies hidden elements carrying that date. formatBody builds this row before the detail
    // table, so on a first render this branch runs even though computeDateSlots later fills in the
    // start date.
    if ((session.getStartDate() == null) && (session.getFirstAllocationDate() != null)) {
      for (Element each : EKPDate.appendHiddenParameter(
        decodeString(-20416, -25779), f, session.getFirstAllocationDate())) {
        cell.addElement(each);
      }
    }
    
    cell.addElement(FormFields.dateTimeFields(bundle, datePattern, session
      .getEndDate(), decodeString(-20449, 6181), decodeString(-20392, 25661), f, session
      .getEndHour(), session.getEndMinute(), null, true, null, 
      page.timeZone()));
    
    // The submit button's click script wraps the base URL between two decoded fragments, the same
    // trailing fragment the view and calendar buttons use.
    Input input1 = FormFields.submitButton(decodeString(-20395, 24355), decodeString(-20395, 24355), bundle
      .getString(decodeString(-20365, 16815)));
    input1.setOnClick(decodeString(-20364, -2393) + page.getBaseUrl() + decodeString(-20340, 2142));
    cell.addElement(decodeString(-20272, 1983));
    cell.addElement(input1);
    cell.addElement(decodeString(-20347, -9193));
    
    // The previous and next buttons get no click handler in this class.
    Input prevButton = FormFields.button(decodeString(-20308, 24095), bundle
      .getString(decodeString(-20254, 25822)));
    
    Input nextButton = FormFields.button(decodeString(-20265, -9930), bundle
      .getString(decodeString(-20233, -28552)));
    
    cell.addElement(prevButton);
    cell.addElement(decodeString(-20272, 1983));
    cell.addElement(nextButton);
    
    return new TR(cell.setColSpan(2));
  }
  
  /**
   * Two day selectors separated by three spacers, the end label and three more spacers. Both
   * selectors pass 1 and 7, the range of Calendar.DAY_OF_WEEK values that computeDateSlots
   * compares against, and share one change script that embeds backurl.
   */
  private TR buildDayRangeRow(ResourceBundle bundle, String beginLabel, String endLabel, int beginValueDate, int endValueDate, String backurl)
  {
    TR row = new TR();
    
    row.addElement(new TD()
      .addElement(bundle.getString(beginLabel) + "")
      .setAlign(decodeString(-20402, -28062)));
    
    ElementContainer container = new ElementContainer();
    
    String script = decodeString(-20388, 9013) + backurl + decodeString(-20372, 5066);
    
    container.addElement(FormFields.daySelector(bundle, decodeString(-20269, 30329), beginValueDate, 1, 7, script, false));
    
    container.addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983))
      .addElement(bundle.getString(endLabel)).addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983))
      .addElement(decodeString(-20272, 1983));
    
    container.addElement(FormFields.daySelector(bundle, decodeString(-20316, 25358), endValueDate, 1, 7, script, false));
    
    row.addElement(new TD()
      .addElement(container)
      .setAlign(decodeString(-20289, 32704)));
    
    return row;
  }
  
  /**
   * Begin and end TimeSelector widgets, each given its two values, a step of 30 and the same
   * script. The script runs on change and on blur, so it also fires when focus leaves a selector
   * whose value was not changed.
   */
  private TR buildRangeRow(ResourceBundle bundle, String beginLabel, String endLabel, int bstart, int bend, int estart, int eend, String backurl)
  {
    TR row = new TR();
    
    row.addElement(new TD()
      .addElement(bundle.getString(beginLabel) + "")
      .setAlign(decodeString(-20402, -28062)));
    
    ElementContainer container = new ElementContainer();
    
    String script = decodeString(-20283, -5071) + backurl + decodeString(-20340, 2142);
    TimeSelector beginRange = new TimeSelector(bundle, decodeString(-20454, 31728), bstart, bend);
    beginRange.setOnChange(script);
    beginRange.setOnBlur(script);
    beginRange.setStep(30);
    container.addElement(beginRange.render());
    
    container.addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983))
      .addElement(bundle.getString(endLabel)).addElement(decodeString(-20272, 1983)).addElement(decodeString(-20272, 1983))
      .addElement(decodeString(-20272, 1983));
    
    TimeSelector endRange = new TimeSelector(bundle, decodeString(-20405, -22703), estart, eend);
    endRange.setOnChange(script);
    endRange.setOnBlur(script);
    endRange.setStep(30);
    container.addElement(endRange.render());
    
    row.addElement(new TD().addElement(container));
    return row;
  }
  
  /**
   * Wraps the detail table in a single full-width table whose only cell has an id. The table and
   * the cell are added through addElementToRegistry rather than addElement.
   */
  private Table buildDetailContainer(ViewContext page) {
    Table mossTable = new Table();
    mossTable.setWidth(decodeString(-20414, 20267));
    Table sessionTab = buildDetailTable(page);
    TD td = new TD();
    td.setID(decodeString(-20296, 4325));
    td.addElementToRegistry(sessionTab);
    TR enrollTab = new TR();
    enrollTab.addElementToRegistry(td);
    mossTable.addElement(enrollTab);
    return mossTable;
  }
  
  /**
   * Appends, in order: the date header, facility rows (skipped in free-text mode), instructor
   * rows, resource rows, a hidden field and a separator row. Instructor names are ordered by the
   * context manager's name comparator for the page locale.
   */
  public Table buildDetailTable(ViewContext page)
  {
    MessageBundle bundle = page.getBundle();
    Comparator<UserName> comparer = page.getContextManager()
      .getNameFormatter().getNameOrder(page.getLocale());
    
    Table table = new Table();
    table.setID(decodeString(-20247, 11201));
    table.setWidth(decodeString(-20414, 20267));
    
    // Computed first because computeDateSlots may write the start date back to the session, and
    // every later builder here needs the slot list.
    List<Range<Timestamp>> timeSlots = computeDateSlots();
    
    // Header dates are converted back into the session time zone captured at construction, the
    // same zone the slots were built from.
    table.addElement(buildDateHeaderRow(bundle, timeSlots, timeZone));
    
    if (!session.isFreeTextLocation()) {
      addFacilityGroupRows(table, bundle, timeSlots, page.getBaseUrl(), page
        .getContextManager().getConfiguration().getOptions().isAdvancedSchedulingEnabled());
    }
    
    addInstructorRows(table, timeSlots, bundle, comparer, page.getBaseUrl());
    addSessionRows(page, table, bundle, timeSlots, page.getBaseUrl());
    table.addElement(FormFields.hidden(decodeString(-20375, 2280), session
      .hasConflicts() ? "" : ""));
    
    table.addElement(buildSeparatorRow(timeSlots));
    return table;
  }
  
  /**
   * A header row with the lookup dialog, then one striped row per session resource: a count field,
   * a label with an optional bookmark icon, a remove link and one rendered cell per time slot.
   * Nothing after the header is added when the resource list is empty.
   */
  private void addSessionRows(ViewContext page, Table table, ResourceBundle bundle, List<Range<Timestamp>> timeSlots, String baseUrl) {
    table.addElement(buildHeaderRow(page, bundle, timeSlots, baseUrl));
    
    // Names of bookmarked resources. A resource whose name is in this list gets an icon whose
    // command embeds that name.
    List<String> synchronizedRows = session.getBookmarkedResources();
    if (!session.getResources().isEmpty()) {
      for (Resource2 item : session.getResources()) {
        TR row = new TR();
        toggleRowStripe(row);
        addCountCell(item, row);
        
        TD labelCell = new TD();
        
        labelCell.addElement(buildEnrollmentLabel(item, page.getAccessControl()));
        
        labelCell.addElement(FormFields.hiddenValue(decodeString(-20292, 4065), decodeString(-20292, 4065), item.getName()));
        
        if (synchronizedRows.contains(item.getName())) {
          Span syncIcon = new Span();
          syncIcon.setClass(decodeString(-20312, 16037));
          String cmd = decodeString(-20318, 16538) + item.getName() + decodeString(-20228, -8810);
          
          MessageBox link = 
            new MessageBox(cmd, ComponentType.BOOKMARK).withTitle(page
            .getResourceString(decodeString(-20349, -21895)));
          syncIcon.addElement(link.generate());
          labelCell.addElement(syncIcon);
        }
        row.addElement(labelCell);
        
        A removeLink = new A();
        removeLink.setTitle(bundle.getString(decodeString(-20378, 24920)));
        
        Span plusSpan = new Span();
        plusSpan.setClass(decodeString(-20330, -21686));
        removeLink.addElement(plusSpan);
        removeLink.setClass(decodeString(-20226, 14211));
        removeLink.setHref(decodeString(-20469, 11693));
        TD zone = new TD(removeLink);
        zone.setClass(decodeString(-20276, -26975));
        row.addElement(zone);
        
        addResourceCells(row, item, bundle, timeSlots);
        
        table.addElement(row);
      }
    }
  }
  
  /**
   * The text is code, separator, name, separator, position. It becomes a link carrying the name
   * and the FACILITY_MAINTENANCE permission flag as attributes only when the object pool permits
   * TRAINING_CENTER access for that code; otherwise it is plain text.
   */
  Element buildEnrollmentLabel(Resource2 ra, AccessRights permissions) {
    ElementContainer retval = new ElementContainer();
    
    StringBuilder content = new StringBuilder();
    content.append(ra.getCode()).append(decodeString(-20362, 31020))
      .append(ra.getName()).append(decodeString(-20350, 14466))
      .append(ra.getPosition())
      .append("");
    if (objectPool.isPermitted(ObjectType.TRAINING_CENTER, ra
      .getCode())) {
      A link = new A().addElement(content.toString());
      link.addAttribute(decodeString(-20237, -28583), ra.getName());
      link.addAttribute(decodeString(-20473, -18810), Boolean.valueOf(permissions.hasPermission(
        Permission.FACILITY_MAINTENANCE)));
      link.setClass(decodeString(-20386, 23918));
      
      retval.addElement(link);
    }
    else {
      retval.addElement(content.toString());
    }
    
    return retval;
  }
  
  /**
   * Shows the session's stored count for the resource name, or an empty value when the map has
   * none. The field id is the resource name followed by a decoded suffix, so two resources with
   * the same name share an id.
   */
  private void addCountCell(Resource2 assignment, TR row)
  {
    String count = "";
    Map<String, Integer> _count = session.getResourceCounts();
    if (_count.get(assignment.getName()) != null) {
      count = _count.get(assignment.getName()).toString();
    }
    String cid = assignment.getName() + decodeString(-20323, -17599);
    row.addElement(new TD(FormFields.countField(false, count, 3, DEFAULT_SPAN, cid, "").getInput()));
  }
  
  /**
   * Merges the resource's own attributes with resourceLinks and renders one RESOURCE cell per time
   * slot, in slot order.
   */
  private void addResourceCells(TR row, Resource2 assignment, ResourceBundle bundle, List<Range<Timestamp>> timeSlots)
  {
    ResourceCellRenderer builder = new ResourceCellRenderer(courseId, 
      mergeLinks(assignment.getAttributes(), resourceLinks));
    for (Range<Timestamp> timeSlot : timeSlots) {
      row.addElement(new TD(builder.render(
        timeZone, bundle, timeSlot, ResourceKind.RESOURCE)));
    }
  }
  
  /**
   * Stores a new LookupDialog in the user session under the same decoded key it uses as its id, so
   * each render replaces the stored dialog. It then adds a spacer, a bold label with a hint, two
   * empty hidden values, a cell with a schedule link and an add link, and one empty cell per slot.
   */
  private TR buildHeaderRow(ViewContext page, ResourceBundle bundle, List<Range<Timestamp>> timeSlots, String contextPath) {
    TR row = new TR();
    TD labelB = new TD();
    toggleRowStripe(row);
    row.setID(decodeString(-20304, -19519));
    
    row.addElement(new TD(decodeString(-20272, 1983)));
    
    LookupDialog current = new LookupDialog(decodeString(-20261, -5674), 
      decodeString(-20449, 6181), decodeString(-20478, 8893), decodeString(-20478, 8893), bundle
      .getString(decodeString(-20322, 21907)), false, true);
    
    page.getUserSession().setAttribute(decodeString(-20261, -5674), current);
    
    labelB.addElement(new Strong(bundle.getString(decodeString(-20411, -23857))));
    
    labelB.addElement(FormFields.hint(bundle.getString(decodeString(-20324, -1434))));
    
    labelB.setID(decodeString(-20348, -12507));
    row.addElement(labelB);
    
    row.addElement(FormFields.hiddenValue(decodeString(-20371, -10552), decodeString(-20371, -10552), ""));
    row.addElement(FormFields.hiddenValue(decodeString(-20249, -32170), decodeString(-20249, -32170), ""));
    
    A addFacilityLink = new A(decodeString(-20469, 11693));
    addFacilityLink.setTitle(bundle.getString(decodeString(-20268, -27730)));
    
    Span plusSpan = new Span();
    plusSpan.setClass(decodeString(-20255, 3231));
    addFacilityLink.addElement(plusSpan);
    addFacilityLink.setOnClick(decodeString(-20415, 15429));
    
    TD infoTD = new TD();
    infoTD.setStyle(decodeString(-20278, 4105));
    // The URL is the context path, two decoded fragments and the value of
    // SESSION_CLASS_SCHEDULE_RESOURCES, handed to buildLink.
    String scheduleUrl = "" + contextPath + decodeString(-20353, -9938) + decodeString(-20295, -25300) + SearchType.SESSION_CLASS_SCHEDULE_RESOURCES.getValue() + "";
    infoTD.addElement(buildLink(bundle, decodeString(-20451, 9325), scheduleUrl));
    infoTD.addElement(addFacilityLink);
    row.addElement(infoTD);
    
    for (int i = 0; i < timeSlots.size(); i++) {
      TD spacerCell = new TD();
      row.addElement(spacerCell);
    }
    return row;
  }
  
  /**
   * Assigns the class for the current stripe and then flips the flag. Starting from false, the
   * first row gets the second class and the next row the first.
   */
  private TR toggleRowStripe(TR mainRow) {
    mainRow.setClass(alternateRow ? decodeString(-20311, -8925) : decodeString(-20234, -3577));
    
    alternateRow = (!alternateRow);
    return mainRow;
  }
  
  /**
   * The title is escaped for ECMAScript first and then for HTML, since it ends up inside a script
   * string inside an attribute. The URL also carries the result of Values.nextSequence() and the
   * tutors search type value.
   */
  private TR buildTutorsRow(ResourceBundle bundle, String contextPath, int colCount)
  {
    String scheduleUrl = "" + contextPath + decodeString(-20376, 3807) + decodeString(-20327, 10814) + StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(filter)) + decodeString(-20456, -5549) + Values.nextSequence() + decodeString(-20295, -25300) + SearchType.SESSION_CLASS_SCHEDULE_TUTORS.getValue() + "";
    
    return buildLinkRow(bundle, decodeString(-20453, 7305), decodeString(-20235, 27855), colCount, scheduleUrl);
  }
  
  /**
   * A spacer cell, the bold label, the link cell, then colCount spacer cells. For example, seven
   * slots give ten cells in all.
   */
  private TR buildLinkRow(ResourceBundle bundle, String label, String tooltip, int colCount, String rest)
  {
    TR mainRow = new TR();
    
    mainRow.addElement(new TD(decodeString(-20272, 1983)));
    
    mainRow.addElement(new TD(new Strong(bundle.getString(label))));
    
    TD linkTd = new TD(buildLink(bundle, tooltip, rest));
    linkTd.setStyle(decodeString(-20346, -22266));
    mainRow.addElement(linkTd);
    
    for (int i = 0; i < colCount; i++) {
      TD spacerCell = new TD(decodeString(-20272, 1983));
      mainRow.addElement(spacerCell);
    }
    
    return mainRow;
  }
  
  /**
   * An anchor with a decoded href and a localized title. Its click script places the given URL
   * between two decoded fragments, and it contains one styled span.
   */
  private A buildLink(ResourceBundle bundle, String mouseover, String link)
  {
    A tutorLinkA = new A(decodeString(-20469, 11693));
    tutorLinkA.setTitle(bundle.getString(mouseover));
    
    Span plusSpan = new Span();
    plusSpan.setClass(decodeString(-20291, 24010));
    tutorLinkA.addElement(plusSpan);
    tutorLinkA.setOnClick(decodeString(-20315, 7533) + link + decodeString(-20251, -15789));
    return tutorLinkA;
  }
  
  /**
   * The tutors heading row is always added and striped, even with no instructors. The list is then
   * sorted in place with a Record built from the locale name comparator, and each instructor row
   * is striped in sorted order.
   */
  private void addInstructorRows(Table sessionDetailTable, List<Range<Timestamp>> timeSlots, ResourceBundle bundle, Comparator<UserName> comparer, String contextPath)
  {
    TR rowA = buildTutorsRow(bundle, contextPath, timeSlots.size());
    toggleRowStripe(rowA);
    
    sessionDetailTable.addElement(rowA);
    if ((instructors != null) && (instructors.size() > 0)) {
      Collections.sort(instructors, new Record(this, comparer));
      for (InstructorAllocation tutor : instructors) {
        rowA = buildInstructorRow(tutor, timeSlots, bundle, contextPath);
        toggleRowStripe(rowA);
        sessionDetailTable.addElement(rowA);
      }
    }
  }
  
  /**
   * Adds an unstriped header row with a popup link, then a striped blanket checkbox row, then one
   * row per facility. Each facility checkbox reloads through a script around contextPath.
   */
  private void addFacilityGroupRows(Table table, ResourceBundle bundle, List<Range<Timestamp>> timeSlots, String contextPath, boolean enableCaching)
  {
    boolean hasFacilities = (facilities != null) && (!facilities.isEmpty());
    
    TR rowA = new TR();
    rowA.addElement(new TD());
    
    TD facilityCell = new TD(new Strong(bundle.getString(decodeString(-20243, 841))));
    facilityCell.setID(decodeString(-20288, -17981));
    
    A facilityPopupLink = new A(decodeString(-20469, 11693));
    facilityPopupLink.setTitle(bundle.getString(decodeString(-20471, -25852)));
    Span plusSpan = new Span();
    plusSpan.setClass(decodeString(-20255, 3231));
    facilityPopupLink.addElement(plusSpan);
    
    facilityPopupLink.setOnClick(decodeString(-20284, -26700));
    
    rowA.addElement(facilityCell);
    rowA.addElement(new TD(facilityPopupLink).setStyle(decodeString(-20346, -22266)));
    
    TR rowB = new TR();
    
    // Because && binds tighter than ||, the box is checked when there are no facilities and the
    // facility id is blank, or whenever the session's facility id equals either of two decoded
    // values, ignoring case.
    CellPair cell = buildCheckboxCell("", decodeString(-20373, -20592), (!hasFacilities) && 
      (StringUtils.isBlank(session.getFacilityId())) || (session.getFacilityId()
      .equalsIgnoreCase(decodeString(-20373, -20592))) || (session.getFacilityId()
      .equalsIgnoreCase(decodeString(-20338, -24085))), bundle
      .getString(decodeString(-20461, 24848)), false);
    
    cell.getInput().setOnClick(decodeString(-20388, 9013) + contextPath + decodeString(-20372, 5066));
    rowB.addElement(new TD(cell.getInput()).setAlign(decodeString(-20289, 32704)));
    rowB.addElement(new TD(cell.getLabel()));
    
    // Runs timeSlots.size()+1 times and adds one empty cell to each row per pass; seven slots add
    // eight cells to each row.
    for (int i = 0; i <= timeSlots.size(); i++) {
      rowA.addElement(new TD());
      rowB.addElement(new TD());
    }
    
    table.addElement(rowA);
    
    // Only the checkbox row is striped. The header row gets no stripe class and does not flip the
    // toggle.
    toggleRowStripe(rowB);
    table.addElement(rowB);
    
    if (hasFacilities) {
      for (Facility loc : facilities) {
        table.addElement(buildFacilityRow(bundle, loc, timeSlots, session
          .getFacilityId(), contextPath, enableCaching));
      }
    }
  }
  
  /**
   * Bold key, empty bold middle cell, bold value. It is used only to build the detail popup table
   * for a facility.
   */
  private TR buildNoteRow(String roleKey, String noteKey)
  {
    TR row = new TR();
    row.addElement(new TD(new org.apache.ecs.html.B(roleKey)));
    row.addElement(new TD(new org.apache.ecs.html.B("")));
    row.addElement(new TD(new org.apache.ecs.html.B(noteKey)));
    return row;
  }
  
  /**
   * Prefixes name with a decoded string for the field name and writes the editable flag as an
   * attribute. When name equals the active course's facility id, the course state value is added
   * as another attribute.
   */
  private CellPair buildCheckboxCell(String name, String id, boolean isChecked, String label, boolean isEditable)
  {
    CellPair cb = FormFields.labelledCheckbox(decodeString(-20299, 21679) + name, 
      decodeString(-20320, 645), id, isChecked, label);
    
    cb.getInput().addAttribute(decodeString(-20363, -7111), Boolean.valueOf(isEditable));
    
    if ((sessionClass != null) && (name.equals(sessionClass.getFacilityId())))
    {
      cb.getInput().addAttribute(decodeString(-20472, 30054), sessionClass.getState().getValue());
    }
    
    return cb;
  }
  
  /**
   * Builds a striped facility row: the checkbox, checked when activeFacility equals loc.id
   * ignoring case and editable when loc.active is set; the label with a hidden id; a remove link;
   * and one FACILITY cell per slot.
   */
  private TR buildFacilityRow(ResourceBundle bundle, Facility loc, List<Range<Timestamp>> timeSlots, String activeFacility, String url, boolean enableTracker)
  {
    TR facilityRow = new TR();
    
    toggleRowStripe(facilityRow);
    
    Table popupTable = new Table();
    for (Pair<String, String> entry : loc.getDetails(bundle, 
      enableTracker)) {
      popupTable.addElement(buildNoteRow(entry.first, entry.second));
    }
    
    CellPair cb = buildCheckboxCell(loc.id, loc.id, activeFacility
      .equalsIgnoreCase(loc.id), loc.getLabel(), loc.active);
    
    cb.getInput()
      .setOnClick(decodeString(-20388, 9013) + url + decodeString(-20372, 5066));
    
    facilityRow.addElement(new TD(cb.getInput())
      .setAlign(decodeString(-20289, 32704)).setStyle(decodeString(-20346, -22266)));
    
    cb.getLabel().setClass(decodeString(-20306, -27309));
    cb.getLabel().addAttribute(decodeString(-20267, -16264), Boolean.valueOf(loc.active));
    // The detail table is rendered to HTML and escaped so that it can sit inside the label's title
    // attribute.
    cb.getLabel().setTitle(StringEscapeUtils.escapeHtml4(popupTable.toString()));
    TD locationCell = new TD(cb.getLabel());
    locationCell.setStyle(decodeString(-20346, -22266));
    locationCell.addElement(FormFields.hidden(decodeString(-20356, -27709), loc.id));
    
    facilityRow.addElement(locationCell);
    
    A removeLink = new A();
    removeLink.setTitle(bundle.getString(decodeString(-20407, -12337)));
    
    Span plusSpan = new Span();
    plusSpan.setClass(decodeString(-20330, -21686));
    removeLink.addElement(plusSpan);
    removeLink.setOnClick(decodeString(-20301, -22486) + loc.id + decodeString(-20457, 16372));
    removeLink.setHref("");
    TD removeCell = new TD(removeLink);
    removeCell.setStyle(decodeString(-20346, -22266));
    
    facilityRow.addElement(removeCell);
    
    // Sorted in place, so the facility's own list keeps the new order; null allocations are
    // skipped here and ignored by mergeLinks.
    if (loc.allocations != null) {
      Collections.sort(loc.allocations, new AllocationComparator());
    }
    ResourceCellRenderer builder = new ResourceCellRenderer(courseId, 
      mergeLinks(loc.allocations, resourceLinks));
    for (Range<Timestamp> timeSlot : timeSlots) {
      facilityRow.addElement(new TD(builder.render(
        timeZone, bundle, timeSlot, ResourceKind.FACILITY)));
    }
    
    return facilityRow;
  }
  
  /**
   * Three fixed header cells, then one per slot. Each slot start is converted from server time to
   * localTz and formatted with the DATE_FORMAT pattern in the bundle locale. The cell id is a
   * decoded prefix followed by the year, the 1-based month and the day, with no padding.
   */
  private TR buildDateHeaderRow(ResourceBundle bundle, List<Range<Timestamp>> timeSlots, TimeZone localTz)
  {
    TR sessionHeaderRow = new TR();
    HeaderCell td = new HeaderCell(bundle.getString(decodeString(-20455, -27244)));
    td.setWidth(decodeString(-20259, 25422));
    sessionHeaderRow.addElement(td);
    td = new HeaderCell(bundle.getString(decodeString(-20385, -16092)));
    td.setWidth(decodeString(-20399, -28857));
    sessionHeaderRow.addElement(td);
    td = new HeaderCell("");
    td.setWidth(decodeString(-20259, 25422));
    sessionHeaderRow.addElement(td);
    if (timeSlots != null) {
      for (Range<Timestamp> timeSlot : timeSlots) {
        ElementContainer div = new ElementContainer();
        SimpleDateFormat fmt = new SimpleDateFormat(decodeString(-20374, -4942), bundle.getLocale());
        
        Date model = new Date(Clock.convert(
          timeSlot.start.orNull(), 
          TimeZoneProvider.getServerTimeZone(), localTz)
          .getTime());
        Calendar cal = Calendar.getInstance(bundle.getLocale());
        cal.setTimeInMillis(model.getTime());
        div.addElement(fmt.format(model));
        HeaderCell dateCell = new HeaderCell(div);
        dateCell.setAlign(decodeString(-20289, 32704));
        // Calendar.MONTH is zero-based, hence the +1. For example, MONTH 0 and DATE 9 put 1 and
        // then 9 after the year.
        dateCell.setID(decodeString(-20404, -19666) + cal.get(Calendar.YEAR) + "" + (cal.get(Calendar.MONTH) + 1) + "" + cal.get(Calendar.DATE));
        sessionHeaderRow.addElement(dateCell);
      }
    }
    return sessionHeaderRow;
  }
  
  /**
   * One cell spanning 3 plus the slot count, matching the three fixed header cells plus one per
   * slot. With null slots it spans 3.
   */
  private TR buildSeparatorRow(List<Range<Timestamp>> timeSlots) {
    int extraCols = 3;
    int cols = extraCols + (timeSlots == null ? 0 : timeSlots.size());
    
    TR mainRow = new TR();
    
    TD col = new TD().setColSpan(cols);
    col.addElement(new HR());
    mainRow.addElement(col);
    return mainRow;
  }
  
  /**
   * Builds the row for one instructor: a checkbox keyed by user id that reloads on click; the name
   * label with a hidden user id; notes for a status other than ACTIVE and for flagged tutors; a
   * link whose script embeds the user id; then the per-slot cells.
   */
  private TR buildInstructorRow(InstructorAllocation tutor, List<Range<Timestamp>> timeSlots, ResourceBundle bundle, String contextPath)
  {
    String checkboxName = decodeString(-20244, -16057);
    
    TR mainRow = new TR();
    
    CellWidget nameCell = FormFields.checkbox(decodeString(-20480, 10074) + tutor.getUserId(), checkboxName, tutor
      .getUserId(), tutor.isSelected(), tutor.getDisplayName());
    
    Input roster = nameCell.getInput();
    roster.setOnClick(decodeString(-20388, 9013) + contextPath + decodeString(-20372, 5066));
    
    TD vertBtnCell = new TD().setAlign(decodeString(-20289, 32704)).addElement(roster);
    vertBtnCell.setStyle(decodeString(-20346, -22266));
    
    mainRow.addElement(vertBtnCell);
    
    TD nameTD = new TD();
    mainRow.addElement(nameTD
      .addElement(nameCell.getLabel())
      .addElement(FormFields.hidden(decodeString(-20334, 3127), tutor.getUserId())));
    
    if (tutor.getStatus() != UserStatus.ACTIVE) {
      nameTD.addElement(decodeString(-20379, -7593) + 
        bundle.getString(decodeString(-20354, 29612)) + decodeString(-20266, 2466));
    }
    
    if (tutor.isFlagged()) {
      nameTD.addElement(decodeString(-20360, -6760) + 
        bundle.getString(decodeString(-20264, -19146)) + decodeString(-20266, 2466));
    }
    
    A importTab = new A();
    importTab.setHref("");
    importTab.setTitle(bundle.getString(decodeString(-20398, 3610)));
    
    Span plusSpan = new Span();
    plusSpan.setClass(decodeString(-20330, -21686));
    importTab.addElement(plusSpan);
    importTab.setOnClick(decodeString(-20394, -22331) + tutor.getUserId() + decodeString(-20340, 2142));
    
    mainRow.addElement(new TD()
      .addElement(importTab)
      .setStyle(decodeString(-20346, -22266)));
    
    // With null or no slots, the row ends after the link cell and the tutor's allocations are not
    // sorted.
    if ((timeSlots != null) && (timeSlots.size() > 0)) {
      if (tutor.getAllocations() != null) {
        Collections.sort(tutor.getAllocations(), new AllocationComparator());
      }
      ResourceCellRenderer builder = new ResourceCellRenderer(courseId, 
        mergeLinks(tutor.getAllocations(), resourceLinks));
      for (Range<Timestamp> timeSlot : timeSlots) {
        mainRow.addElement(new TD(builder.render(
          timeZone, bundle, timeSlot, ResourceKind.INSTRUCTOR)));
      }
    }
    
    return mainRow;
  }
  
  /**
   * The map starts with a decoded key and its label, followed by each LocationType value in enum
   * order; ImmutableMap keeps that insertion order. build throws IllegalArgumentException on a
   * duplicate key, so no LocationType value may equal the first key. enrollStatus is the
   * preselected value.
   */
  private SelectField buildRoleSelect(ResourceBundle bundle, String enrollStatus)
  {
    ImmutableMap.Builder<String, String> data = ImmutableMap.builder();
    
    data.put(decodeString(-20361, -21558), bundle.getString(decodeString(-20281, -23190)));
    
    for (LocationType status : LocationType.values()) {
      data.put(status.getValue(), bundle.getString(status.getLabelKey()));
    }
    ImmutableMap<String, String> dropListData = data.build();
    return new SelectField(decodeString(-20313, -7251), bundle
      .getString(decodeString(-20333, -23213)) + decodeString(-20362, 31020), decodeString(-20313, -7251), dropListData, enrollStatus);
  }
  
  // Builds one time slot per day between the session's first and last weekday.
  public List<Range<Timestamp>> computeDateSlots()
  {
    // One slot per weekday in the session's day range, each built from the same start and end hour
    // and minute.
    List<Range<Timestamp>> list = new ArrayList();
    
    // The anchor is the current time in the default zone, replaced by the session start date or,
    // failing that, the first allocation date.
    Calendar week = Calendar.getInstance();
    if (session.getStartDate() != null) {
      week.setTimeInMillis(session.getStartDate().getTime());
    }
    else if (session.getFirstAllocationDate() != null) {
      week.setTimeInMillis(session.getFirstAllocationDate().getTime());
    }
    
    // The day count is end minus start plus one, with 7 added when the range wraps past the end of
    // the week. For example, start 6 and end 2 give 2-6+7+1 = 4 days: 6, 7, 1 and 2.
    int daysPerWeek = 1;
    if (session.getStartDay() > session.getEndDay()) {
      daysPerWeek = session.getEndDay() - session.getStartDay() + 7 + 1;
    } else {
      daysPerWeek = session.getEndDay() - session.getStartDay() + 1;
    }
    
    // begin is the anchor's weekday. The two adjustments below choose which week's start day the
    // anchor steps to.
    int begin = week.get(Calendar.DAY_OF_WEEK);
    // In a wrapping range, an anchor in the tail part is treated as next week's day so that
    // stepping goes back. For example, start 6, end 2 and anchor 1 give begin 8, and the offset
    // 6-8 = -2 lands on the preceding day 6.
    if ((session.getStartDay() > session.getEndDay()) && 
      (session.getStartDay() > begin) && (session.getEndDay() >= begin))
    {
      begin += 7;
    }
    // In a plain range, an anchor after the end day moves forward to the next week. For example,
    // start 2, end 6 and anchor 7 give begin 0, and the offset +2 lands on the following day 2.
    if ((session.getStartDay() <= session.getEndDay()) && (session.getEndDay() < begin)) {
      begin -= 7;
    }
    
    week.add(Calendar.DAY_OF_YEAR, session.getStartDay() - begin);
    // Writes the first day back to the session, including the anchor's time of day, only when no
    // start date was set. Later reads of the session then see this value.
    if (session.getStartDate() == null) {
      session.setStartDate(new Timestamp(week.getTimeInMillis()));
    }
    for (int i = 0; i < daysPerWeek; i++)
    {
      // The hour and minute are set on a copy of the calendar, and the result is passed to
      // Clock.convert with the session zone and the server zone. buildDateHeaderRow passes the two
      // zones in the opposite order.
      Timestamp beginTime = Clock.convert(
        startOfDay(week, session.getStartHour(), session.getStartMinute()), 
        timeZone, TimeZoneProvider.getServerTimeZone());
      Timestamp endTime = Clock.convert(
        endOfDay(week, session.getEndHour(), session.getEndMinute()), 
        timeZone, TimeZoneProvider.getServerTimeZone());
      
      Range<Timestamp> timeSlot = new Range(beginTime, endTime);
      list.add(timeSlot);
      
      // Advancing the calendar by one day per pass keeps the slots on consecutive days, including
      // across month or year ends.
      week.add(Calendar.DAY_OF_YEAR, 1);
    }
    
    return list;
  }
  
  /**
   * Works on a clone, so the caller's calendar, which the slot loop keeps advancing, is left
   * unchanged. Seconds and milliseconds are zeroed, so 9:15 gives exactly 9:15:00.000.
   */
  private static Timestamp startOfDay(Calendar calendar, int hour, int minute)
  {
    Calendar copy = (Calendar)calendar.clone();
    copy.set(Calendar.HOUR_OF_DAY, hour);
    copy.set(Calendar.MINUTE, minute);
    
    copy.set(Calendar.SECOND, 0);
    copy.set(Calendar.MILLISECOND, 0);
    return new Timestamp(copy.getTimeInMillis());
  }
  
  /**
   * Clones the calendar like startOfDay. An end of 0:00 becomes 23:59:59.999 of the same day
   * rather than its start, and any other time keeps zero seconds, for example 17:30 gives
   * 17:30:00.000.
   */
  private static Timestamp endOfDay(Calendar calendar, int hour, int minute)
  {
    Calendar copy = (Calendar)calendar.clone();
    
    // Midnight as end time means the end of the day.
    if ((hour == 0) && (minute == 0)) {
      hour = 23;
      minute = 59;
      
      copy.set(Calendar.SECOND, 59);
      
      copy.set(Calendar.MILLISECOND, 999);
    }
    else {
      copy.set(Calendar.SECOND, 0);
      
      copy.set(Calendar.MILLISECOND, 0);
    }
    
    copy.set(Calendar.HOUR_OF_DAY, hour);
    
    copy.set(Calendar.MINUTE, minute);
    
    return new Timestamp(copy.getTimeInMillis());
  }
  
  /**
   * Stored as given. buildFacilityRow later sorts each facility's allocation list in place.
   */
  public void setFacilities(List<Facility> facilities) {
    this.facilities = facilities;
  }
  
  /**
   * Returns a new list with the items of one followed by those of two. A null argument is skipped,
   * so the result is never null and is empty when both are null or empty.
   */
  private final List<Allocation> mergeLinks(List<? extends Allocation> one, List<? extends Allocation> two)
  {
    List<Allocation> retval = new ArrayList();
    if (one != null) {
      for (Allocation si : one)
        retval.add(si);
    }
    if (two != null) {
      for (Allocation si : two)
        retval.add(si);
    }
    return retval;
  }
  
  // Decodes an entry of the packed string table and caches the result.
  private static String decodeString(int id, int key)
  {
    // The id is folded to a 16-bit table index by an XOR, so every caller's id must map to a
    // populated entry.
    int index = (id ^ 0xFFFFB0D0) & 0xFFFF;
    // Decodes only on first use; later calls with the same id return the cached instance whatever
    // key they pass.
    if (stringCache[index] == null) {
      char[] chars = stringTable[index].toCharArray();
      int seed;
      // The low byte of the first character selects one seed from this switch, which covers all
      // 256 byte values through its cases plus the default.
      switch (chars[0] & 0xFF) {
      case 0: 
        seed = 67;
        break;
      case 1: 
        seed = 94;
        break;
      case 2: 
        seed = 179;
        break;
      case 3: 
        seed = 136;
        break;
      case 4: 
        seed = 6;
        break;
      case 5: 
        seed = 26;
        break;
      case 6: 
        seed = 101;
        break;
      case 7: 
        seed = 90;
        break;
      case 8: 
        seed = 111;
        break;
      case 9: 
        seed = 241;
        break;
      case 10: 
        seed = 150;
        break;
      case 11: 
        seed = 205;
        break;
      case 12: 
        seed = 104;
        break;
      case 13: 
        seed = 15;
        break;
      case 14: 
        seed = 73;
        break;
      case 15: 
        seed = 254;
        break;
      case 16: 
        seed = 37;
        break;
      case 17: 
        seed = 46;
        break;
      case 18: 
        seed = 215;
        break;
      case 19: 
        seed = 78;
        break;
      case 20: 
        seed = 52;
        break;
      case 21: 
        seed = 50;
        break;
      case 22: 
        seed = 60;
        break;
      case 23: 
        seed = 223;
        break;
      case 24: 
        seed = 170;
        break;
      case 25: 
        seed = 114;
        break;
      case 26: 
        seed = 97;
        break;
      case 27: 
        seed = 84;
        break;
      case 28: 
        seed = 140;
        break;
      case 29: 
        seed = 34;
        break;
      case 30: 
        seed = 40;
        break;
      case 31: 
        seed = 123;
        break;
      case 32: 
        seed = 212;
        break;
      case 33: 
        seed = 55;
        break;
      case 34: 
        seed = 252;
        break;
      case 35: 
        seed = 99;
        break;
      case 36: 
        seed = 183;
        break;
      case 37: 
        seed = 0;
        break;
      case 38: 
        seed = 47;
        break;
      case 39: 
        seed = 23;
        break;
      case 40: 
        seed = 167;
        break;
      case 41: 
        seed = 198;
        break;
      case 42: 
        seed = 27;
        break;
      case 43: 
        seed = 69;
        break;
      case 44: 
        seed = 153;
        break;
      case 45: 
        seed = 19;
        break;
      case 46: 
        seed = 128;
        break;
      case 47: 
        seed = 232;
        break;
      case 48: 
        seed = 1;
        break;
      case 49: 
        seed = 21;
        break;
      case 50: 
        seed = 210;
        break;
      case 51: 
        seed = 77;
        break;
      case 52: 
        seed = 191;
        break;
      case 53: 
        seed = 131;
        break;
      case 54: 
        seed = 64;
        break;
      case 55: 
        seed = 51;
        break;
      case 56: 
        seed = 42;
        break;
      case 57: 
        seed = 204;
        break;
      case 58: 
        seed = 227;
        break;
      case 59: 
        seed = 162;
        break;
      case 60: 
        seed = 158;
        break;
      case 61: 
        seed = 197;
        break;
      case 62: 
        seed = 178;
        break;
      case 63: 
        seed = 62;
        break;
      case 64: 
        seed = 122;
        break;
      case 65: 
        seed = 89;
        break;
      case 66: 
        seed = 230;
        break;
      case 67: 
        seed = 175;
        break;
      case 68: 
        seed = 68;
        break;
      case 69: 
        seed = 31;
        break;
      case 70: 
        seed = 201;
        break;
      case 71: 
        seed = 233;
        break;
      case 72: 
        seed = 151;
        break;
      case 73: 
        seed = 108;
        break;
      case 74: 
        seed = 38;
        break;
      case 75: 
        seed = 83;
        break;
      case 76: 
        seed = 129;
        break;
      case 77: 
        seed = 49;
        break;
      case 78: 
        seed = 2;
        break;
      case 79: 
        seed = 209;
        break;
      case 80: 
        seed = 166;
        break;
      case 81: 
        seed = 11;
        break;
      case 82: 
        seed = 234;
        break;
      case 83: 
        seed = 25;
        break;
      case 84: 
        seed = 222;
        break;
      case 85: 
        seed = 164;
        break;
      case 86: 
        seed = 145;
        break;
      case 87: 
        seed = 221;
        break;
      case 88: 
        seed = 76;
        break;
      case 89: 
        seed = 143;
        break;
      case 90: 
        seed = 185;
        break;
      case 91: 
        seed = 228;
        break;
      case 92: 
        seed = 24;
        break;
      case 93: 
        seed = 45;
        break;
      case 94: 
        seed = 149;
        break;
      case 95: 
        seed = 4;
        break;
      case 96: 
        seed = 173;
        break;
      case 97: 
        seed = 218;
        break;
      case 98: 
        seed = 249;
        break;
      case 99: 
        seed = 53;
        break;
      case 100: 
        seed = 253;
        break;
      case 101: 
        seed = 120;
        break;
      case 102: 
        seed = 177;
        break;
      case 103: 
        seed = 36;
        break;
      case 104: 
        seed = 74;
        break;
      case 105: 
        seed = 229;
        break;
      case 106: 
        seed = 43;
        break;
      case 107: 
        seed = 194;
        break;
      case 108: 
        seed = 116;
        break;
      case 109: 
        seed = 243;
        break;
      case 110: 
        seed = 135;
        break;
      case 111: 
        seed = 157;
        break;
      case 112: 
        seed = 3;
        break;
      case 113: 
        seed = 176;
        break;
      case 114: 
        seed = 29;
        break;
      case 115: 
        seed = 70;
        break;
      case 116: 
        seed = 119;
        break;
      case 117: 
        seed = 248;
        break;
      case 118: 
        seed = 138;
        break;
      case 119: 
        seed = 44;
        break;
      case 120: 
        seed = 81;
        break;
      case 121: 
        seed = 95;
        break;
      case 122: 
        seed = 206;
        break;
      case 123: 
        seed = 133;
        break;
      case 124: 
        seed = 87;
        break;
      case 125: 
        seed = 213;
        break;
      case 126: 
        seed = 10;
        break;
      case 127: 
        seed = 238;
        break;
      case 128: 
        seed = 171;
        break;
      case 129: 
        seed = 244;
        break;
      case 130: 
        seed = 54;
        break;
      case 131: 
        seed = 159;
        break;
      case 132: 
        seed = 85;
        break;
      case 133: 
        seed = 12;
        break;
      case 134: 
        seed = 195;
        break;
      case 135: 
        seed = 79;
        break;
      case 136: 
        seed = 165;
        break;
      case 137: 
        seed = 192;
        break;
      case 138: 
        seed = 86;
        break;
      case 139: 
        seed = 203;
        break;
      case 140: 
        seed = 180;
        break;
      case 141: 
        seed = 196;
        break;
      case 142: 
        seed = 219;
        break;
      case 143: 
        seed = 110;
        break;
      case 144: 
        seed = 18;
        break;
      case 145: 
        seed = 187;
        break;
      case 146: 
        seed = 169;
        break;
      case 147: 
        seed = 237;
        break;
      case 148: 
        seed = 174;
        break;
      case 149: 
        seed = 186;
        break;
      case 150: 
        seed = 121;
        break;
      case 151: 
        seed = 207;
        break;
      case 152: 
        seed = 88;
        break;
      case 153: 
        seed = 255;
        break;
      case 154: 
        seed = 106;
        break;
      case 155: 
        seed = 65;
        break;
      case 156: 
        seed = 239;
        break;
      case 157: 
        seed = 124;
        break;
      case 158: 
        seed = 118;
        break;
      case 159: 
        seed = 125;
        break;
      case 160: 
        seed = 35;
        break;
      case 161: 
        seed = 220;
        break;
      case 162: 
        seed = 115;
        break;
      case 163: 
        seed = 59;
        break;
      case 164: 
        seed = 152;
        break;
      case 165: 
        seed = 188;
        break;
      case 166: 
        seed = 137;
        break;
      case 167: 
        seed = 146;
        break;
      case 168: 
        seed = 142;
        break;
      case 169: 
        seed = 75;
        break;
      case 170: 
        seed = 16;
        break;
      case 171: 
        seed = 8;
        break;
      case 172: 
        seed = 246;
        break;
      case 173: 
        seed = 63;
        break;
      case 174: 
        seed = 132;
        break;
      case 175: 
        seed = 240;
        break;
      case 176: 
        seed = 57;
        break;
      case 177: 
        seed = 113;
        break;
      case 178: 
        seed = 168;
        break;
      case 179: 
        seed = 200;
        break;
      case 180: 
        seed = 9;
        break;
      case 181: 
        seed = 107;
        break;
      case 182: 
        seed = 148;
        break;
      case 183: 
        seed = 134;
        break;
      case 184: 
        seed = 33;
        break;
      case 185: 
        seed = 160;
        break;
      case 186: 
        seed = 14;
        break;
      case 187: 
        seed = 5;
        break;
      case 188: 
        seed = 214;
        break;
      case 189: 
        seed = 91;
        break;
      case 190: 
        seed = 127;
        break;
      case 191: 
        seed = 61;
        break;
      case 192: 
        seed = 184;
        break;
      case 193: 
        seed = 7;
        break;
      case 194: 
        seed = 147;
        break;
      case 195: 
        seed = 105;
        break;
      case 196: 
        seed = 112;
        break;
      case 197: 
        seed = 139;
        break;
      case 198: 
        seed = 82;
        break;
      case 199: 
        seed = 66;
        break;
      case 200: 
        seed = 126;
        break;
      case 201: 
        seed = 242;
        break;
      case 202: 
        seed = 92;
        break;
      case 203: 
        seed = 41;
        break;
      case 204: 
        seed = 208;
        break;
      case 205: 
        seed = 189;
        break;
      case 206: 
        seed = 72;
        break;
      case 207: 
        seed = 58;
        break;
      case 208: 
        seed = 217;
        break;
      case 209: 
        seed = 96;
        break;
      case 210: 
        seed = 56;
        break;
      case 211: 
        seed = 182;
        break;
      case 212: 
        seed = 172;
        break;
      case 213: 
        seed = 39;
        break;
      case 214: 
        seed = 190;
        break;
      case 215: 
        seed = 181;
        break;
      case 216: 
        seed = 20;
        break;
      case 217: 
        seed = 102;
        break;
      case 218: 
        seed = 250;
        break;
      case 219: 
        seed = 98;
        break;
      case 220: 
        seed = 93;
        break;
      case 221: 
        seed = 100;
        break;
      case 222: 
        seed = 251;
        break;
      case 223: 
        seed = 28;
        break;
      case 224: 
        seed = 199;
        break;
      case 225: 
        seed = 236;
        break;
      case 226: 
        seed = 117;
        break;
      case 227: 
        seed = 193;
        break;
      case 228: 
        seed = 163;
        break;
      case 229: 
        seed = 141;
        break;
      case 230: 
        seed = 155;
        break;
      case 231: 
        seed = 211;
        break;
      case 232: 
        seed = 156;
        break;
      case 233: 
        seed = 13;
        break;
      case 234: 
        seed = 247;
        break;
      case 235: 
        seed = 32;
        break;
      case 236: 
        seed = 224;
        break;
      case 237: 
        seed = 216;
        break;
      case 238: 
        seed = 144;
        break;
      case 239: 
        seed = 231;
        break;
      case 240: 
        seed = 48;
        break;
      case 241: 
        seed = 22;
        break;
      case 242: 
        seed = 245;
        break;
      case 243: 
        seed = 30;
        break;
      case 244: 
        seed = 154;
        break;
      case 245: 
        seed = 109;
        break;
      case 246: 
        seed = 17;
        break;
      case 247: 
        seed = 130;
        break;
      case 248: 
        seed = 80;
        break;
      case 249: 
        seed = 225;
        break;
      case 250: 
        seed = 161;
        break;
      case 251: 
        seed = 226;
        break;
      case 252: 
        seed = 103;
        break;
      case 253: 
        seed = 202;
        break;
      case 254: 
        seed = 235;
        break;
      default: 
        seed = 71;
      }
      // The low and high bytes of key, each reduced by the seed modulo 256, start two separate
      // running keys, one for even positions and one for odd positions.
      int evenKey = (key & 0xFF) - seed;
      if (evenKey < 0) evenKey += 256;
      int oddKey = ((key & 0xFFFF) >>> 8) - seed;
      if (oddKey < 0) oddKey += 256;
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = ((char)(chars[i] ^ evenKey));
          // Each running key is rotated right by three bits within a byte and mixed with the
          // character just decoded, so every character depends on the earlier ones at the same
          // parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
        } else {
          chars[i] = ((char)(chars[i] ^ oddKey));
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
        }
      }
      // Interned and stored, so the cache and the static constants share a single instance per
      // decoded text.
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }
}
