/*
 * Holds one career-development appraisal section: item groups (categories), each with numbered
 * detail rows across up to five columns (objectives, how, details, measure, target date).
 * readFromRequest rebuilds the items, column labels, scope and enabled flags from the
 * section-configuration request. saveToDatabase reads each row's inputs by column, item key and
 * index, then deletes, updates or inserts through DetailDao. render, renderReadOnly and renderInto
 * draw the editable table, the read-only table and the configuration editor. All of them share the
 * values map, whose key order fixes the column list. Literal text comes from decode, which unmasks
 * a static table and caches each entry on first use.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.DetailDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.html.RowSpanHelper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.AccessibleRow;
import com.lorlator.view.form.CheckBox;
import com.lorlator.view.form.HeaderCell;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class CareerObjectiveSection extends BaseSection
{
  /**
   *  Item groups into which the details of this section are entered.
   */
   private List<Item2> items;

  /**
   *  Details of this section, keyed by item.
   */
  final Map<String, List<Detail>> detailsByKey;
  
  /**
   * Maps each configured column to its label string. The key set is the column list returned by
   * listFields; LinkedHashMap keeps insertion order, so columns render in the order they were put.
   * Each label is passed to getResourceString for the header cell, and readFromRequest rewrites
   * the whole map.
   */
  private final Map<Column, String> values;
  
  /**
   * Determines which roles may edit this section.
   */
  private Visibility scope;
  
  /**
   * Whether or not the objectives field is enabled.
   */
  private boolean objectivesEnabled;
  
  /**
   * Whether or not the target-date field is enabled.
   */
  private boolean targetDateEnabled;
  
  /**
   * Whether or not the how field is enabled.
   */
  private boolean howEnabled;
  
  /**
   * Whether or not the details field is enabled.
   */
  private boolean detailsEnabled;
  
  /**
   * Whether or not the measure field is enabled.
   */
  private boolean measureEnabled;

  /**
   * Masked string table, unmasked lazily by decode.
   */
  private static final String[] encodedStrings;

  /**
   * Cache parallel to encodedStrings with the same 40 slots; a slot stays null until decode first
   * fills it.
   */
  private static final String[] decodedStrings;

  /**
   * Splits the packed data into segments and unmasks each one into the next slot of the table.
   * Each segment after the first is preceded by one char giving its length; the first segment's
   * length is preset. Two blocks with different keys are processed in turn.
   */
  static
  {
    // Must have room for every segment of both blocks, because decode indexes into it directly.
    final String[] strings = new String[40];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\n';
    // Starts at -1 so that the increment below lands on the first char; for later segments the
    // same increment steps past the length char.
    int position = -1;
    int key = 194;
    boolean lastBlock = false;
    // Each segment is preceded by its length; two blocks with different keys follow each other
    while (true)
    {
      position++;
      // On the first pass position becomes 0 and, with a preset length of 10, chars 0 to 9 form
      // the first segment.
      strings[count++] = unmask(data.substring(position, position + segmentLength), key);
      // After the segment, position points at the next length char; if that is still inside the
      // data, it is read and the loop continues.
      if ((position += segmentLength) < dataLength)
      {
        segmentLength = data.charAt(position);
        continue;
      }
      // The loop ends only after the second block is used up; lastBlock makes sure the switch
      // below happens just once.
      if (lastBlock)
        break;
      // Switches to the second block with its own first length and key; count keeps running, so
      // its segments fill the slots after those of the first block.
      data = "";
      dataLength = "".length();
      segmentLength = '$';
      position = -1;
      key = 159;
      lastBlock = true;
    }
    // Later accesses read these final fields; decode fills decodedStrings lazily.
    encodedStrings = strings;
    decodedStrings = new String[40];
  }
  
  /**
   * Returns a new list, so callers may change it without touching values. Order follows the map,
   * and OBJECTIVES always comes first because the constructor and readFromRequest both put it
   * before any other column.
   */
  public List<Column> listFields()
  {
    final List<Column> fields = new ArrayList<Column>();
    
    fields.addAll(values.keySet());
    
    return fields;
  }
  
  /**
   * Callers get a view they cannot modify, but later changes made by readFromRequest show through
   * it.
   */
  public Map<Column, String> getValues()
  {
    return Collections.unmodifiableMap(values);
  }

  /**
   * Builds an empty section: no key, empty texts, visible to ALL, no items. It has all five
   * columns with empty labels and all enabled flags false. The details map is null; filterEntries
   * checks for that, and the other readers reach it only per item, of which there are none yet.
   */
  public static CareerObjectiveSection create(final String prefix, final int order, final List<Person> participants)
  {
    return new CareerObjectiveSection(null, prefix, "", "", order, participants, Visibility.ALL, new ArrayList<Item2>(), true, true, true, true, "", "", "", "", "", null, "", false, false, false, false, false);
  }

  /**
   *  Constructor for the Objective object
   *
   */
  public CareerObjectiveSection(final String key, final String prefix, final String description, final String initialization, final int order, final List<Person> participants, final Visibility scope, final List<Item2> items, final boolean howEnabled, final boolean detailsEnabled, final boolean measureEnabled, final boolean targetDateEnabled, final String objectives, final String targetDate, final String how, final String abilities, final String measure, final Map<String, List<Detail>> detailsByKey, final String remark, final boolean objectivesEnabled, final boolean targetDateEnabled2, final boolean howEnabled2, final boolean detailsEnabled2, final boolean measureEnabled2)
  {
    // The first four booleans decide which optional columns exist in values; the last five,
    // including the ones suffixed 2, are the enabled flags kept in the fields.
    super(key, SectionType.CAREER_DEVELOPMENT, prefix, description, initialization, order, participants, remark);

    this.items = items;
    this.detailsByKey = detailsByKey;
    
    // OBJECTIVES is always a column; the other four are added only when their flag is set, in this
    // fixed order. With only howEnabled and measureEnabled true, the columns are OBJECTIVES, HOW,
    // MEASURE.
    values = new LinkedHashMap<Column, String>();
    values.put(Column.OBJECTIVES, objectives);
    if (targetDateEnabled) values.put(Column.TARGET_DATE, targetDate);
    if (howEnabled) values.put(Column.HOW, how);
    if (detailsEnabled) values.put(Column.DETAILS, abilities);
    if (measureEnabled) values.put(Column.MEASURE, measure);

    // These are the second group of flags. getEnabledFields combines them with column presence.
    this.scope = scope;
    this.objectivesEnabled = objectivesEnabled;
    this.targetDateEnabled = targetDateEnabled2;
    this.howEnabled = howEnabled2;
    this.detailsEnabled = detailsEnabled2;
    this.measureEnabled = measureEnabled2;
  }

  /**
   * Text columns turn null into "", so renderers always get a string. TARGET_DATE returns the
   * stored Timestamp unchanged, which may be null. Any column without a case throws, with its name
   * appended to the message.
   */
  public Object getValue(final Column field, final Detail detail)
  {
    switch (field)
    {
      case OBJECTIVES:
        return StringUtils.defaultString(detail.objectives);
  
      case HOW:
        return StringUtils.defaultString(detail.how);
  
      case DETAILS:
        return StringUtils.defaultString(detail.abilities);
  
      case MEASURE:
        return StringUtils.defaultString(detail.measure);
  
      case TARGET_DATE:
        return detail.targetDate;
  
      default:
        throw new RuntimeException(decode(-9431, 25334) + field.name());
    }
  }

  /**
   *  Get an updated version of this section after handling the request
   *
   */
  @Override
  public BaseSection readFromRequest(final TransactionContext context, final RequestContext requestContext, final AppraisalSettings appraisalSettings)
  {
    final List<Item2> newItems = new ArrayList<Item2>();
    // Item keys sent under this parameter are the items ticked for removal in renderFormFields;
    // those items are left out of the rebuilt list.
    final List<String> groupCodes = Arrays.asList(context.getUtf8ParameterValues(decode(-9420, 18570)));
    final String key = getSectionKey();

    // Kept items are renumbered from 1 in their existing order, so removing the second of three
    // leaves orders 1 and 2.
    int i = 1;
    if (this.items != null)
    {
      for (final Item2 existing : this.items)
      {
        if (groupCodes.contains(existing.getKey()))
          continue;
        
        // Each kept item's description is read back from the text field that renderFormFields
        // names with this prefix plus the item key.
        final String description = context.getStringParameter(decode(-9417, -30108) + existing.getKey());
        newItems.add(new Item2(existing.getKey(), key, description, i++));
      }
    }
    
    int index = 1;
    String description;
    // New descriptions come from numbered parameters 1, 2, 3 and so on, up to the first missing
    // number. Blank ones are skipped but the count still advances, so a blank at 2 does not hide
    // 3. New items get a null key.
    while ((description = context.getStringParameter(decode(-9429, 24166) + index)) != null)
    {
      if (!StringUtils.isBlank(description))
        newItems.add(new Item2(null, key, description, i));
      index++;
    }
    
    // The column map is rebuilt from scratch. OBJECTIVES goes in first with a null label so it
    // stays the first column. If the configured list also holds it, the put below only sets its
    // label and keeps its position.
    values.clear();
    values.put(Column.OBJECTIVES, null);
    final List<Column> configuredFields = readConfiguredFields(context);
    for (Column field : configuredFields)
    {
      // Each configured column's label is read from a parameter named by the column name plus a
      // fixed suffix.
      final String value = context.getStringParameter(field.name() + decode(-9450, -23986));
      values.put(field, value);
    }
    
    this.scope = Visibility.parse(context.getStringParameter(decode(-9430, 19148)));
    
    this.items = newItems;
   
    // Each flag is worked out from both the configured column list and the enabled list read from
    // the request.
    final List<Column> enabledFields = readEnabledFields(context);
    this.objectivesEnabled = isFieldEnabled(configuredFields, enabledFields, Column.OBJECTIVES);
    this.targetDateEnabled = isFieldEnabled(configuredFields, enabledFields, Column.TARGET_DATE);
    this.howEnabled = isFieldEnabled(configuredFields, enabledFields, Column.HOW);
    this.detailsEnabled = isFieldEnabled(configuredFields, enabledFields, Column.DETAILS);
    this.measureEnabled = isFieldEnabled(configuredFields, enabledFields, Column.MEASURE);

    // Returns this same instance, now changed, not a copy.
    return this;
  }

  /**
   *  Insert or update this Objective
   *
   */
  @Override
  public void saveToDatabase(final TransactionContext context, final AppraisalContext appraisalContext, final boolean noContributions)
  {
    // One DAO on the transaction's connection and ID manager carries every delete, update and
    // insert below.
    DetailDao detailDao2 = new DetailDao(context.getConnection(), context.getIDManager());

    // update objective information
    
    int maxIndex = 0;
    // maxIndex is declared outside the item loop, so it holds the highest stored index seen in
    // this item and all earlier ones. It sets how far the blank-row scan below reaches.
    if (this.items != null)
    {
      for (final Item2 item : this.items)
      {
        // Null when the item has no stored details; only the insert pass then runs.
        final List<Detail> details = detailsByKey.get(item.getKey());
        // Indexes of rows already stored for this item, so the insert pass does not create them a
        // second time.
        final Set<Integer> explicitlyFoundIndexes = new HashSet<Integer>();
        
        // Delete emptied details and update the others
        if (details != null)
          for (final Detail detail : details)
          {
            if (detail.index > maxIndex)
              maxIndex = detail.index;
            
            explicitlyFoundIndexes.add(detail.index);
            
            String objectives = null;
            String how = null;
            String abilities = null;
            String measure = null;
            Timestamp targetDate = null;
            
            // Only configured columns are read; the others stay null and are written as null on
            // update.
            for (final Column field : listFields())
            {
              // The name joins column name, item key and index; for column HOW, item key A and
              // index 2 it is HOWA2.
              final String parameterName = field.name() + "" + detail.itemKey + "" + detail.index;
              // An empty input becomes null, so clearing a field counts as removing its value.
              final String value = (String) StringUtils.defaultIfEmpty(context.getStringParameter(parameterName), null);
              switch (field)
              {
                case OBJECTIVES:
                  objectives = value;
                  break;
                  
                case HOW:
                  how = value;
                  break;
                  
                case DETAILS:
                  abilities = value;
                  break;
                  
                case MEASURE:
                  measure = value;
                  break;
                  
                case TARGET_DATE:
                  // The date is parsed from the request under the same name by EKPDate, not read
                  // as a raw string.
                  targetDate = EKPDate.getTimestamp(parameterName, context.getRequest(), context.calendarFactory());
                  break;
              }
            }
              
            // A row whose inputs are all empty or absent is deleted; otherwise all five fields are
            // overwritten and the row is updated in place.
            if (objectives == null && how == null && abilities == null && measure == null && targetDate == null)
            {
              detailDao2.delete(detail.id);
            }
            else
            {
              detail.objectives = objectives;
              detail.how = how;
              detail.abilities = abilities;
              detail.measure = measure;
              detail.targetDate = targetDate;
              
              detailDao2.update(detail);
            }
          }
        // Insert details entered in the empty rows
        for (int i = 1; i < maxIndex + 1 + 3; i++)
        {
          // Scans indexes 1 to maxIndex plus 3. With stored rows 1 and 2, it checks 3, 4 and 5,
          // which are the three blank rows render shows after the highest index. Gaps below
          // maxIndex are checked as well.
          if (explicitlyFoundIndexes.contains(i))
            continue;
          
          String objectives = null;
          String how = null;
          String abilities = null;
          String measure = null;
          Timestamp targetDate = null;
          
          for (final Column field : listFields())
          {
            final String parameterName = field.name() + "" + item.getKey() + "" + i;
            final String value = (String) StringUtils.defaultIfEmpty(context.getStringParameter(parameterName), null);
            switch (field)
            {
              case OBJECTIVES:
                objectives = value;
                break;
                
              case HOW:
                how = value;
                break;
                
              case DETAILS:
                abilities = value;
                break;
                
              case MEASURE:
                measure = value;
                break;
                
              case TARGET_DATE:
                targetDate = EKPDate.getTimestamp(parameterName, context.getRequest(), context.calendarFactory());
                break;
            }
          }
          
          // Inserts only when at least one column has a value. The new Detail has a null id plus
          // the appraisal id, section key, item key and index i.
          if (objectives != null || how != null || abilities != null || measure != null || targetDate != null)
          {
            detailDao2.insert(new Detail(null, appraisalContext.getAppraisalId(), getSectionKey(), item.getKey(), i, objectives, how, abilities, measure, targetDate));
          }
        }
      }
    }
  }

  /**
   * Hidden when printing outside a form, when the section is locked for the
   * current role, or when no entry has all enabled fields filled in.
   *
   */
  @Override
  public boolean isHiddenFrom(final AppraisalContext appraisalContext, final boolean edit, final boolean printOnly, final boolean isForm)
  {
    // Printing outside a form always hides the section, whatever its content.
    if (!isForm && printOnly)
      return true;
    // A role that the scope does not allow never sees the section.
    if (this.isLocked(appraisalContext))
      return true;
    
    // True for every role that does not match APPRAISEE.
    final boolean appraiserView = !AppraisalRole.APPRAISEE.matches(appraisalContext.getRole());
      
    // Visible only when at least one stored detail has every enabled column filled.
    return this.filterEntries(appraiserView).isEmpty();
  }
  
  /**
   * Collects stored details in which every enabled column is filled: text must not be blank and
   * the date must not be null. Columns that are not enabled are not checked, so with none enabled
   * every detail passes. Example: with only OBJECTIVES and TARGET_DATE enabled, a detail with
   * objectives "x" and no date is skipped, and the same detail with a date is kept. A null map
   * gives an empty list.
   */
  private List<Detail> filterEntries(final boolean appraiseeView)
  {
    final List<Detail> results = new ArrayList<Detail>();
    if (detailsByKey != null)
    {
      // getEnabledFields puts all five columns into this map, so the lookups below never unbox
      // null.
      final Map<Column, Boolean> enabledFields = getEnabledFields();
      for (final Map.Entry<String, List<Detail>> entry : detailsByKey.entrySet())
      {
        // Items with no detail list, or an empty one, add nothing.
        if (entry.getValue() == null || entry.getValue().size() == 0)
          continue;
        
        final List<Detail> details = entry.getValue();
        ENTRIES: for (final Detail detail : details)
        {
          if (enabledFields.get(Column.OBJECTIVES) && StringUtils.isBlank(detail.objectives))
            continue ENTRIES;
  
          if (enabledFields.get(Column.HOW) && StringUtils.isBlank(detail.how))
            continue ENTRIES;
          
          if (enabledFields.get(Column.DETAILS) && StringUtils.isBlank(detail.abilities))
            continue ENTRIES;
          
          if (enabledFields.get(Column.MEASURE) && StringUtils.isBlank(detail.measure))
            continue ENTRIES;
          
          if (enabledFields.get(Column.TARGET_DATE) && detail.targetDate == null)
            continue ENTRIES;
          
          results.add(detail);
        }
      }
    }

    return results;
  }

  @Override
  public boolean isLocked(final AppraisalContext appraisalContext)
  {
    // Locked exactly when the scope does not allow the current role; render and isHiddenFrom both
    // depend on this.
    return !this.scope.allows(appraisalContext.getRole());
  }

  public Visibility getScope()
  {
    return this.scope;
  }

  /**
   *  Display Objective Fields
   *
   */
  @Override
  public Element render(final ViewContext context, final String key, final AppraisalContext appraisalContext, final boolean appraiseeView, final boolean isForm, final boolean editMode)
  {
    // True for every role other than APPRAISEE; passed on to each input renderer.
    final boolean appraiserView = !AppraisalRole.APPRAISEE.matches(appraisalContext.getRole());
    final Div container = createContainer(context, null);

    // Inline script assembled from decoded fragments, the section key, and one fragment per
    // configured column; TARGET_DATE uses a fragment of its own instead of its column name.
    Script customJavaScript = new Script();
    customJavaScript.setType(decode(-9412, 28655));
    customJavaScript.setLanguage(decode(-9439, 17479));
    StringBuilder customJavaScriptContent = new StringBuilder();
    customJavaScriptContent.append(decode(-9432, -15745) + getSectionKey() + decode(-9409, -23346));
    customJavaScriptContent.append(decode(-9433, -1060));
    customJavaScriptContent.append(decode(-9449, 7184));
    customJavaScriptContent.append(decode(-9410, 14865));
    customJavaScriptContent.append(decode(-9426, -8219));
    customJavaScriptContent.append(decode(-9452, -14949));
    for (final Column field : this.listFields())
    {
      if (field == Column.TARGET_DATE)
      {
        customJavaScriptContent.append(decode(-9424, -7066));
      }
      else
      {
        customJavaScriptContent.append(decode(-9427, 30266) + field.name() + decode(-9435, 9258));
      }
    }
    customJavaScriptContent.append(decode(-9425, -10652));
    customJavaScriptContent.append(decode(-9421, 16165));
    customJavaScriptContent.append(decode(-9428, -30997));
    customJavaScriptContent.append(decode(-9456, 27662));
    customJavaScriptContent.append(decode(-9423, 13070));
    customJavaScriptContent.append(decode(-9418, 21758));
    customJavaScript.addElement( customJavaScriptContent.toString() );
    container.addElement( customJavaScript );
    
    // Stays 0 unless appraiseeView is set and at least one complete entry exists. While it is 0,
    // no stored row is marked editable.
    int entriesFound = 0;

    if (appraiseeView)
    {
      final List<Detail> filteredEntries = this.filterEntries(appraiserView); 
      entriesFound = filteredEntries.isEmpty() ? 0 : 1;
    }
    container.addElement(new BR());
    // The add button's click handler is built around the section key, which appears twice. The
    // button is disabled while the section is locked.
    final Input addButton = FormFields.button(decode(-9440, -16871), context.getResourceString(decode(-9437, 6407)));
    addButton.setOnClick(decode(-9438, -4586) + getSectionKey() + decode(-9453, 7887) + getSectionKey() + decode(-9414, 1787));
    addButton.setDisabled(isLocked(appraisalContext));
    container.addElement(addButton);

    Table table = new Table().setWidth(decode(-9419, -868));

    // The header row starts with one cell for the checkbox column, which is why numColumns is one
    // more than the field count. Category rows span that full width.
    TR row = new TR();
    row.addElement(new HeaderCell(decode(-9436, -30880)));
    final int numTextColumns = this.listFields().size();
    final int numColumns = numTextColumns + 1;

    for (final Column field : this.listFields())
    {
      row.addElement(new HeaderCell(context.getResourceString(values.get(field))));
    }
    table.addElement(row);
    
    if (items != null && !items.isEmpty())
    {
      // Computed once per render and reused for every stored row.
      final Map<Column, Boolean> enabledFields = getEnabledFields();
      for (Item2 item : this.items)
      {
        // Display category description
        row = new TR(new TD(new B(context.getResourceString(item.getDescription()))).setColSpan(numColumns));
        table.addElement(row);
  
        // Display details
        final List<Detail> details = detailsByKey.get(item.getKey());
        // Highest stored index for this item, or 0 if it has none; the blank rows below are
        // numbered after it.
        int maxRow = 0;
        if (details != null)
        {
          for (Detail detail : details)
          {
            row = new TR();
            // Named by a prefix plus the detail id and grouped under the same prefix plus the
            // section key. The value is item key plus index, the same pair saveToDatabase uses in
            // its parameter names.
            final AccessibleRow checkBox = FormFields.createCheckBoxRow(decode(-9434, 4850) + detail.id, decode(-9434, 4850) + getSectionKey(), detail.itemKey + "" + detail.index, false, "");
            row.addElement(new TD(checkBox.getElement()));
            
            for (final Column field : this.listFields())
            {
              final String key2 = detail.itemKey + "" + detail.index;
              final Object value = this.getValue(field, detail);
              // A lock forces read-only; otherwise the column decides from the appraisal state,
              // the role and the form flag.
              final boolean readOnly = this.isLocked(appraisalContext) ? true : field.isReadOnly(null, appraisalContext.getState(), appraisalContext.getRole(), isForm);
              // Editable only when entriesFound is set and the column is enabled.
              final boolean editable = entriesFound != 0 && enabledFields.get(field) ? true : false;
              row.addElement(field.renderInput(context, key, key2, null, value, readOnly, editable, appraiserView));
            }

            maxRow = detail.index > maxRow ? detail.index : maxRow;
            table.addElement(row);
          }
        }
        
        // Three empty rows for new details
        for (int i2 = maxRow + 1; i2 < maxRow + 1 + 3; i2++)
        {
          // Blank rows take indexes maxRow+1 to maxRow+3; with maxRow 4 they are 5, 6 and 7, the
          // same range saveToDatabase scans for inserts. Their checkbox name uses item key plus
          // index because there is no id yet.
          row = new TR();
          final AccessibleRow checkBox = FormFields.createCheckBoxRow(decode(-9434, 4850) + item.getKey() + "" + i2, decode(-9434, 4850) + getSectionKey(), item.getKey() + "" + i2, false, "");
          row.addElement(new TD(checkBox.getElement()));
          
          for (final Column field : this.listFields())
          {
            switch (field)
            {
              case OBJECTIVES:
              case HOW:
              case DETAILS:
              case MEASURE:
              {
                final String key2 = item.getKey() + "" + i2;
                final boolean readOnly = this.isLocked(appraisalContext) ? true : field.isReadOnly(null, appraisalContext.getState(), appraisalContext.getRole(), isForm);
                // Text columns start as "" and TARGET_DATE as null; blank rows are never marked
                // editable.
                row.addElement(field.renderInput(context, key, key2, null, "", readOnly, false, appraiserView));
                break;
              }
              
              case TARGET_DATE:
              {
                final String key2 = item.getKey() + "" + i2;
                final boolean readOnly = this.isLocked(appraisalContext) ? true : field.isReadOnly(null, appraisalContext.getState(), appraisalContext.getRole(), isForm);
                row.addElement(field.renderInput(context, key, key2, null, null, readOnly, false, appraiserView));
                break;
              }
              
            }
          }
          
          table.addElement(row);
        }
      }
    }
    container.addElement(new P().addElement(table));
    return container;
  }

  @Override
  public Element renderReadOnly(final ViewContext context, final AppraisalContext appraisalContext, final boolean printOnly)
  {
    // Like render, but with no script, button, checkbox column or blank rows. Category rows
    // therefore span only the column count, and cells use renderValue instead of inputs.
    final Div container = this.createContainer(context, null);
    
    Table table = new Table().setWidth(decode(-9419, -868));

    TR row = new TR();

    for (final Column field : this.listFields())
    {
      row.addElement(new HeaderCell(context.getResourceString(values.get(field))));
    }
    table.addElement(row);
    
    if (this.items != null)
    {
      for (Item2 item : this.items)
      {
        // Display category description
        row = new TR(new TD(new B(context.getResourceString(item.getDescription()))).setColSpan(this.listFields().size()));
        table.addElement(row);
  
        // Display details
        final List<Detail> details = detailsByKey.get(item.getKey());
        // Items with no stored details show only their category row.
        if (details != null)
          for (Detail detail : details)
          {
            row = new TR();
    
            for (final Column field : this.listFields())
            {
              row.addElement(field.renderValue(context, null, this.getValue(field, detail)));
            }
            
            table.addElement(row);
          }
      }
    }
    container.addElement(new P().addElement(table));
    return container;
  }

  /**
   *  Gets the items of this section.
   *
   */
  public List<Item2> getItems()
  {
    return this.items;
  }

  /**
   * Renders the summary of this section.
   * 
   * @param context
   *          the context
   * @param container
   *          the container
   * @param settings
   *          the settings
   */
  private void renderSummary(final ViewContext context, final Div container, final AppraisalSettings settings)
  {
    // Titled from a bundle string; holds the shared summary table followed by the visibility
    // setting for the current scope.
    final FieldSet heading = FormFields.createFieldSet(context.getBundle().getString(decode(-9411, 9766)));
    
    heading.addElement(renderSummaryTable(context, this, settings));
    heading.addElement(renderVisibility(context, this.scope, false));
    
    container.addElement(heading);
  }
  
  /**
   * Render form fields.
   * 
   * @param context
   *          the context
   * @param container
   *          the container
   * @param appraisal
   *          the appraisal
   */
  private void renderFormFields(final ViewContext context, final Div container, final Appraisal appraisal)
  {
    // Lists column settings for all five columns with the current column list and labels, then a
    // table with one row per existing item and a final row for a new item.
    final FieldSet editor = FormFields.createFieldSet(context.getBundle().getString(decode(-9454, 21999)));
    
    final RowSpanHelper rsHelper = new RowSpanHelper();
    
    editor.addElement(renderFieldSettings(context, new Column[] { Column.OBJECTIVES, Column.HOW, Column.DETAILS, Column.MEASURE, Column.TARGET_DATE }, this.listFields(), this.values, appraisal.hasCount()));
    
    editor.addElement(context.getResourceString(decode(-9455, 23713)));
    
    final Table formTable = new Table();
    RowSpanHelper.prepare(formTable);
    formTable.addElement(new TR().addElement(new HeaderCell(context.getResourceString(decode(-9422, 25799)))).addElement(new HeaderCell(context.getResourceString(decode(-9451, 15263)))));
    
    if (this.items != null)
      for (Item2 item : this.items)
      {
        // Uses the same parameter prefix plus item key that readFromRequest reads the description
        // back from.
        final CheckBox descriptionRow = FormFields.createTextField(decode(-9417, -30108) + item.getKey(), item.getDescription(), 1000, 50, "");
        // Ticking this sends the item key under the parameter that readFromRequest treats as
        // removal.
        final CheckBox deleteRow = FormFields.createCheckBox(decode(-9420, 18570), item.getKey(), false, "");
        // Once the appraisal has a usage count above zero, items cannot be removed.
        final boolean disabled = appraisal.usageCount > 0;
        deleteRow.getInput().setDisabled(disabled);
        formTable.addElement(new TR().addElement(new TD(deleteRow.getInput()).setAlign(decode(-9413, -2257))).addElement(new TD(descriptionRow.getInput())));
      }
    
    {
      // The new-item description is disabled under the same usage rule, so items cannot be added
      // either.
      final CheckBox descriptionRow = FormFields.createTextField(decode(-9416, 17287), "", 1000, 50, "");
      final boolean disabled = appraisal.usageCount > 0;
      descriptionRow.getInput().setDisabled(disabled);
      TR row;
      formTable.addElement(row = new TR()
        .addElement(new TD(new Input(decode(-9415, 17992)).setDisabled(true)).setAlign(decode(-9413, -2257)))
        .addElement(new TD(rsHelper.wrap(descriptionRow.getInput()))));
      
      // The row is registered with the page buffer through the row-span helper that wrapped its
      // input.
      rsHelper.register(context.getPageBuffer(), row);
    }
    
    editor.addElement(formTable);
    
    container.addElement(editor);
  }

  @Override
  public void renderInto(final Div container, final ViewContext context, final Appraisal appraisal, final Map<String, SectionSettings> settings, final AppraisalSettings formSettings)
  {
    // Summary first, then the form fields; this order is the order they appear in the container.
    this.renderSummary(context, container, formSettings);
    this.renderFormFields(context, container, appraisal);
  }

  @Override
  public List<String> listKeys()
  {
    // Always an empty, unmodifiable list.
    return Collections.emptyList();
  }
  
  public boolean isObjectivesEnabled()
  {
    return this.objectivesEnabled;
  }
  
  public boolean isTargetDateEnabled()
  {
    return this.targetDateEnabled;
  }
  
  public boolean isHowEnabled()
  {
    return this.howEnabled;
  }
  
  public boolean isDetailsEnabled()
  {
    return this.detailsEnabled;
  }
  
  public boolean isMeasureEnabled()
  {
    return this.measureEnabled;
  }
  
  @Override
  protected Map<Column, Boolean> getEnabledFields()
  {
    // Starts from the base map and overwrites all five columns. A column is enabled only when its
    // flag is set and it is present in values. With measureEnabled true but MEASURE not
    // configured, MEASURE maps to false.
    final Map<Column, Boolean> results = super.getEnabledFields();
    final List<Column> configuredFields = this.listFields();
    results.put(Column.OBJECTIVES, this.objectivesEnabled && configuredFields.contains(Column.OBJECTIVES));
    results.put(Column.TARGET_DATE, this.targetDateEnabled && configuredFields.contains(Column.TARGET_DATE));
    results.put(Column.HOW, this.howEnabled && configuredFields.contains(Column.HOW));
    results.put(Column.DETAILS, this.detailsEnabled && configuredFields.contains(Column.DETAILS));
    results.put(Column.MEASURE, this.measureEnabled && configuredFields.contains(Column.MEASURE));
    return results;
  }

  /**
   * XORs each char with the key combined with a mask that repeats every 7 positions, then interns
   * the result. The do-while runs the body before any check, so the segment must hold at least one
   * char.
   */
  private static String unmask(final String segment, final int key)
  {
    final char[] chars = segment.toCharArray();
    int index = 0;
    do
    {
      chars[index] = (char) (chars[index] ^ (key ^ segmentMask(index % 7)));
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }

  /**
   * Gives the mask for positions 0 to 6. Position 6, the only other value index % 7 can take,
   * falls to the default.
   */
  private static int segmentMask(final int position)
  {
    switch (position)
    {
      case 0: return 196;
      case 1: return 34;
      case 2: return 249;
      case 3: return 200;
      case 4: return 119;
      case 5: return 36;
      default: return 169;
    }
  }

  /**
   * The slot is the low 16 bits of index XOR a fixed constant and must land within the 40 table
   * slots. The first call decodes that slot and caches it; later calls return the cached string
   * and ignore seed.
   */
  private static String decode(final int index, final int seed)
  {
    final int slot = (index ^ 0xffffdb34) & 0xffff;
    if (decodedStrings[slot] == null)
    {
      final char[] chars = encodedStrings[slot].toCharArray();
      // The first char's low byte, passed through the table, gives an offset subtracted from both
      // starting keys.
      final int offset = substitution(chars[0] & 0xff);
      // The low byte of seed keys even positions and the next byte keys odd ones. Negative results
      // wrap into 0 to 255: 10 minus an offset of 30 gives -20, which becomes 236.
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0)
        oddKey += 256;
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each char its key is rotated right by 3 within 8 bits and XORed with the decoded
          // char, so each char depends on the earlier ones of the same parity. A key of 1 rotates
          // to 32.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Maps a byte from 0 to 255 to another byte by table lookup. The argument is masked to a byte,
   * so only 255 reaches the default.
   */
  private static int substitution(final int value)
  {
    switch (value)
    {
      case 0: return 77;
      case 1: return 38;
      case 2: return 168;
      case 3: return 164;
      case 4: return 42;
      case 5: return 224;
      case 6: return 20;
      case 7: return 184;
      case 8: return 62;
      case 9: return 231;
      case 10: return 230;
      case 11: return 232;
      case 12: return 215;
      case 13: return 80;
      case 14: return 133;
      case 15: return 157;
      case 16: return 185;
      case 17: return 201;
      case 18: return 83;
      case 19: return 88;
      case 20: return 53;
      case 21: return 14;
      case 22: return 114;
      case 23: return 45;
      case 24: return 68;
      case 25: return 235;
      case 26: return 172;
      case 27: return 209;
      case 28: return 22;
      case 29: return 50;
      case 30: return 31;
      case 31: return 163;
      case 32: return 204;
      case 33: return 143;
      case 34: return 196;
      case 35: return 56;
      case 36: return 85;
      case 37: return 94;
      case 38: return 234;
      case 39: return 237;
      case 40: return 91;
      case 41: return 124;
      case 42: return 145;
      case 43: return 87;
      case 44: return 245;
      case 45: return 241;
      case 46: return 138;
      case 47: return 130;
      case 48: return 242;
      case 49: return 1;
      case 50: return 81;
      case 51: return 181;
      case 52: return 19;
      case 53: return 210;
      case 54: return 15;
      case 55: return 188;
      case 56: return 104;
      case 57: return 251;
      case 58: return 97;
      case 59: return 3;
      case 60: return 25;
      case 61: return 79;
      case 62: return 6;
      case 63: return 183;
      case 64: return 54;
      case 65: return 249;
      case 66: return 122;
      case 67: return 179;
      case 68: return 57;
      case 69: return 103;
      case 70: return 0;
      case 71: return 106;
      case 72: return 142;
      case 73: return 29;
      case 74: return 174;
      case 75: return 219;
      case 76: return 239;
      case 77: return 71;
      case 78: return 100;
      case 79: return 121;
      case 80: return 214;
      case 81: return 13;
      case 82: return 159;
      case 83: return 147;
      case 84: return 11;
      case 85: return 127;
      case 86: return 166;
      case 87: return 7;
      case 88: return 115;
      case 89: return 46;
      case 90: return 70;
      case 91: return 74;
      case 92: return 60;
      case 93: return 95;
      case 94: return 187;
      case 95: return 212;
      case 96: return 131;
      case 97: return 158;
      case 98: return 169;
      case 99: return 5;
      case 100: return 132;
      case 101: return 203;
      case 102: return 220;
      case 103: return 129;
      case 104: return 117;
      case 105: return 43;
      case 106: return 226;
      case 107: return 16;
      case 108: return 243;
      case 109: return 200;
      case 110: return 139;
      case 111: return 207;
      case 112: return 225;
      case 113: return 34;
      case 114: return 149;
      case 115: return 96;
      case 116: return 167;
      case 117: return 113;
      case 118: return 216;
      case 119: return 58;
      case 120: return 152;
      case 121: return 107;
      case 122: return 195;
      case 123: return 246;
      case 124: return 41;
      case 125: return 177;
      case 126: return 92;
      case 127: return 134;
      case 128: return 36;
      case 129: return 250;
      case 130: return 197;
      case 131: return 111;
      case 132: return 173;
      case 133: return 105;
      case 134: return 73;
      case 135: return 189;
      case 136: return 223;
      case 137: return 144;
      case 138: return 236;
      case 139: return 146;
      case 140: return 160;
      case 141: return 213;
      case 142: return 89;
      case 143: return 40;
      case 144: return 78;
      case 145: return 165;
      case 146: return 180;
      case 147: return 52;
      case 148: return 86;
      case 149: return 211;
      case 150: return 28;
      case 151: return 205;
      case 152: return 59;
      case 153: return 221;
      case 154: return 82;
      case 155: return 161;
      case 156: return 148;
      case 157: return 254;
      case 158: return 238;
      case 159: return 102;
      case 160: return 175;
      case 161: return 156;
      case 162: return 2;
      case 163: return 12;
      case 164: return 140;
      case 165: return 76;
      case 166: return 35;
      case 167: return 32;
      case 168: return 27;
      case 169: return 110;
      case 170: return 199;
      case 171: return 33;
      case 172: return 233;
      case 173: return 84;
      case 174: return 116;
      case 175: return 218;
      case 176: return 155;
      case 177: return 150;
      case 178: return 67;
      case 179: return 108;
      case 180: return 154;
      case 181: return 61;
      case 182: return 136;
      case 183: return 47;
      case 184: return 21;
      case 185: return 190;
      case 186: return 51;
      case 187: return 64;
      case 188: return 10;
      case 189: return 123;
      case 190: return 192;
      case 191: return 98;
      case 192: return 141;
      case 193: return 17;
      case 194: return 252;
      case 195: return 126;
      case 196: return 63;
      case 197: return 217;
      case 198: return 24;
      case 199: return 137;
      case 200: return 23;
      case 201: return 247;
      case 202: return 240;
      case 203: return 176;
      case 204: return 151;
      case 205: return 227;
      case 206: return 162;
      case 207: return 171;
      case 208: return 170;
      case 209: return 228;
      case 210: return 253;
      case 211: return 208;
      case 212: return 244;
      case 213: return 9;
      case 214: return 26;
      case 215: return 18;
      case 216: return 194;
      case 217: return 182;
      case 218: return 206;
      case 219: return 191;
      case 220: return 39;
      case 221: return 125;
      case 222: return 30;
      case 223: return 66;
      case 224: return 118;
      case 225: return 69;
      case 226: return 255;
      case 227: return 222;
      case 228: return 112;
      case 229: return 120;
      case 230: return 99;
      case 231: return 65;
      case 232: return 90;
      case 233: return 198;
      case 234: return 193;
      case 235: return 49;
      case 236: return 75;
      case 237: return 8;
      case 238: return 101;
      case 239: return 109;
      case 240: return 48;
      case 241: return 178;
      case 242: return 72;
      case 243: return 135;
      case 244: return 44;
      case 245: return 128;
      case 246: return 153;
      case 247: return 202;
      case 248: return 55;
      case 249: return 229;
      case 250: return 37;
      case 251: return 248;
      case 252: return 119;
      case 253: return 4;
      case 254: return 93;
      default: return 186;
    }
  }
}
