package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserPreferences;
import com.lorlator.dao.appraisal.ItemDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Ranges;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.IFrame;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class TranscriptEntry extends AbstractForm {
   private static final int MAX_ROW_OPTION = 20;
   private static final int MAX_COLUMN_OPTION = 20;
   private int maxRows;
   private int minRows;
   private int columnCount;
   private boolean allowCopy;
   private String achievementName;
   private final List<RatingField> fields;
   private final Map<RatingField, String> headers;
   private final List<FlagEntry> objectives;
   private AccessLevel filter;
   private final List<FlagEntry> previousObjectives;
   private FrameSettings frameSettings;
   private boolean showObjectives;
   private boolean showTargetDate;
   private boolean showHow;
   private boolean showDetails;
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   public static TranscriptEntry create(final String title, final int performanceCycleNum, final List<Participant> participants) {
      return new TranscriptEntry(null, title, "", "", performanceCycleNum, participants, AccessLevel.ALL, true, true,
            true, "", "", "", "", 6, 6, 1, false, "", null, null, new FrameSettings(null, 0, 0), "", false, false,
            false, false);
   }

   public TranscriptEntry(String cacheKey, String flagColor, String flaggerName, String objectivesHeading, int recCycle, List<Participant> cycleCount,
         AccessLevel firstAchStatus, boolean secondAchStatus, boolean thirdAchStatus, boolean fourthAchStatus, String fifthAchStatus, String sixthAchStatus,
         String seventhAchStatus, String eighthAchStatus, int ninthAchStatus, int tenthAchStatus, int eleventhAchStatus, boolean twelfthAchStatus, String thirteenthAchStatus,
         List<FlagEntry> fourteenthAchStatus, List<FlagEntry> fifteenthAchStatus, FrameSettings sixteenthAchStatus, String seventeenthAchStatus, boolean eighteenthAchStatus,
         boolean nineteenthAchStatus, boolean twentiethAchStatus, boolean twentyFirstAchStatus) {
      super(cacheKey, SectionType.FUTURE_OBJECTIVES, flagColor, flaggerName, objectivesHeading, recCycle, cycleCount, seventeenthAchStatus);
      this.maxRows = ninthAchStatus;
      this.minRows = tenthAchStatus;
      this.columnCount = eleventhAchStatus;
      this.allowCopy = twelfthAchStatus;
      this.achievementName = thirteenthAchStatus;
      this.objectives = fourteenthAchStatus;
      this.filter = firstAchStatus;
      this.previousObjectives = fifteenthAchStatus;
      this.frameSettings = sixteenthAchStatus;
      this.fields = new ArrayList<>();
      this.headers = new HashMap<>();
      this.fields.add(RatingField.OBJECTIVES);
      this.headers.put(RatingField.OBJECTIVES, fifthAchStatus);
      if (fourthAchStatus) {
         this.fields.add(RatingField.TARGET_DATE);
         this.headers.put(RatingField.TARGET_DATE, eighthAchStatus);
      }
      if (secondAchStatus) {
         this.fields.add(RatingField.HOW);
         this.headers.put(RatingField.HOW, sixthAchStatus);
      }
      if (thirdAchStatus) {
         this.fields.add(RatingField.DETAILS);
         this.headers.put(RatingField.DETAILS, seventhAchStatus);
      }
      this.showObjectives = eighteenthAchStatus;
      this.showTargetDate = nineteenthAchStatus;
      this.showHow = twentiethAchStatus;
      this.showDetails = twentyFirstAchStatus;
   }

   public List<FlagEntry> getObjectives() {
      return this.objectives;
   }

   @Override
   public Element render(ViewContext pageContext, String mode, AppraisalContext context, boolean validate, boolean allowEdit, boolean printable) {
      IFrame frame = null;
      if (!StringUtils.isBlank(this.frameSettings.getUrl())) {
         String userId = ((User) pageContext.assignment().get()).getUserId();
         frame = new IFrame().setSrc(this.frameSettings.buildUrl(userId)).setWidth(this.frameSettings.getWidth()).setHeight(this.frameSettings.getHeight()).setFrameBorder(false);
      }

      Div div = this.createSectionDiv(pageContext, frame);
      Script script = new Script();
      script.setType(decode(28606, -14058));
      script.setLanguage(decode(28611, -31650));
      StringBuilder builder = new StringBuilder();
      int lastRow = -1;
      int previousRowCount = 0;
      if (this.previousObjectives != null) {
         for (FlagEntry entry : this.previousObjectives) {
            if (entry.row != lastRow) {
               lastRow = entry.row;
               ++previousRowCount;
            }
         }
      }

      int rowCount = Math.max(this.maxRows, previousRowCount);

      builder.append(decode(28670, -18462) + this.getSectionId() + decode(28653, 29064) + rowCount + decode(28629, 29258));
      builder.append(this.buildFieldsScript(pageContext, this.fields));
      builder.append(decode(28645, 5260) + this.getSectionId() + decode(28624, 165));
      builder.append(decode(28598, -28504) + this.getSectionId() + decode(28665, -13567));
      if (this.fields.contains(RatingField.TARGET_DATE)) {
         builder.append(decode(28607, -1499) + rowCount + decode(28662, 21838)).append(decode(28621, -27293) + this.columnCount + decode(28642, -10713)).append(decode(28627, -27984) + this.getSectionId() + decode(28617, 1348)).append(decode(28613, 20462)).append(decode(28634, 25653));
      }

      builder.append(decode(28638, 20773));
      builder.append(decode(28667, 21577)).append(decode(28603, -3848)).append(decode(28594, -5718)).append(decode(28586, -26822)).append(decode(28652, 10253)).append(decode(28602, 10430)).append(decode(28596, -22671)).append(decode(28647, 31471));
      builder.append(decode(28615, 2399) + this.getSectionId() + decode(28624, 165));
      if (this.previousObjectives == null || this.previousObjectives.isEmpty()) {
         builder.append(decode(28649, -8713) + pageContext.getBundle().getScriptString(decode(28622, 9899)) + decode(28664, 9360));
      } else {
         builder.append(decode(28648, 10643) + StringEscapeUtils.escapeEcmaScript(pageContext.getResourceString(decode(28644, -27638))) + decode(28643, 24429));
         builder.append(decode(28651, 1999) + this.getSectionId() + decode(28639, 29968));
         builder.append(decode(28605, -11399));
         int rowIndex = -1;
         int currentRow = -1;

         for (FlagEntry entry : this.previousObjectives) {
            if (entry.row != currentRow) {
               currentRow = entry.row;
               ++rowIndex;
            }

            int column = entry.column;
            String rowKey = "" + this.getSectionId() + "" + rowIndex;
            builder.append(decode(28593, -13404) + RatingField.OBJECTIVES.name() + rowKey + decode(28655, 19610) + StringEscapeUtils.escapeEcmaScript(entry.objective) + decode(28630, -30584));
            String cellKey = rowKey + "" + column;
            builder.append(decode(28593, -13404) + RatingField.HOW.name() + cellKey + decode(28655, 19610) + StringEscapeUtils.escapeEcmaScript(entry.how) + decode(28630, -30584));
         }

         builder.append(decode(28633, 3519));
         builder.append(decode(28614, -8852));
      }

      builder.append(decode(28638, 20773));
      script.addElement(builder.toString());
      div.addElement(script);
      boolean hasIncomplete = false;
      List<FlagEntry> incomplete = Lists.newArrayList();
      if (validate) {
         incomplete = this.getNonEmptyObjectives();
         hasIncomplete = !incomplete.isEmpty();
      }

      String message = null;
      if (this.objectives != null && this.objectives.size() > this.maxRows * this.columnCount) {
         message = MessageFormat.format(pageContext.getResourceString(decode(28620, -32405)), Integer.valueOf(this.maxRows));
      } else if (this.minRows > 0 && (this.objectives == null || this.objectives.size() < this.minRows * this.columnCount)) {
         message = MessageFormat.format(pageContext.getResourceString(decode(28646, -31287)), Integer.valueOf(this.minRows));
      }

      if (message != null) {
         div.addElement(new P().setClass(decode(28600, 18652))).addElement(message);
      }

      div.addElement(new BR());
      Input addButton = FormFields.button(decode(28616, -30964), pageContext.getResourceString(decode(28625, 6796)));
      addButton.setOnClick(decode(28628, 19099) + this.getSectionId() + decode(28650, -26768) + this.getSectionId() + decode(28599, -2248));
      addButton.setDisabled(this.isReadOnly(context));
      addButton.setClass(decode(28641, -18550));
      div.addElement(addButton);
      if (this.hasPastRecords(context.getCopyOptions())) {
         Input copyButton = FormFields.button(decode(28663, 27819), pageContext.getResourceString(decode(28659, 26495)));
         copyButton.setOnClick(decode(28671, -22837) + this.getSectionId() + decode(28618, -29134));
         copyButton.setDisabled(this.isReadOnly(context));
         div.addElement(copyButton);
      }

      Table table = new Table().setWidth(decode(28612, -19651));
      int totalWidth = RatingField.totalWidth(this.fields);
      TR header = new TR();
      header.addElement(new HtmlCell(decode(28610, -24920)).setWidth(decode(28604, -29765)));
      for (RatingField field : this.fields) {
         HtmlCell cell = new HtmlCell(pageContext.getResourceString(this.headers.get(field)));
         cell.setWidth(field.getWidth(totalWidth));
         header.addElement(cell);
      }

      table.addElement(header);
      int objectiveIndex = 0;
      List<TR> rowElements = new ArrayList<>();
      Map<RatingField, Boolean> visibility = this.getFieldVisibility();

      for (int row = 0; row < rowCount; ++row) {
         boolean emptyRow = true;
         rowElements.clear();

         for (int column = 0; column < this.columnCount; ++column) {
            String suffix = "" + row + "" + column;
            TR tr = new TR();
            tr.setID(decode(28635, 24495) + this.getSectionId() + suffix);
            FlagEntry entry;
            if (this.objectives != null && !this.objectives.isEmpty() && objectiveIndex < this.objectives.size()) {
               entry = this.objectives.get(objectiveIndex);
            } else {
               entry = null;
            }

            if (entry != null && entry.column == column && entry.row == row) {
               ++objectiveIndex;
               emptyRow = false;
            } else {
               entry = new FlagEntry(null, null, null, "", "", "", null, row, column);
            }

            LabelledInput checkbox = FormFields.labelledCheckbox(decode(28597, -5857) + this.getSectionId() + suffix, decode(28597, -5857) + this.getSectionId(), suffix, false, "");
            tr.addElement(new TD(checkbox.getElement()));
            boolean incompleteEntry = entry != null && incomplete.contains(entry);

            for (RatingField field : this.fields) {
               String fieldSuffix = "" + row + "" + column;
               if (field == RatingField.OBJECTIVES) {
                  fieldSuffix = "" + row;
                  // the objective cell spans the row, so later columns get an empty cell
                  if (entry.column > 0) {
                     tr.addElement(new TD());
                     continue;
                  }
               }

               String name = this.getSectionId() + fieldSuffix;
               Object value = fieldValue(field, entry);
               boolean locked = this.isReadOnly(context) || field.isLocked(null, context.getStatus(), context.getRole(), allowEdit);
               boolean highlight = hasIncomplete && incompleteEntry && visibility.get(field);
               boolean notAppraisee = !AppraisalRole.APPRAISEE.matches(context.getRole());
               tr.addElement(field.renderInput(pageContext, mode, name, null, value, locked, highlight, notAppraisee));
            }

            rowElements.add(tr);
            table.addElement(tr);
         }

         if (row >= this.maxRows && emptyRow) {
            for (TR tr : rowElements) {
               tr.setStyle(decode(28601, 12340));
            }
         }
      }

      div.addElement(new P().addElement(table));
      return div;
   }

   private boolean allRated(Collection<PastAchievements> achievements) {
      boolean rated = true;
      for (PastAchievements achievement : achievements) {
         if (!achievement.isRated()) {
            rated = false;
         }
      }

      return rated;
   }

   private Collection<PastAchievements> pastAchievements(CopyOptions options) {
      Collection<PastAchievements> result = new ArrayList<>();
      SectionRecord section = options.getSection(NameFormatter.PAST_ACHIEVEMENTS);
      if (section != null) {
         for (AbstractForm form : section.getForms(SectionType.PAST_ACHIEVEMENTS)) {
            PastAchievements achievements = (PastAchievements) form;
            if (achievements.getAchievementName() == null) {
               continue;
            }

            if (!achievements.getAchievementName().equals(this.achievementName)) {
               continue;
            }

            result.add(achievements);
         }
      }

      return result;
   }

   private Collection<PastCompetency> pastCompetencies(CopyOptions options) {
      Collection<PastCompetency> result = new ArrayList<>();
      SectionRecord section = options.getSection(NameFormatter.PAST_ACHIEVEMENTS);
      if (section != null) {
         for (AbstractForm form : section.getForms(SectionType.PAST_COMPETENCY)) {
            PastCompetency competency = (PastCompetency) form;
            if (competency.getAchievementName() == null) {
               continue;
            }

            if (!competency.getAchievementName().equals(this.achievementName)) {
               continue;
            }

            result.add(competency);
         }
      }

      return result;
   }

   private boolean hasPastRecords(CopyOptions options) {
      if (!this.allowCopy && StringUtils.isBlank(this.achievementName)) {
         return false;
      }

      Collection<PastCompetency> competencies = this.pastCompetencies(options);
      if (!competencies.isEmpty()) {
         return true;
      }

      Collection<PastAchievements> achievements = this.pastAchievements(options);
      boolean rated = this.allRated(achievements);
      return !achievements.isEmpty() && !rated;
   }

   private static Object fieldValue(RatingField field, FlagEntry entry) {
      switch (field) {
         case OBJECTIVES:
            return entry.objective;
         case TARGET_DATE:
            return entry.targetDate;
         case HOW:
            return entry.how;
         case DETAILS:
            return entry.details;
         default:
            break;
      }

      throw new RuntimeException(decode(28623, -8635) + field.name());
   }

   private String paramName(RatingField field, String suffix) {
      return field.name() + "" + this.getSectionId() + "" + suffix;
   }

   @Override
   public void save(TransactionContext context, AppraisalContext appraisalContext, boolean submit) throws RuntimeException {
      ItemDao dao = new ItemDao(context.getConnection(), context.getIDManager());
      UserPreferences preferences = ((User) context.assignment().get()).getPreferences();
      TimeZone serverZone = context.getContextManager().getTimeZone();
      TimeZone userZone = preferences.getTimeZone(serverZone);
      int objectiveIndex = 0;
      int savedRow = 0;
      boolean rowSaved = false;
      int rowCount;
      if (this.previousObjectives == null || this.maxRows > this.previousObjectives.size()) {
         rowCount = this.maxRows;
      } else {
         rowCount = this.previousObjectives.size();
      }

      for (int row = 0; row < rowCount; ++row) {
         if (rowSaved) {
            ++savedRow;
            rowSaved = false;
         }

         for (int column = 0; column < this.columnCount; ++column) {
            FlagEntry existing;
            if (this.objectives != null && !this.objectives.isEmpty() && this.objectives.size() > objectiveIndex) {
               existing = this.objectives.get(objectiveIndex);
            } else {
               existing = null;
            }

            String rowSuffix = row + "";
            String objective = context.getStringParameter(this.paramName(RatingField.OBJECTIVES, rowSuffix));
            String cellSuffix = rowSuffix + "" + column;
            String how = context.getStringParameter(this.paramName(RatingField.HOW, cellSuffix));
            String details = context.getStringParameter(this.paramName(RatingField.DETAILS, cellSuffix));
            Timestamp targetDate = context.getTimestampParameter(this.paramName(RatingField.TARGET_DATE, cellSuffix));

            // a target date before the cycle start is logged and discarded
            if (targetDate != null && EKPDate.compareTimestampInTermsOfDay(Clock.convert(Clock.fromDate((Date) targetDate), userZone, serverZone), appraisalContext.getCycle().startDate, context.calendarFactory()) < 0) {
               LoggerFactory.getLogger().log(LogLevel.ERROR, decode(28632, 4289) + Clock.convert(Clock.fromDate((Date) targetDate), userZone, serverZone));
               targetDate = null;
            }

            String targetDateText = targetDate != null ? targetDate.toString() : "";

            if (existing != null && existing.column == column) {
               ++objectiveIndex;
               if (column == 0 && !this.allBlank(objective, targetDateText, how, details) || column > 0 && !this.allBlank(how, targetDateText, details)) {
                  dao.update(new FlagEntry(existing.id, existing.appraisalId, existing.sectionId, objective, how, details, targetDate, savedRow, column));
                  rowSaved = true;
               } else {
                  dao.delete(existing.id);
               }
            } else if (column == 0 && !this.allBlank(objective, targetDateText, how, details) || column > 0 && !this.allBlank(how, targetDateText, details)) {
               dao.insert(new FlagEntry(null, appraisalContext.getAppraisalId(), this.getSectionId(), objective, how, details, targetDate, savedRow, column));
               rowSaved = true;
            }
         }
      }
   }

   private boolean allBlank(String... values) {
      for (String value : values) {
         if (!StringUtils.isBlank(value)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public boolean isValid(AppraisalContext context, boolean partial, boolean draft, boolean submit) {
      if (!submit && draft) {
         return true;
      }

      if (this.isReadOnly(context)) {
         return true;
      }

      if (this.objectives == null) {
         return this.minRows == 0;
      }

      if (this.objectives.size() < this.minRows * this.columnCount || this.objectives.size() > this.maxRows * this.columnCount) {
         return false;
      }

      return this.getNonEmptyObjectives().isEmpty();
   }

   private List<FlagEntry> getNonEmptyObjectives() {
      List<FlagEntry> result = Lists.newArrayList();
      if (this.objectives != null) {
         Map<RatingField, Boolean> visibility = this.getFieldVisibility();

         // collects entries that miss a value in a required field
         for (FlagEntry entry : this.objectives) {
            if (visibility.get(RatingField.OBJECTIVES) && StringUtils.isBlank(entry.objective)
                  || visibility.get(RatingField.HOW) && StringUtils.isBlank(entry.how)
                  || visibility.get(RatingField.DETAILS) && StringUtils.isBlank(entry.details)
                  || visibility.get(RatingField.TARGET_DATE) && entry.targetDate == null) {
               result.add(entry);
            }
         }
      }

      return result;
   }

   @Override
   public boolean isReadOnly(AppraisalContext context) {
      return !this.filter.allows(context.getRole());
   }

   @Override
   public Element renderReadOnly(ViewContext pageContext, AppraisalContext context, boolean printable) {
      Div div = this.createSectionDiv(pageContext, (Element) null);
      Table table = new Table().setWidth(decode(28612, -19651));
      TR header = new TR();
      for (RatingField field : this.fields) {
         header.addElement(new HtmlCell(pageContext.getResourceString(this.headers.get(field))));
      }

      table.addElement(header);
      if (this.objectives != null) {
         for (FlagEntry entry : this.objectives) {
            TR tr = new TR();
            for (RatingField field : this.fields) {
               if (field == RatingField.OBJECTIVES && entry.column > 0) {
                  tr.addElement(new TD());
                  continue;
               }

               tr.addElement(field.renderValue(pageContext, null, fieldValue(field, entry)));
            }

            table.addElement(tr);
         }
      }

      div.addElement(new P().addElement(table));
      return div;
   }

   public List<RatingField> getFields() {
      return this.fields;
   }

   public Map<RatingField, String> getHeaders() {
      return this.headers;
   }

   public int getMaxRows() {
      return this.maxRows;
   }

   public int getMinRows() {
      return this.minRows;
   }

   public final int getColumnCount() {
      return this.columnCount;
   }

   public boolean isAllowCopy() {
      return this.allowCopy;
   }

   public String getAchievementName() {
      return this.achievementName;
   }

   public FrameSettings getFrameSettings() {
      return this.frameSettings;
   }

   public AccessLevel getFilter() {
      return this.filter;
   }

   private void renderConfigFieldSet(ViewContext pageContext, Div div, AppraisalChain chain) {
      FieldSet set = FormFields.fieldSet(pageContext.getBundle().getString(decode(28608, -27499)));
      set.addElement(this.renderCommonSettings(pageContext, this, chain));
      set.addElement(this.renderAccessLevel(pageContext, this.filter, false));
      div.addElement(set);
   }

   private void renderSettingsFieldSet(ViewContext pageContext, Div div, FormData formData) {
      FieldSet set = FormFields.fieldSet(pageContext.getBundle().getString(decode(28619, 13167)));
      set.addElement(FormFields.textField(decode(28631, -28355), this.getFrameSettings().getUrl(), 100, 50, pageContext.getResourceString(decode(28660, -7824))).toElement());
      set.addElement(FormFields.textField(decode(28669, 4096), String.valueOf(this.getFrameSettings().getWidth()), 4, 5, pageContext.getResourceString(decode(28656, -18411))).toElement());
      set.addElement(FormFields.textField(decode(28654, 934), String.valueOf(this.getFrameSettings().getHeight()), 4, 5, pageContext.getResourceString(decode(28626, 4154))).toElement());
      set.addElement(this.buildMinSelect(pageContext));
      set.addElement(this.buildMaxSelect(pageContext));
      set.addElement(FormFields.textField(decode(28592, -26069), "" + this.columnCount, 2, 2, pageContext.getResourceString(decode(28657, -10026))).toElement());
      set.addElement(this.renderFieldSelector(pageContext, new RatingField[]{RatingField.OBJECTIVES, RatingField.TARGET_DATE, RatingField.HOW, RatingField.DETAILS}, this.fields, this.headers, formData.getState()));
      set.addElement(FormFields.checkboxField(decode(28636, 21523), "", this.allowCopy, RatingField.ALLOW_COPY.localize(pageContext.getLocale())).toElement());
      div.addElement(set);
   }

   private Element buildMinSelect(ViewContext pageContext) {
      return this.buildSelect(pageContext, 0, 20, this.minRows, decode(28609, -2714), decode(28668, 4743));
   }

   private Element buildMaxSelect(ViewContext pageContext) {
      return this.buildSelect(pageContext, 1, 20, this.maxRows, decode(28640, 16806), decode(28637, -5253));
   }

   private Element buildSelect(ViewContext pageContext, int from, int to, int selected, String name, String labelKey) {
      List<Option> options = new ArrayList<>();
      for (Integer value : Ranges.range(from, to + 1)) {
         Option option = new Option();
         option.setSelected(value.intValue() == selected);
         option.setValue(String.valueOf(value));
         option.setTagText(String.valueOf(value));
         options.add(option);
      }

      return new SelectField(name, pageContext.getResourceString(labelKey), name, options, pageContext.getLocale()).toElement();
   }

   private void renderAchievementFieldSet(ViewContext pageContext, Div div) {
      FieldSet set = FormFields.fieldSet(pageContext.getBundle().getString(decode(28658, 8784)));
      set.addElement(this.renderAchievementSelect(pageContext, this.achievementName).toElement());
      div.addElement(set);
   }

   @Override
   public void renderSettings(Div div, ViewContext pageContext, FormData formData, Map<String, FieldValue> values, AppraisalChain chain) {
      this.renderConfigFieldSet(pageContext, div, chain);
      this.renderSettingsFieldSet(pageContext, div, formData);
      this.renderAchievementFieldSet(pageContext, div);
   }

   @Override
   protected AbstractForm load(TransactionContext context, RequestParams params, AppraisalChain chain) {
      this.headers.clear();
      this.fields.clear();
      List<RatingField> selected = this.getSelectedFields(context);

      for (RatingField field : selected) {
         this.fields.add(field);
         String header;
         if (field.hasFixedLabel()) {
            header = field.getDefaultLabel();
         } else {
            header = context.getStringParameter(field.name() + decode(28595, -22542));
         }

         this.headers.put(field, header);
      }

      List<RatingField> mandatory = this.getMandatoryFields(context);
      this.showObjectives = this.isMandatory(selected, mandatory, RatingField.OBJECTIVES);
      this.showTargetDate = this.isMandatory(selected, mandatory, RatingField.TARGET_DATE);
      this.showHow = this.isMandatory(selected, mandatory, RatingField.HOW);
      this.showDetails = mandatory.contains(RatingField.DETAILS);
      this.filter = AccessLevel.fromString(context.getStringParameter(decode(28661, -26187)));
      this.maxRows = context.getIntParameter(decode(28640, 16806));
      this.minRows = context.getIntParameter(decode(28609, -2714));
      this.columnCount = context.getIntParameter(decode(28592, -26069));
      this.allowCopy = context.getYnParameter(decode(28636, 21523));
      this.achievementName = context.getStringParameter(decode(28666, 20596));
      this.frameSettings = new FrameSettings(context.getStringParameter(decode(28631, -28355)), context.getIntParameter(decode(28669, 4096), 0), context.getIntParameter(decode(28654, 934), 0));
      return this;
   }

   @Override
   public List<String> getMessages() {
      return Collections.emptyList();
   }

   @Override
   protected Map<RatingField, Boolean> getFieldVisibility() {
      Map<RatingField, Boolean> visibility = super.getFieldVisibility();
      boolean visible = this.showObjectives && this.fields.contains(RatingField.OBJECTIVES);
      visibility.put(RatingField.OBJECTIVES, visible);
      visible = this.showTargetDate && this.fields.contains(RatingField.TARGET_DATE);
      visibility.put(RatingField.TARGET_DATE, visible);
      visible = this.showHow && this.fields.contains(RatingField.HOW);
      visibility.put(RatingField.HOW, visible);
      visible = this.showDetails && this.fields.contains(RatingField.DETAILS);
      visibility.put(RatingField.DETAILS, visible);
      return visibility;
   }

   public boolean isShowObjectives() {
      return this.showObjectives;
   }

   public boolean isShowTargetDate() {
      return this.showTargetDate;
   }

   public boolean isShowHow() {
      return this.showHow;
   }

   public boolean isShowDetails() {
      return this.showDetails;
   }

   // Decodes and caches an entry of the encoded string table.
   private static String decode(int c, int len) {
      int i = (c ^ 0x6ffa) & 0xffff;
      if (decodedStrings[i] == null) {
         char[] array = encodedStrings[i].toCharArray();
         int modifier;
         switch(array[0] & 255) {
         case 0:
            modifier = 82;
            break;
         case 1:
            modifier = 148;
            break;
         case 2:
            modifier = 234;
            break;
         case 3:
            modifier = 224;
            break;
         case 4:
            modifier = 164;
            break;
         case 5:
            modifier = 13;
            break;
         case 6:
            modifier = 211;
            break;
         case 7:
            modifier = 250;
            break;
         case 8:
            modifier = 247;
            break;
         case 9:
            modifier = 223;
            break;
         case 10:
            modifier = 59;
            break;
         case 11:
            modifier = 3;
            break;
         case 12:
            modifier = 189;
            break;
         case 13:
            modifier = 32;
            break;
         case 14:
            modifier = 195;
            break;
         case 15:
            modifier = 110;
            break;
         case 16:
            modifier = 104;
            break;
         case 17:
            modifier = 73;
            break;
         case 18:
            modifier = 124;
            break;
         case 19:
            modifier = 16;
            break;
         case 20:
            modifier = 172;
            break;
         case 21:
            modifier = 61;
            break;
         case 22:
            modifier = 151;
            break;
         case 23:
            modifier = 33;
            break;
         case 24:
            modifier = 56;
            break;
         case 25:
            modifier = 115;
            break;
         case 26:
            modifier = 244;
            break;
         case 27:
            modifier = 127;
            break;
         case 28:
            modifier = 1;
            break;
         case 29:
            modifier = 183;
            break;
         case 30:
            modifier = 51;
            break;
         case 31:
            modifier = 246;
            break;
         case 32:
            modifier = 242;
            break;
         case 33:
            modifier = 27;
            break;
         case 34:
            modifier = 188;
            break;
         case 35:
            modifier = 158;
            break;
         case 36:
            modifier = 161;
            break;
         case 37:
            modifier = 65;
            break;
         case 38:
            modifier = 10;
            break;
         case 39:
            modifier = 95;
            break;
         case 40:
            modifier = 231;
            break;
         case 41:
            modifier = 91;
            break;
         case 42:
            modifier = 152;
            break;
         case 43:
            modifier = 210;
            break;
         case 44:
            modifier = 134;
            break;
         case 45:
            modifier = 131;
            break;
         case 46:
            modifier = 11;
            break;
         case 47:
            modifier = 50;
            break;
         case 48:
            modifier = 53;
            break;
         case 49:
            modifier = 64;
            break;
         case 50:
            modifier = 40;
            break;
         case 51:
            modifier = 18;
            break;
         case 52:
            modifier = 38;
            break;
         case 53:
            modifier = 71;
            break;
         case 54:
            modifier = 146;
            break;
         case 55:
            modifier = 138;
            break;
         case 56:
            modifier = 97;
            break;
         case 57:
            modifier = 74;
            break;
         case 58:
            modifier = 252;
            break;
         case 59:
            modifier = 159;
            break;
         case 60:
            modifier = 142;
            break;
         case 61:
            modifier = 117;
            break;
         case 62:
            modifier = 214;
            break;
         case 63:
            modifier = 85;
            break;
         case 64:
            modifier = 107;
            break;
         case 65:
            modifier = 194;
            break;
         case 66:
            modifier = 168;
            break;
         case 67:
            modifier = 77;
            break;
         case 68:
            modifier = 116;
            break;
         case 69:
            modifier = 25;
            break;
         case 70:
            modifier = 206;
            break;
         case 71:
            modifier = 67;
            break;
         case 72:
            modifier = 43;
            break;
         case 73:
            modifier = 174;
            break;
         case 74:
            modifier = 163;
            break;
         case 75:
            modifier = 149;
            break;
         case 76:
            modifier = 156;
            break;
         case 77:
            modifier = 52;
            break;
         case 78:
            modifier = 102;
            break;
         case 79:
            modifier = 160;
            break;
         case 80:
            modifier = 123;
            break;
         case 81:
            modifier = 78;
            break;
         case 82:
            modifier = 154;
            break;
         case 83:
            modifier = 254;
            break;
         case 84:
            modifier = 213;
            break;
         case 85:
            modifier = 241;
            break;
         case 86:
            modifier = 9;
            break;
         case 87:
            modifier = 235;
            break;
         case 88:
            modifier = 179;
            break;
         case 89:
            modifier = 181;
            break;
         case 90:
            modifier = 140;
            break;
         case 91:
            modifier = 14;
            break;
         case 92:
            modifier = 173;
            break;
         case 93:
            modifier = 41;
            break;
         case 94:
            modifier = 34;
            break;
         case 95:
            modifier = 47;
            break;
         case 96:
            modifier = 0;
            break;
         case 97:
            modifier = 2;
            break;
         case 98:
            modifier = 249;
            break;
         case 99:
            modifier = 169;
            break;
         case 100:
            modifier = 253;
            break;
         case 101:
            modifier = 202;
            break;
         case 102:
            modifier = 48;
            break;
         case 103:
            modifier = 208;
            break;
         case 104:
            modifier = 165;
            break;
         case 105:
            modifier = 186;
            break;
         case 106:
            modifier = 62;
            break;
         case 107:
            modifier = 79;
            break;
         case 108:
            modifier = 150;
            break;
         case 109:
            modifier = 21;
            break;
         case 110:
            modifier = 106;
            break;
         case 111:
            modifier = 200;
            break;
         case 112:
            modifier = 191;
            break;
         case 113:
            modifier = 88;
            break;
         case 114:
            modifier = 205;
            break;
         case 115:
            modifier = 109;
            break;
         case 116:
            modifier = 98;
            break;
         case 117:
            modifier = 125;
            break;
         case 118:
            modifier = 63;
            break;
         case 119:
            modifier = 178;
            break;
         case 120:
            modifier = 251;
            break;
         case 121:
            modifier = 114;
            break;
         case 122:
            modifier = 31;
            break;
         case 123:
            modifier = 44;
            break;
         case 124:
            modifier = 197;
            break;
         case 125:
            modifier = 248;
            break;
         case 126:
            modifier = 133;
            break;
         case 127:
            modifier = 29;
            break;
         case 128:
            modifier = 190;
            break;
         case 129:
            modifier = 139;
            break;
         case 130:
            modifier = 39;
            break;
         case 131:
            modifier = 193;
            break;
         case 132:
            modifier = 136;
            break;
         case 133:
            modifier = 26;
            break;
         case 134:
            modifier = 15;
            break;
         case 135:
            modifier = 75;
            break;
         case 136:
            modifier = 111;
            break;
         case 137:
            modifier = 45;
            break;
         case 138:
            modifier = 166;
            break;
         case 139:
            modifier = 167;
            break;
         case 140:
            modifier = 192;
            break;
         case 141:
            modifier = 153;
            break;
         case 142:
            modifier = 99;
            break;
         case 143:
            modifier = 113;
            break;
         case 144:
            modifier = 137;
            break;
         case 145:
            modifier = 36;
            break;
         case 146:
            modifier = 87;
            break;
         case 147:
            modifier = 55;
            break;
         case 148:
            modifier = 60;
            break;
         case 149:
            modifier = 232;
            break;
         case 150:
            modifier = 121;
            break;
         case 151:
            modifier = 240;
            break;
         case 152:
            modifier = 129;
            break;
         case 153:
            modifier = 171;
            break;
         case 154:
            modifier = 94;
            break;
         case 155:
            modifier = 218;
            break;
         case 156:
            modifier = 19;
            break;
         case 157:
            modifier = 122;
            break;
         case 158:
            modifier = 96;
            break;
         case 159:
            modifier = 49;
            break;
         case 160:
            modifier = 239;
            break;
         case 161:
            modifier = 42;
            break;
         case 162:
            modifier = 70;
            break;
         case 163:
            modifier = 233;
            break;
         case 164:
            modifier = 155;
            break;
         case 165:
            modifier = 198;
            break;
         case 166:
            modifier = 128;
            break;
         case 167:
            modifier = 215;
            break;
         case 168:
            modifier = 170;
            break;
         case 169:
            modifier = 101;
            break;
         case 170:
            modifier = 180;
            break;
         case 171:
            modifier = 175;
            break;
         case 172:
            modifier = 108;
            break;
         case 173:
            modifier = 66;
            break;
         case 174:
            modifier = 227;
            break;
         case 175:
            modifier = 22;
            break;
         case 176:
            modifier = 182;
            break;
         case 177:
            modifier = 5;
            break;
         case 178:
            modifier = 203;
            break;
         case 179:
            modifier = 100;
            break;
         case 180:
            modifier = 120;
            break;
         case 181:
            modifier = 92;
            break;
         case 182:
            modifier = 58;
            break;
         case 183:
            modifier = 80;
            break;
         case 184:
            modifier = 30;
            break;
         case 185:
            modifier = 37;
            break;
         case 186:
            modifier = 230;
            break;
         case 187:
            modifier = 6;
            break;
         case 188:
            modifier = 220;
            break;
         case 189:
            modifier = 90;
            break;
         case 190:
            modifier = 76;
            break;
         case 191:
            modifier = 222;
            break;
         case 192:
            modifier = 201;
            break;
         case 193:
            modifier = 209;
            break;
         case 194:
            modifier = 46;
            break;
         case 195:
            modifier = 229;
            break;
         case 196:
            modifier = 185;
            break;
         case 197:
            modifier = 228;
            break;
         case 198:
            modifier = 199;
            break;
         case 199:
            modifier = 187;
            break;
         case 200:
            modifier = 8;
            break;
         case 201:
            modifier = 35;
            break;
         case 202:
            modifier = 204;
            break;
         case 203:
            modifier = 89;
            break;
         case 204:
            modifier = 28;
            break;
         case 205:
            modifier = 219;
            break;
         case 206:
            modifier = 69;
            break;
         case 207:
            modifier = 162;
            break;
         case 208:
            modifier = 103;
            break;
         case 209:
            modifier = 57;
            break;
         case 210:
            modifier = 255;
            break;
         case 211:
            modifier = 135;
            break;
         case 212:
            modifier = 237;
            break;
         case 213:
            modifier = 84;
            break;
         case 214:
            modifier = 93;
            break;
         case 215:
            modifier = 147;
            break;
         case 216:
            modifier = 132;
            break;
         case 217:
            modifier = 216;
            break;
         case 218:
            modifier = 236;
            break;
         case 219:
            modifier = 217;
            break;
         case 220:
            modifier = 20;
            break;
         case 221:
            modifier = 112;
            break;
         case 222:
            modifier = 105;
            break;
         case 223:
            modifier = 23;
            break;
         case 224:
            modifier = 130;
            break;
         case 225:
            modifier = 12;
            break;
         case 226:
            modifier = 83;
            break;
         case 227:
            modifier = 157;
            break;
         case 228:
            modifier = 176;
            break;
         case 229:
            modifier = 141;
            break;
         case 230:
            modifier = 24;
            break;
         case 231:
            modifier = 72;
            break;
         case 232:
            modifier = 68;
            break;
         case 233:
            modifier = 143;
            break;
         case 234:
            modifier = 86;
            break;
         case 235:
            modifier = 144;
            break;
         case 236:
            modifier = 4;
            break;
         case 237:
            modifier = 221;
            break;
         case 238:
            modifier = 212;
            break;
         case 239:
            modifier = 81;
            break;
         case 240:
            modifier = 226;
            break;
         case 241:
            modifier = 245;
            break;
         case 242:
            modifier = 54;
            break;
         case 243:
            modifier = 145;
            break;
         case 244:
            modifier = 184;
            break;
         case 245:
            modifier = 225;
            break;
         case 246:
            modifier = 118;
            break;
         case 247:
            modifier = 17;
            break;
         case 248:
            modifier = 7;
            break;
         case 249:
            modifier = 177;
            break;
         case 250:
            modifier = 196;
            break;
         case 251:
            modifier = 207;
            break;
         case 252:
            modifier = 119;
            break;
         case 253:
            modifier = 238;
            break;
         case 254:
            modifier = 126;
            break;
         default:
            modifier = 243;
         }

         int mask1 = modifier;
         int key1 = (len & 255) - mask1;
         if (key1 < 0) key1 += 256;
         int key2 = ((len & 0xffff) >>> 8) - mask1;
         if (key2 < 0) key2 += 256;

         for (int index = 0; index < array.length; ++index) {
            if (index % 2 == 0) {
               array[index] = (char) (array[index] ^ key1);
               key1 = ((key1 >>> 3 | key1 << 5) ^ array[index]) & 255;
            } else {
               array[index] = (char) (array[index] ^ key2);
               key2 = ((key2 >>> 3 | key2 << 5) ^ array[index]) & 255;
            }
         }

         decodedStrings[i] = new String(array).intern();
      }

      return decodedStrings[i];
   }

   // Fills the encoded string table from two length-prefixed data blocks.
   static {
      String[] table = new String[81];
      int encodedIndex = 0;
      String data = "";
      int dataLen = "".length();
      char blockSize = '\b';
      int dataPos = -1;
      int key = 116;
      boolean secondBlock = false;

      while (true) {
         dataPos++;
         char[] enc = data.substring(dataPos, dataPos + blockSize).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
            case 0:
               mask = 27;
               break;
            case 1:
               mask = 149;
               break;
            case 2:
               mask = 77;
               break;
            case 3:
               mask = 178;
               break;
            case 4:
               mask = 31;
               break;
            case 5:
               mask = 87;
               break;
            default:
               mask = 96;
               break;
            }
            enc[i] = (char) (enc[i] ^ (key ^ mask));
            i++;
         } while (i < enc.length);

         table[encodedIndex++] = new String(enc).intern();
         if ((dataPos += blockSize) < dataLen) {
            blockSize = data.charAt(dataPos);
            continue;
         }

         if (secondBlock) {
            break;
         }

         data = "";
         dataLen = "".length();
         blockSize = '\u0006';
         dataPos = -1;
         key = 32;
         secondBlock = true;
      }

      encodedStrings = table;
      decodedStrings = new String[81];
   }
}
