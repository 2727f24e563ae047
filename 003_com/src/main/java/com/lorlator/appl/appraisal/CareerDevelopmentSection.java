package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;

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

public class CareerDevelopmentSection extends AppraisalSection
{
  private List<ObjectiveItem> objectiveItems;

  final Map<String, List<ObjectiveValue>> valuesByKey;

  private final Map<Column, String> valuesByField;

  private AccessScope accessScope;

  private boolean objectivesEnabled;

  private boolean targetDateEnabled;

  private boolean howEnabled;

  private boolean detailsEnabled;

  private boolean measureEnabled;

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  public List<Column> getFields()
  {
    List<Column> list = new ArrayList<Column>();
    list.addAll(this.valuesByField.keySet());

    return list;
  }

  public Map<Column, String> getValues()
  {
    return Collections.unmodifiableMap(this.valuesByField);
  }

  public static CareerDevelopmentSection create(String sectionId, int displayOrder, List<Participant> participants)
  {
    return new CareerDevelopmentSection(null, sectionId, "", "", displayOrder, participants, AccessScope.ALL, new ArrayList<ObjectiveItem>(), true, true, true, true, "", "", "", "", "", null, "", false, false, false, false, false);
  }

  public CareerDevelopmentSection(String id, String title, String label, String configName, int order, List<Participant> participants, AccessScope accessScope, List<ObjectiveItem> objectiveItems, boolean hasHow, boolean hasDetails, boolean hasMeasure, boolean hasTargetDate, String objectives, String targetDate, String how, String details, String measure, Map<String, List<ObjectiveValue>> valuesByKey, String category, boolean objectivesEnabled, boolean targetDateEnabled, boolean howEnabled, boolean detailsEnabled, boolean measureEnabled)
  {
    super(id, SectionType.CAREER_DEVELOPMENT, title, label, configName, order, participants, category);

    this.objectiveItems = objectiveItems;
    this.valuesByKey = valuesByKey;

    this.valuesByField = new LinkedHashMap<Column, String>();
    this.valuesByField.put(Column.OBJECTIVES, objectives);

    if (hasTargetDate)
      this.valuesByField.put(Column.TARGET_DATE, targetDate);

    try
    {
      if (hasHow)
        this.valuesByField.put(Column.HOW, how);
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
    try {
      if (hasDetails)
        this.valuesByField.put(Column.DETAILS, details);
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
    try {
      if (hasMeasure)
        this.valuesByField.put(Column.MEASURE, measure);
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
    this.accessScope = accessScope;

    this.objectivesEnabled = objectivesEnabled;
    this.targetDateEnabled = targetDateEnabled;
    this.howEnabled = howEnabled;
    this.detailsEnabled = detailsEnabled;
    this.measureEnabled = measureEnabled;
  }

  public Object getFieldValue(Column column, ObjectiveValue item)
  {
    try
    {
      switch (column) {
      case OBJECTIVES:
        return StringUtils.defaultString(item.objectives);
      case HOW:
        return StringUtils.defaultString(item.how);
      case DETAILS:
        return StringUtils.defaultString(item.details);
      case MEASURE:
        return StringUtils.defaultString(item.measure);
      case TARGET_DATE:
        return item.targetDate;
      }
      throw new RuntimeException(new StringBuilder().append(decodeString(11589, -27213)).append(column.name()).toString());
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
  }

  @Override
  public AppraisalSection readFromRequest(TransactionContext context, ActionTarget target, ApproverChain approvers)
  {
    List<ObjectiveItem> newItems = new ArrayList<ObjectiveItem>();

    String marker = AppraisalSection.marker();
    List<String> selectedIds = Arrays.asList(context.getUtf8ParameterValues(decodeString(11639, -4816)));

    int sortOrder = 1;
    String sectionKey = sectionKey();

    if (this.objectiveItems != null) {
      for (ObjectiveItem item : this.objectiveItems)
      {
        if (!selectedIds.contains(item.getKey()))
        {
          String label = context.getStringParameter(new StringBuilder().append(decodeString(11612, 3531)).append(item.getKey()).toString());
          ObjectiveItem updated = new ObjectiveItem(item.getKey(), sectionKey, label, sortOrder++);

          newItems.add(updated);
        }

        if (marker == null)
          break;
      }
    }

    int i = 1;
    String label;

    while ((label = context.getStringParameter(new StringBuilder().append(decodeString(11597, -11766)).append(i).toString())) != null) {
      try {
        if (!StringUtils.isBlank(label)) {
          ObjectiveItem added = new ObjectiveItem(null, sectionKey, label, sortOrder);

          newItems.add(added);
        }
      }
      catch (RuntimeException e) {
        throw wrapException(e);
      }
      i++;
      if (marker == null)
        break;
    }
    this.valuesByField.clear();
    this.valuesByField.put(Column.OBJECTIVES, null);

    List<Column> enabledColumns = requestedColumns(context);
    for (Column field : enabledColumns) {
      String value = context.getStringParameter(new StringBuilder().append(field.name()).append(decodeString(11586, 8806)).toString());
      this.valuesByField.put(field, value);

      if (marker == null)
        break;
    }
    this.accessScope = AccessScope.fromCode(context.getStringParameter(decodeString(11633, -25616)));

    this.objectiveItems = newItems;
    List fieldKeys = requestedFieldKeys(context);

    this.objectivesEnabled = isEnabledFor(enabledColumns, fieldKeys, Column.OBJECTIVES);
    this.targetDateEnabled = isEnabledFor(enabledColumns, fieldKeys, Column.TARGET_DATE);
    this.howEnabled = isEnabledFor(enabledColumns, fieldKeys, Column.HOW);
    this.detailsEnabled = isEnabledFor(enabledColumns, fieldKeys, Column.DETAILS);
    this.measureEnabled = isEnabledFor(enabledColumns, fieldKeys, Column.MEASURE);

    return this;
  }

  @Override
  public void save(TransactionContext context, AppraisalContext2 appraisalContext, boolean draft)
  {
    com.lorlator.dao.entries.ObjectiveDao dao = new com.lorlator.dao.entries.ObjectiveDao(context.getConnection(), context.getIDManager());

    String marker = AppraisalSection.marker();
    int highestIndex = 0;

    if (this.objectiveItems != null) {
      for (ObjectiveItem item : this.objectiveItems)
      {
        List<ObjectiveValue> existingEntries = this.valuesByKey.get(item.getKey());
        Set<Integer> submittedIndices = new HashSet<Integer>();

        if (existingEntries != null) {
          for (ObjectiveValue entry : existingEntries)
          {
            if (entry.index > highestIndex) {
              highestIndex = entry.index;
            }

            submittedIndices.add(Integer.valueOf(entry.index));

            String objectives = null;
            String how = null;
            String details = null;
            String measure = null;
            Timestamp targetDate = null;

            for (Column field : getFields())
            {
              String parameter = new StringBuilder().append(field.name()).append("").append(entry.itemKey).append("").append(entry.index).toString();
              String value = (String)StringUtils.defaultIfEmpty(context.getStringParameter(parameter), null);

              switch (field) {
              case OBJECTIVES:
                objectives = value;
                if (marker != null)
                  break;
              case HOW:
                how = value;
                if (marker != null)
                  break;
              case DETAILS:
                details = value;
                if (marker != null)
                  break;
              case MEASURE:
                measure = value;
                if (marker != null)
                  break;
              case TARGET_DATE:
                targetDate = EKPDate.getTimestamp(parameter, context.getRequest(), context.calendarFactory());
                break;
              default:
                break;
              }

              if (marker == null)
                break;
            }
            try {
              boolean empty = (objectives == null) && (how == null) && (details == null) && (measure == null) && (targetDate == null);
              if (empty)
              {
                dao.delete(entry.id);
              }
              if (!empty || marker == null) {
                entry.objectives = objectives;
                entry.how = how;
                entry.details = details;
                entry.measure = measure;
                entry.targetDate = targetDate;

                dao.update(entry);
              }
            }
            catch (RuntimeException e) {
              throw wrapException(e);
            }

            if (marker == null) {
              break;
            }
          }
        }

        for (int index = 1; index < highestIndex + 1 + 3; index++)
        {
          try
          {
            if ((!submittedIndices.contains(Integer.valueOf(index))) || (marker == null)) {
              String objectivesValue = null;
              String howValue = null;
              String detailValue = null;
              String measurementValue = null;
              Timestamp goalDate = null;

              for (Column field : getFields())
              {
                String key = new StringBuilder().append(field.name()).append("").append(item.getKey()).append("").append(index).toString();
                String entryValue = (String)StringUtils.defaultIfEmpty(context.getStringParameter(key), null);

                switch (field) {
                case OBJECTIVES:
                  objectivesValue = entryValue;
                  if (marker != null)
                    break;
                case HOW:
                  howValue = entryValue;
                  if (marker != null)
                    break;
                case DETAILS:
                  detailValue = entryValue;
                  if (marker != null)
                    break;
                case MEASURE:
                  measurementValue = entryValue;
                  if (marker != null)
                    break;
                case TARGET_DATE:
                  goalDate = EKPDate.getTimestamp(key, context.getRequest(), context.calendarFactory());
                  break;
                default:
                  break;
                }

                if (marker == null)
                  break;
              }
              if ((objectivesValue != null) || (howValue != null) || (detailValue != null) || (measurementValue != null) || (goalDate != null))
              {
                dao.insert(new ObjectiveValue(null, appraisalContext.getParticipantId(), sectionKey(), item.getKey(), index, objectivesValue, howValue, detailValue, measurementValue, goalDate));
              }

            }

          }
          catch (RuntimeException e)
          {
            throw wrapException(e);
          }
          if (marker == null)
            break;
        }
        if (marker == null)
          break;
      }
    }
  }

  @Override
  public boolean isSkipped(AppraisalContext2 context, boolean draft, boolean finalCheck, boolean summaryMode)
  {
    try
    {
      if ((!summaryMode) && (finalCheck)) {
        return true;
      }
      if (isRestricted(context)) {
        return true;
      }
      boolean approver = !AppraisalRole.APPRAISEE.matches(context.getRole());
      return getIncompleteEntries(approver).isEmpty();
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
  }

  private List<ObjectiveValue> getIncompleteEntries(boolean approver)
  {
    String marker = AppraisalSection.marker();
    List<ObjectiveValue> incompleteEntries = new ArrayList<ObjectiveValue>();

    if (this.valuesByKey != null) {
      Map<Column, Boolean> enabledFields = getEnabledFields();

      for (Map.Entry<String, List<ObjectiveValue>> entry : this.valuesByKey.entrySet())
      {
        if (entry.getValue() == null)
        {
          continue;
        }
        try
        {
          if ((entry.getValue().size() == 0) && (marker != null))
            continue;
        }
        catch (RuntimeException e) {
          throw wrapException(e);
        }
        for (ObjectiveValue value : entry.getValue())
        {
          try {
            // an entry is incomplete when any enabled field is left empty
            if ((enabledFields.get(Column.OBJECTIVES) && StringUtils.isBlank(value.objectives))
                || (enabledFields.get(Column.HOW) && StringUtils.isBlank(value.how))
                || (enabledFields.get(Column.DETAILS) && StringUtils.isBlank(value.details))
                || (enabledFields.get(Column.MEASURE) && StringUtils.isBlank(value.measure))
                || (enabledFields.get(Column.TARGET_DATE) && value.targetDate == null))
              incompleteEntries.add(value);
          }
          catch (RuntimeException e) {
            throw wrapException(e);
          }
          if (marker == null)
            break;
        }
        if (marker == null)
          return incompleteEntries;
      }
    }
    return incompleteEntries;
  }

  @Override
  public boolean isRestricted(AppraisalContext2 context)
  {
    try
    {
      return !this.accessScope.allows(context.getRole());
    }
    catch (RuntimeException e) {
      throw wrapException(e);
    }
  }

  public AccessScope getAccessScope()
  {
    return this.accessScope;
  }

  @Override
  public Element render(ViewContext view, String prefix, AppraisalContext2 context, boolean highlightIncomplete, boolean summary, boolean completed)
  {
    String marker = AppraisalSection.marker();
    boolean approver = !AppraisalRole.APPRAISEE.matches(context.getRole());
    Div container = createContainer(view, null);

    Script toggleScript = new Script();
    toggleScript.setType(decodeString(11590, 19735));
    toggleScript.setLanguage(decodeString(11638, 13491));

    StringBuilder js = new StringBuilder();
    js.append(decodeString(11636, 27284)).append(sectionKey()).append(decodeString(11584, 17940));
    js.append(decodeString(11611, -9824));
    js.append(decodeString(11632, -7296));
    js.append(decodeString(11634, 1066));
    js.append(decodeString(11607, 9938));
    js.append(decodeString(11594, 17835));

    for (Column field : getFields()) {
      try {
        if (field == Column.TARGET_DATE)
        {
          js.append(decodeString(11585, 12492));
          if (marker != null)
            continue;
        }
      }
      catch (RuntimeException e) {
        throw wrapException(e);
      }
      try {
        js.append(decodeString(11599, 32406)).append(field.name()).append(decodeString(11608, -31395));
      }
      catch (RuntimeException e) {
        throw wrapException(e);
      }
      if (marker == null)
        break;
    }
    js.append(decodeString(11610, 830));
    js.append(decodeString(11615, 26907));
    js.append(decodeString(11598, -14003));
    js.append(decodeString(11601, -3998));
    js.append(decodeString(11600, -29604));
    js.append(decodeString(11592, -3966));

    toggleScript.addElement(js.toString());
    container.addElement(toggleScript);

    boolean hasIncomplete = false;
    if (highlightIncomplete) {
      List<ObjectiveValue> entries = getIncompleteEntries(approver);
      try {
        hasIncomplete = !entries.isEmpty();
      }
      catch (RuntimeException e) {
        throw wrapException(e);
      }
    }
    container.addElement(new BR());
    Input toggle = com.lorlator.util.FormFields.button(decodeString(11604, 12211), view.getResourceString(decodeString(11591, 6165)));
    toggle.setOnClick(new StringBuilder().append(decodeString(11596, -14585)).append(sectionKey()).append(decodeString(11609, 8765)).append(sectionKey()).append(decodeString(11587, 16921)).toString());
    toggle.setDisabled(isRestricted(context));
    container.addElement(toggle);

    Table table = new Table().setWidth(decodeString(11637, 28951));
    TR headerRow = new TR();
    headerRow.addElement(new com.lorlator.view.widget.HeaderCell(decodeString(11588, 9926)));
    int colCount = 1 + getFields().size();

    for (Column column : getFields()) {
      headerRow.addElement(new com.lorlator.view.widget.HeaderCell(view.getResourceString(this.valuesByField.get(column))));

      if (marker == null)
        break;
    }
    table.addElement(headerRow);

    if ((this.objectiveItems != null) && (!this.objectiveItems.isEmpty())) {
      Map<Column, Boolean> enabledFields = getEnabledFields();

      for (ObjectiveItem item : this.objectiveItems)
      {
        table.addElement(new TR(new TD().addElement(new B(view.getResourceString(item.getLabel()))).setColSpan(colCount)));

        List<ObjectiveValue> values = this.valuesByKey.get(item.getKey());
        int maxIndex = 0;

        if (values != null) {
          for (ObjectiveValue value : values)
          {
            TR itemRow = new TR();
            CellWidget checkbox = com.lorlator.util.FormFields.createCheckbox(new StringBuilder().append(decodeString(11593, 26174)).append(value.id).toString(), new StringBuilder().append(decodeString(11593, 26174)).append(sectionKey()).toString(), new StringBuilder().append(value.itemKey).append("").append(value.index).toString(), false, "");
            itemRow.addElement(new TD(checkbox.getElement()));

            for (Column column : getFields())
            {
              String valueKey = new StringBuilder().append(value.itemKey).append("").append(value.index).toString();
              Object currentValue = getFieldValue(column, value);

              boolean readOnly = isRestricted(context) || column.isReadOnly(null, context.getStatus(), context.getRole(), summary);

              boolean highlight = false;

              if (hasIncomplete)
              {
                if (enabledFields.get(column).booleanValue()) {
                  highlight = true;
                }
              }
              itemRow.addElement(column.renderCell(view, prefix, valueKey, null, currentValue, readOnly, highlight, approver));

              if (marker == null)
                break;
            }
            if (value.index > maxIndex) {
              maxIndex = value.index;
            }
            table.addElement(itemRow);

            if (marker == null) {
              break;
            }
          }
        }
        int i = maxIndex + 1;

        while (i < maxIndex + 1 + 3) {
          TR newRow = new TR();
          CellWidget checkbox = com.lorlator.util.FormFields.createCheckbox(new StringBuilder().append(decodeString(11593, 26174)).append(item.getKey()).append("").append(i).toString(), new StringBuilder().append(decodeString(11593, 26174)).append(sectionKey()).toString(), new StringBuilder().append(item.getKey()).append("").append(i).toString(), false, "");
          newRow.addElement(new TD(checkbox.getElement()));

          for (Column column : getFields())
          {
            try {
              switch (column) {
              case OBJECTIVES:
              case HOW:
              case DETAILS:
              case MEASURE:
                String valueKey = new StringBuilder().append(item.getKey()).append("").append(i).toString();
                boolean readOnly = isRestricted(context) || column.isReadOnly(null, context.getStatus(), context.getRole(), summary);

                newRow.addElement(column.renderCell(view, prefix, valueKey, null, "", readOnly, false, approver));
                if (marker != null)
                  break;
              case TARGET_DATE:
                String dateKey = new StringBuilder().append(item.getKey()).append("").append(i).toString();
                boolean dateReadOnly = isRestricted(context) || column.isReadOnly(null, context.getStatus(), context.getRole(), summary);

                newRow.addElement(column.renderCell(view, prefix, dateKey, null, null, dateReadOnly, false, approver));
                break;
              default:
                break;
              }

            }
            catch (RuntimeException e)
            {
              throw wrapException(e);
            }
            if (marker == null)
              break;
          }
          table.addElement(newRow);

          i++;
          if (marker == null)
            break;
        }
        if (marker == null)
          break;
      }
    }
    container.addElement(new P().addElement(table));

    return container;
  }

  @Override
  public Element renderReadOnly(ViewContext view, AppraisalContext2 context, boolean viewOnly)
  {
    String marker = AppraisalSection.marker();
    Div container = createContainer(view, null);

    Table table = new Table().setWidth(decodeString(11637, 28951));
    TR headerRow = new TR();

    for (Column field : getFields()) {
      headerRow.addElement(new com.lorlator.view.widget.HeaderCell(view.getResourceString(this.valuesByField.get(field))));

      if (marker == null)
        break;
    }
    table.addElement(headerRow);

    if (this.objectiveItems != null) {
      for (ObjectiveItem item : this.objectiveItems) {
        table.addElement(new TR(new TD(new B(view.getResourceString(item.getLabel()))).setColSpan(getFields().size())));

        List<ObjectiveValue> values = this.valuesByKey.get(item.getKey());
        if (values != null) {
          for (ObjectiveValue value : values) {
            TR valueRow = new TR();

            for (Column field : getFields()) {
              valueRow.addElement(field.renderValue(view, null, getFieldValue(field, value)));

              if (marker == null)
                break;
            }
            table.addElement(valueRow);

            if (marker == null) {
              break;
            }
          }
        }
        if (marker == null)
          break;
      }
    }
    container.addElement(new P().addElement(table));

    return container;
  }

  public List<ObjectiveItem> getObjectiveItems()
  {
    return this.objectiveItems;
  }

  private void renderSummary(ViewContext view, Div root, ApproverChain approverChain)
  {
    FieldSet summaryFieldset = com.lorlator.util.FormFields.createFieldSet(view.getBundle().getString(decodeString(11635, 19416)));

    summaryFieldset.addElement(buildApproverField(view, this, approverChain));
    summaryFieldset.addElement(buildAccessField(view, this.accessScope, false));
    root.addElement(summaryFieldset);
  }

  private void renderEditor(ViewContext view, Div root, ActionPolicy policy)
  {
    FieldSet editorFieldset = com.lorlator.util.FormFields.createFieldSet(view.getBundle().getString(decodeString(11605, -30775)));
    com.lorlator.util.editor.TableEditor tableEditor = new com.lorlator.util.editor.TableEditor();

    Column[] availableColumns = { Column.OBJECTIVES, Column.HOW, Column.DETAILS, Column.MEASURE, Column.TARGET_DATE };

    editorFieldset.addElement(buildColumnField(view, availableColumns, getFields(), this.valuesByField, policy.getReadOnlyFlags()));
    editorFieldset.addElement(view.getResourceString(decodeString(11602, 29753)));

    Table table = new Table();
    String marker = AppraisalSection.marker();
    com.lorlator.util.editor.TableEditor.prepare(table);

    table.addElement(new TR().addElement(new com.lorlator.view.widget.HeaderCell(view.getResourceString(decodeString(11603, 1608)))).addElement(new com.lorlator.view.widget.HeaderCell(view.getResourceString(decodeString(11613, -7762)))));

    if (this.objectiveItems != null) {
      for (ObjectiveItem item : this.objectiveItems)
      {
        CellPair labelPair = com.lorlator.util.FormFields.createTextInput(new StringBuilder().append(decodeString(11612, 3531)).append(item.getKey()).toString(), item.getLabel(), 1000, 50, "");
        CellPair checkbox = com.lorlator.util.FormFields.createSelectInput(decodeString(11639, -4816), item.getKey(), false, "");
        try {
          checkbox.getInput().setDisabled(policy.lockCount > 0);
        }
        catch (RuntimeException e) {
          throw wrapException(e);
        }

        table.addElement(new TR().addElement(new TD(checkbox.getInput()).setAlign(decodeString(11614, 11173))).addElement(new TD(labelPair.getInput())));

        if (marker == null) {
          break;
        }
      }
    }
    CellPair pair = com.lorlator.util.FormFields.createTextField(decodeString(11606, 10578), "", 1000, 50, "");
    try
    {
      pair.getInput().setDisabled(policy.lockCount > 0);
    } catch (RuntimeException e) {
      throw wrapException(e);
    }

    Input input = new Input(decodeString(11595, -8511)).setDisabled(true);
    TR template = new TR()
        .addElement(new TD(input).setAlign(decodeString(11614, 11173)))
        .addElement(new TD(tableEditor.wrap(pair.getInput())));

    table.addElement(template);
    tableEditor.attach(view.getPageBuffer(), template);

    editorFieldset.addElement(table);
    root.addElement(editorFieldset);
  }

  @Override
  public void buildView(Div root, ViewContext view, ActionPolicy policy, Map<String, FieldValue> fieldValues, ApproverChain approverChain)
  {
    renderSummary(view, root, approverChain);
    renderEditor(view, root, policy);
  }

  @Override
  public List<String> getMessages()
  {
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
    try
    {
      Map<Column, Boolean> enabledFields = super.getEnabledFields();
      List<Column> fields = getFields();

      enabledFields.put(Column.OBJECTIVES, Boolean.valueOf((this.objectivesEnabled) && (fields.contains(Column.OBJECTIVES))));

      enabledFields.put(Column.TARGET_DATE, Boolean.valueOf((this.targetDateEnabled) && (fields.contains(Column.TARGET_DATE))));

      enabledFields.put(Column.HOW, Boolean.valueOf((this.howEnabled) && (fields.contains(Column.HOW))));

      enabledFields.put(Column.DETAILS, Boolean.valueOf((this.detailsEnabled) && (fields.contains(Column.DETAILS))));

      enabledFields.put(Column.MEASURE, Boolean.valueOf((this.measureEnabled) && (fields.contains(Column.MEASURE))));

      return enabledFields;
    }
    catch (RuntimeException e)
    {
      throw wrapException(e);
    }
  }

  private static RuntimeException wrapException(RuntimeException e)
  {
    return e;
  }

  // Decodes one of the packed string constants on first use and caches it.
  private static String decodeString(int index, int seed)
  {
    int slot = (index ^ 0x2d54) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
      case 0: offset = 74; break;
      case 1: offset = 30; break;
      case 2: offset = 233; break;
      case 3: offset = 109; break;
      case 4: offset = 181; break;
      case 5: offset = 248; break;
      case 6: offset = 3; break;
      case 7: offset = 49; break;
      case 8: offset = 163; break;
      case 9: offset = 243; break;
      case 10: offset = 104; break;
      case 11: offset = 39; break;
      case 12: offset = 41; break;
      case 13: offset = 227; break;
      case 14: offset = 249; break;
      case 15: offset = 201; break;
      case 16: offset = 21; break;
      case 17: offset = 98; break;
      case 18: offset = 137; break;
      case 19: offset = 16; break;
      case 20: offset = 131; break;
      case 21: offset = 20; break;
      case 22: offset = 147; break;
      case 23: offset = 171; break;
      case 24: offset = 8; break;
      case 25: offset = 138; break;
      case 26: offset = 76; break;
      case 27: offset = 153; break;
      case 28: offset = 24; break;
      case 29: offset = 60; break;
      case 30: offset = 236; break;
      case 31: offset = 157; break;
      case 32: offset = 230; break;
      case 33: offset = 253; break;
      case 34: offset = 82; break;
      case 35: offset = 198; break;
      case 36: offset = 197; break;
      case 37: offset = 15; break;
      case 38: offset = 114; break;
      case 39: offset = 250; break;
      case 40: offset = 196; break;
      case 41: offset = 136; break;
      case 42: offset = 111; break;
      case 43: offset = 66; break;
      case 44: offset = 229; break;
      case 45: offset = 97; break;
      case 46: offset = 103; break;
      case 47: offset = 33; break;
      case 48: offset = 176; break;
      case 49: offset = 154; break;
      case 50: offset = 235; break;
      case 51: offset = 234; break;
      case 52: offset = 128; break;
      case 53: offset = 140; break;
      case 54: offset = 139; break;
      case 55: offset = 209; break;
      case 56: offset = 188; break;
      case 57: offset = 247; break;
      case 58: offset = 210; break;
      case 59: offset = 115; break;
      case 60: offset = 37; break;
      case 61: offset = 221; break;
      case 62: offset = 246; break;
      case 63: offset = 173; break;
      case 64: offset = 105; break;
      case 65: offset = 32; break;
      case 66: offset = 189; break;
      case 67: offset = 179; break;
      case 68: offset = 146; break;
      case 69: offset = 5; break;
      case 70: offset = 216; break;
      case 71: offset = 133; break;
      case 72: offset = 113; break;
      case 73: offset = 79; break;
      case 74: offset = 52; break;
      case 75: offset = 96; break;
      case 76: offset = 119; break;
      case 77: offset = 172; break;
      case 78: offset = 29; break;
      case 79: offset = 45; break;
      case 80: offset = 69; break;
      case 81: offset = 48; break;
      case 82: offset = 134; break;
      case 83: offset = 58; break;
      case 84: offset = 222; break;
      case 85: offset = 83; break;
      case 86: offset = 51; break;
      case 87: offset = 9; break;
      case 88: offset = 67; break;
      case 89: offset = 65; break;
      case 90: offset = 112; break;
      case 91: offset = 23; break;
      case 92: offset = 241; break;
      case 93: offset = 174; break;
      case 94: offset = 62; break;
      case 95: offset = 101; break;
      case 96: offset = 225; break;
      case 97: offset = 27; break;
      case 98: offset = 239; break;
      case 99: offset = 184; break;
      case 100: offset = 55; break;
      case 101: offset = 34; break;
      case 102: offset = 215; break;
      case 103: offset = 129; break;
      case 104: offset = 252; break;
      case 105: offset = 19; break;
      case 106: offset = 7; break;
      case 107: offset = 135; break;
      case 108: offset = 64; break;
      case 109: offset = 187; break;
      case 110: offset = 161; break;
      case 111: offset = 141; break;
      case 112: offset = 120; break;
      case 113: offset = 165; break;
      case 114: offset = 10; break;
      case 115: offset = 78; break;
      case 116: offset = 36; break;
      case 117: offset = 202; break;
      case 118: offset = 63; break;
      case 119: offset = 92; break;
      case 120: offset = 53; break;
      case 121: offset = 56; break;
      case 122: offset = 87; break;
      case 123: offset = 164; break;
      case 124: offset = 118; break;
      case 125: offset = 107; break;
      case 126: offset = 73; break;
      case 127: offset = 213; break;
      case 128: offset = 125; break;
      case 129: offset = 89; break;
      case 130: offset = 59; break;
      case 131: offset = 142; break;
      case 132: offset = 194; break;
      case 133: offset = 122; break;
      case 134: offset = 244; break;
      case 135: offset = 159; break;
      case 136: offset = 166; break;
      case 137: offset = 199; break;
      case 138: offset = 219; break;
      case 139: offset = 35; break;
      case 140: offset = 31; break;
      case 141: offset = 40; break;
      case 142: offset = 126; break;
      case 143: offset = 232; break;
      case 144: offset = 86; break;
      case 145: offset = 178; break;
      case 146: offset = 152; break;
      case 147: offset = 106; break;
      case 148: offset = 162; break;
      case 149: offset = 117; break;
      case 150: offset = 127; break;
      case 151: offset = 208; break;
      case 152: offset = 68; break;
      case 153: offset = 237; break;
      case 154: offset = 190; break;
      case 155: offset = 224; break;
      case 156: offset = 130; break;
      case 157: offset = 25; break;
      case 158: offset = 217; break;
      case 159: offset = 168; break;
      case 160: offset = 148; break;
      case 161: offset = 85; break;
      case 162: offset = 116; break;
      case 163: offset = 169; break;
      case 164: offset = 214; break;
      case 165: offset = 26; break;
      case 166: offset = 251; break;
      case 167: offset = 150; break;
      case 168: offset = 2; break;
      case 169: offset = 231; break;
      case 170: offset = 50; break;
      case 171: offset = 218; break;
      case 172: offset = 206; break;
      case 173: offset = 90; break;
      case 174: offset = 57; break;
      case 175: offset = 108; break;
      case 176: offset = 132; break;
      case 177: offset = 160; break;
      case 178: offset = 22; break;
      case 179: offset = 151; break;
      case 180: offset = 71; break;
      case 181: offset = 200; break;
      case 182: offset = 212; break;
      case 183: offset = 175; break;
      case 184: offset = 84; break;
      case 185: offset = 93; break;
      case 186: offset = 205; break;
      case 187: offset = 12; break;
      case 188: offset = 182; break;
      case 189: offset = 195; break;
      case 190: offset = 149; break;
      case 191: offset = 183; break;
      case 192: offset = 13; break;
      case 193: offset = 245; break;
      case 194: offset = 238; break;
      case 195: offset = 240; break;
      case 196: offset = 44; break;
      case 197: offset = 204; break;
      case 198: offset = 102; break;
      case 199: offset = 11; break;
      case 200: offset = 121; break;
      case 201: offset = 191; break;
      case 202: offset = 46; break;
      case 203: offset = 95; break;
      case 204: offset = 6; break;
      case 205: offset = 167; break;
      case 206: offset = 220; break;
      case 207: offset = 124; break;
      case 208: offset = 4; break;
      case 209: offset = 77; break;
      case 210: offset = 207; break;
      case 211: offset = 228; break;
      case 212: offset = 17; break;
      case 213: offset = 158; break;
      case 214: offset = 47; break;
      case 215: offset = 81; break;
      case 216: offset = 186; break;
      case 217: offset = 226; break;
      case 218: offset = 14; break;
      case 219: offset = 80; break;
      case 220: offset = 0; break;
      case 221: offset = 91; break;
      case 222: offset = 254; break;
      case 223: offset = 54; break;
      case 224: offset = 177; break;
      case 225: offset = 123; break;
      case 226: offset = 99; break;
      case 227: offset = 170; break;
      case 228: offset = 185; break;
      case 229: offset = 193; break;
      case 230: offset = 38; break;
      case 231: offset = 43; break;
      case 232: offset = 203; break;
      case 233: offset = 242; break;
      case 234: offset = 61; break;
      case 235: offset = 1; break;
      case 236: offset = 211; break;
      case 237: offset = 42; break;
      case 238: offset = 72; break;
      case 239: offset = 156; break;
      case 240: offset = 75; break;
      case 241: offset = 94; break;
      case 242: offset = 145; break;
      case 243: offset = 143; break;
      case 244: offset = 28; break;
      case 245: offset = 88; break;
      case 246: offset = 155; break;
      case 247: offset = 180; break;
      case 248: offset = 100; break;
      case 249: offset = 18; break;
      case 250: offset = 192; break;
      case 251: offset = 223; break;
      case 252: offset = 70; break;
      case 253: offset = 144; break;
      case 254: offset = 255; break;
      default: offset = 110; break;
      }
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = (char) (chars[j] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
        } else {
          chars[j] = (char) (chars[j] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Unpacks the string constants from two length-prefixed blocks.
  static
  {
    String[] unpacked = new String[40];
    int count = 0;

    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 158;
    boolean secondBlock = false;
    while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0: mask = 194; break;
        case 1: mask = 207; break;
        case 2: mask = 115; break;
        case 3: mask = 142; break;
        case 4: mask = 111; break;
        case 5: mask = 64; break;
        default: mask = 171; break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      unpacked[count++] = new String(chars).intern();

      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      packed = "";
      packedLength = "".length();
      chunkLength = ')';
      position = -1;
      key = 163;
      secondBlock = true;
    }
    encodedStrings = unpacked;
    decodedStrings = new String[40];
  }
}
