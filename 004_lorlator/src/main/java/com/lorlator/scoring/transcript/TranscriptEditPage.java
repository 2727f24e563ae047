package com.lorlator.scoring.transcript;

import com.bamboo.util.Validate;
import com.google.common.collect.Lists;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.transcript.MeasureUnit;
import com.lorlator.appl.transcript.TranscriptEntry2;
import com.lorlator.appl.transcript.TranscriptOption;
import com.lorlator.core.ContextManager;
import com.lorlator.content.ContentSink;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.BooleanText;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.DateField;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.page.PageRenderer;
import com.lorlator.view.PageTarget;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.training.transcript.ApprovalSelects;
import com.lorlator.training.transcript.ApprovalStatus;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class TranscriptEditPage extends PageTarget implements PageComponent {
   final boolean canEdit;
   final AssignmentAccessChecker accessChecker;
   final boolean isExternal;
   final TranscriptEntry2 entry;
   private final MenuPermission menuPermission;
   private final String formName;
   private final boolean approvalAllowed;
   private final String hiddenValue;
   private final boolean backEnabled;
   private final boolean showHistory;
   private final boolean readOnly;
   private final Set<String> excludeSet;
   private final String blank = decode(10532, 5898);
   public static final String CHARSET;
   private static final String[] ENCODED_STRINGS;
   private static final String[] DECODED_STRINGS;

   // Unpacks the encoded string table from its length-prefixed chunks.
   static {
      String[] strings = new String[177];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u001d';
      int offset = -1;
      chunks:
      while(true) {
         int key = 218;
         offset++;
         String chunk = data.substring(offset, offset + chunkLength);
         int pass = -1;
         while(true) {
            int currentPass = pass;
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int index = 0;
            int currentKey = key;
            boolean checkEnd = length > 1;
            while(true) {
               if(checkEnd) {
                  if(length <= index) {
                     String value = new String(chars).intern();
                     switch(currentPass) {
                     case 0:
                        strings[count++] = value;
                        if((offset += chunkLength) < dataLength) {
                           chunkLength = data.charAt(offset);
                           break;
                        }
                        ENCODED_STRINGS = strings;
                        DECODED_STRINGS = new String[177];
                        CHARSET = decode(10509, -22201);
                        break chunks;
                     default:
                        strings[count++] = value;
                        if((offset += chunkLength) < dataLength) {
                           chunkLength = data.charAt(offset);
                           continue chunks;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0003';
                        offset = -1;
                        break;
                     }
                     key = 217;
                     offset++;
                     chunk = data.substring(offset, offset + chunkLength);
                     pass = 0;
                     break;
                  }
                  checkEnd = false;
                  continue;
               }
               int position = index;
               while(true) {
                  int mask;
                  switch(index % 7) {
                  case 0:
                     mask = 171;
                     break;
                  case 1:
                     mask = 28;
                     break;
                  case 2:
                     mask = 64;
                     break;
                  case 3:
                     mask = 253;
                     break;
                  case 4:
                     mask = 177;
                     break;
                  case 5:
                     mask = 109;
                     break;
                  default:
                     mask = 56;
                     break;
                  }
                  chars[position] = (char)(chars[position] ^ (currentKey ^ mask));
                  index++;
                  if(currentKey != 0) {
                     checkEnd = true;
                     break;
                  }
                  position = currentKey;
               }
            }
         }
      }
   }

   public TranscriptEditPage(AssignmentAccessChecker accessChecker, boolean canEdit, boolean isExternal, TranscriptEntry2 entry, boolean approvalAllowed, MenuPermission menuPermission, String formName, String hiddenValue, boolean backEnabled, boolean showHistory, boolean readOnly, Set<String> excludeSet) {
      this.canEdit = canEdit;
      this.accessChecker = accessChecker;
      this.isExternal = isExternal;
      this.entry = entry;
      this.approvalAllowed = approvalAllowed;
      this.menuPermission = menuPermission;
      this.formName = formName;
      this.hiddenValue = hiddenValue;
      this.backEnabled = backEnabled;
      this.showHistory = showHistory;
      this.readOnly = readOnly;
      this.excludeSet = excludeSet;
   }

   @Override
   public void appendCssFileNames(List<String> fileNames) {
   }

   @Override
   public void appendJavaScriptFileNames(List<String> fileNames) {
      fileNames.add(decode(10533, -21085));
   }

   @Override
   public void bind(ContentSink settings) {
   }

   @Override
   public String getTitle14() {
      return null;
   }

   @Override
   public void decorate(JQuery query, ViewContext context) {
      query.jMessage(context);
      query.ui().sortable().keyboardSortable().messageBar(context).eSign(context).datePicker();
   }

   @Override
   protected boolean isEditable() {
      return this.approvalAllowed || !this.canEdit;
   }

   @Override
   protected String getStyleSheet() {
      if(!this.isEditable()) {
         return decode(10627, 17835);
      }
      return super.getStyleSheet();
   }

   @Override
   public Element renderElement(PageContext request) {
      int flag = ApprovalStatus.getAllCodes() == null ? 0 : 1;
      ContextManager contextManager = request.getContextManager();
      AppSettings appSettings = contextManager.getAppSettings();
      ContextSettings userContext = contextManager.getLayoutConfig();
      ResourceBundle bundle = request.getBundle();
      boolean showExtendedFields = !appSettings.getTranscriptConfig().isSimplified();
      StringBuilder builder = new StringBuilder();
      content: {
         if(this.entry != null) {
            HtmlBuffer.openScript(builder);
            appendValidationScript(builder, bundle, this.entry.getSource() == ApprovalStatus.APPROVED, showExtendedFields, userContext);
            HtmlBuffer.closeScript(builder);
            String subject = this.entry.getSubject();
            Form form = request.newForm(this.formName);
            form.setEncType(decode(10730, -21754));
            form.setMethod(decode(10558, -1940));
            form.setName(decode(10715, 28805));
            form.setID(decode(10532, 5898));
            form.addElement(FormFields.hiddenField(decode(10652, 17887), BooleanText.toText(this.approvalAllowed)));
            form.addElement(FormFields.hiddenField(decode(10744, 18877), ""));
            form.addElement(FormFields.hiddenField(decode(10650, -1235), ""));
            form.addElement(FormFields.hiddenField(decode(10538, -27205), subject));
            form.addElement(FormFields.hiddenField(decode(10682, 29954), BooleanText.toText(this.canEdit)));
            form.addElement(FormFields.displayField(decode(10636, -9781), request.getIdFromSession(subject)));
            form.addElement(FormFields.hiddenField(decode(10748, -17326), this.hiddenValue));
            form.addElement(FormFields.hiddenField(decode(10721, 25029), BooleanText.toText(this.backEnabled)));
            form.addElement(FormFields.hiddenField(decode(10497, 196), BooleanText.toText(this.showHistory)));
            if(this.isExternal) {
               form.addElement(FormFields.hiddenField(decode(10728, 20573), decode(10680, 11196)));
               if(flag != 0) {
                  form.addElement(FormFields.hiddenField(decode(10685, 19808), request.encrypt(this.entry.getCode())));
                  form.addElement(FormFields.hiddenField(decode(10728, 20573), decode(10530, 15512)));
               }
            } else {
               form.addElement(FormFields.hiddenField(decode(10685, 19808), request.encrypt(this.entry.getCode())));
               form.addElement(FormFields.hiddenField(decode(10728, 20573), decode(10530, 15512)));
            }

            Table table = new Table();
            table.addElement(new TR(new TD(bundle.getString(decode(10662, 11621))).setColSpan(3)));
            table.addElement(new TR(new TD(new BR())));

            CellPair termField = FormFields.cellPair(false, this.entry.getTerm(), 80, 50, decode(10694, -23204), decode(10694, -23204), bundle.getString(decode(10656, -161)));
            table.addElement((new TR()).addElement(new TD(new B(termField.label() + decode(10625, -28504)))).addElement((new TD(termField.field().setReadOnly(this.readOnly))).setColSpan(2)));
            if(showExtendedFields) {
               List codes = Lists.newLinkedList();
               List labels = Lists.newLinkedList();
               codes.add(decode(10546, -16238));
               labels.add(bundle.getString(decode(10657, 807)));
               for(TranscriptOption option : TranscriptOption.optionsFor(appSettings)) {
                  codes.add(option.getCode());
                  labels.add(option.getLocalizedText(bundle.getLocale()));
                  if(flag != 0) {
                     break;
                  }
               }

               List levelOptions = FormFields.optionList((String[])codes.toArray(new String[0]), (String[])labels.toArray(new String[0]), this.entry.getLevelCode());
               SelectField levelField = new SelectField(decode(10718, -4496), bundle.getString(decode(10642, 18871)), decode(10718, -4496), levelOptions, bundle);
               table.addElement((new TR()).addElement(new TD(new B(levelField.label() + ""))).addElement((new TD(levelField.select().setDisabled(this.readOnly))).setColSpan(2)));
               if(this.readOnly) {
                  table.addElement(FormFields.hiddenField(decode(10718, -4496), this.entry.getLevelCode()));
               }

               List gradeOptions = HtmlHelper.createFilteredOptions(contextManager.getSystemConfig().getGradeConfig().getGradeScaleMap(), this.entry.getGrade(), request.getBundle(), this.excludeSet);
               SelectField gradeField = new SelectField(decode(10665, -7161), bundle.getString(decode(10556, -26986)), decode(10665, -7161), gradeOptions, bundle);
               table.addElement((new TR()).addElement(new TD(new B(gradeField.label() + ""))).addElement((new TD(gradeField.select().setDisabled(this.readOnly))).setColSpan(2)));
               if(this.readOnly) {
                  table.addElement(FormFields.hiddenField(decode(10665, -7161), this.entry.getGrade()));
               }
            }

            Timestamp startDate = this.entry.getStartDate();
            table.addElement((new TR()).addElement(new TD(new B((new Label()).addElement(bundle.getString(decode(10727, -19442))).setID(decode(10697, 17756)) + decode(10625, -28504)))).addElement((new TD(EKPDate.dateSelectorAllowClear(bundle, decode(10534, -15524), decode(10715, 28805), 12, startDate, contextManager.getUserSettings().getLocale(), request.getContextManager().getCalendar(), !this.readOnly, request.getTimeZone()))).setColSpan(2)));
            if(this.readOnly) {
               Calendar calendar = request.getContextManager().getCalendar().get();
               table.addElement(this.buildDateFields(decode(10534, -15524), startDate, calendar));
            }

            Input clearButton = FormFields.textInput("", bundle.getString(decode(10502, -20892)));
            clearButton.setOnClick(decode(10739, 27227));
            clearButton.setDisabled(this.readOnly).addAttribute(decode(10742, -32143), bundle.getString(decode(10735, 22417)));
            Timestamp endDate = this.entry.getEndDate();
            table.addElement((new TR()).addElement(new TD(new B((new Label()).addElement(bundle.getString(decode(10714, -4656))).setID(decode(10540, -28363)) + decode(10625, -28504)))).addElement((new TD(EKPDate.dateSelectorAllowClear(bundle, decode(10651, 31933), decode(10715, 28805), 12, endDate, contextManager.getUserSettings().getLocale(), request.getContextManager().getCalendar(), !this.readOnly, request.getTimeZone()) + decode(10504, 30650) + clearButton)).setColSpan(2)));
            if(this.readOnly) {
               Calendar calendar = request.getContextManager().getCalendar().get();
               table.addElement(this.buildDateFields(decode(10651, 31933), endDate, calendar));
            }

            if(showExtendedFields) {
               CellPair sectionField = FormFields.cellPair(false, this.entry.getSection(), 80, 50, decode(10506, -15692), decode(10506, -15692), bundle.getString(decode(10732, -19039)));
               table.addElement((new TR()).addElement(new TD(new B(sectionField.label() + ""))).addElement((new TD(sectionField.field().setReadOnly(this.readOnly))).setColSpan(2)));
               Element sequenceSelect = BundleLookup.buildSelect(this.entry.getSequence(), bundle.getLocale(), this.readOnly, false, true, false);
               table.addElement((new TR()).addElement(new TD(new B((new Label(decode(10750, -8213))).addElement(bundle.getString(decode(10691, 32748))) + ""))).addElement((new TD(sequenceSelect)).setColSpan(2)));
               if(this.readOnly) {
                  table.addElement(FormFields.displayField(decode(10750, -8213), this.entry.getSequence()));
               }
            }

            CellPair creditsField = FormFields.cellPair(false, Float.toString(this.entry.getCredits()), 10, 10, decode(10544, 1992), decode(10544, 1992), bundle.getString(decode(10737, 3965)));
            List unitOptions = FormFields.optionList(MeasureUnit.getCodes(), MeasureUnit.getLabels(bundle), this.entry.getUnitCode());
            SelectField unitField = new SelectField(decode(10628, -5907), "", decode(10628, -5907), unitOptions, bundle);
            table.addElement((new TR()).addElement(new TD(new B(creditsField.label() + ""))).addElement((new TD()).addElement(creditsField.field().setReadOnly(this.readOnly)).addElement(decode(10504, 30650)).addElement(unitField.select().setDisabled(this.readOnly)).setColSpan(2)));
            if(this.readOnly) {
               table.addElement(FormFields.hiddenField(decode(10628, -5907), this.entry.getUnitCode()));
            }

            CellPair weightField = FormFields.cellPair(false, Float.toString(this.entry.getWeight()), 10, 10, decode(10726, 20080), decode(10726, 20080), bundle.getString(decode(10661, 19309)));
            List categoryOptions = InvoiceKey.options(bundle.getLocale(), new InvoiceKey(StringUtils.defaultIfBlank(this.entry.getCategory(), userContext.getCategorySettings().getDefaultCategory())));
            SelectField categoryField = new SelectField(decode(10551, -1217), "", decode(10551, -1217), categoryOptions, bundle);
            table.addElement((new TR()).addElement(new TD(new B(weightField.label() + ""))).addElement((new TD()).addElement(weightField.field().setReadOnly(this.readOnly)).addElement(decode(10504, 30650)).addElement(categoryField.select().setDisabled(this.readOnly)).setColSpan(2)));
            if(this.readOnly) {
               table.addElement(FormFields.hiddenField(decode(10551, -1217), this.entry.getCategory()));
            }

            CellPair qualifierField = FormFields.cellPair(false, this.entry.getQualifier(), 30, 30, decode(10705, 23116), decode(10705, 23116), bundle.getString(decode(10637, -22037)));
            table.addElement((new TR()).addElement(new TD(new B(qualifierField.label() + ""))).addElement((new TD(qualifierField.field().setReadOnly(this.readOnly))).setColSpan(2)));
            CellPair gradeLetterField = FormFields.cellPair(false, this.entry.getGradeLetter(), 30, 30, decode(10671, -14859), decode(10671, -14859), bundle.getString(decode(10713, 8246)));
            table.addElement((new TR()).addElement(new TD(new B(gradeLetterField.label() + ""))).addElement((new TD(gradeLetterField.field().setReadOnly(this.readOnly))).setColSpan(2)));
            LabelledTextArea noteField = FormFields.textArea(decode(10498, -22115), this.entry.getNote(), 4, 50, bundle.getString(decode(10751, -24838)));
            TextArea noteArea = noteField.area();
            noteArea.setWrap(decode(10706, -28043));
            noteArea.setReadOnly(this.readOnly);
            table.addElement((new TR()).addElement(new TD(new B(noteField.label() + "" + decode(10504, 30650)))).addElement((new TD(noteArea)).setColSpan(2)));
            LabelledTextArea courseNameField = FormFields.textArea(decode(10554, 11262), this.entry.getCourseName(), 4, 50, bundle.getString(decode(10644, -32415)));
            TextArea courseNameArea = courseNameField.area();
            courseNameArea.setWrap(decode(10706, -28043));
            courseNameArea.setReadOnly(this.readOnly);
            table.addElement((new TR()).addElement(new TD(new B(courseNameField.label() + ""))).addElement((new TD(courseNameArea)).setColSpan(2)));
            LabelledCheck batchCheckbox = FormFields.createActionField(decode(10501, 3524), bundle.getString(decode(10655, -7779)));
            batch: {
               if(!Validate.isBlank(this.entry.getBatch())) {
                  A link = HtmlHelper.createAnchorTarget(decode(10734, -4320) + this.entry.getCode() + decode(10687, -20615), decode(10738, 2088), this.entry.getReference());
                  Button button = new Button();
                  button.setClass(decode(10630, 20085));
                  button.addElement(decode(10552, 6261));
                  button.setDisabled(this.readOnly);
                  TD cell = new TD();
                  cell.setColSpan(2);
                  cell.addElement(new I("" + bundle.getString(decode(10537, 30705)) + " " + link + decode(10550, 23980)).addElement(button).setID(decode(10549, 31938))).addElement(new BR()).addElement(batchCheckbox.field().setDisabled(this.readOnly));
                  cell.addElement(FormFields.checkboxRow(decode(10512, 2677), decode(10512, 2677), ""));
                  table.addElement((new TR()).addElement(new TD(new B(batchCheckbox.label()))).addElement(cell));
                  if(flag == 0) {
                     break batch;
                  }
               }

               table.addElement((new TR()).addElement(new TD(new B(batchCheckbox.label() + ""))).addElement((new TD(batchCheckbox.field().setDisabled(this.readOnly))).setColSpan(2)));
            }

            ApprovalStatus status;
            if(showExtendedFields) {
               SelectField statusField = ApprovalSelects.createApprovalSelect(bundle, this.entry.getSource(), this.canEdit || request.getAssignment().isAdministrator(), this.isExternal, userContext);
               statusField.select().setOnChange(decode(10673, 2615) + ApprovalStatus.PENDING_APPROVAL.ordinal() + decode(10659, -9430) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10505, 22557))) + decode(10687, -20615));
               TD statusCell = new TD();
               statusCell.addElement(statusField.select());
               statusCell.setColSpan(2).setWidth(decode(10701, 24762));
               statusCell.addElement(NewsTargetsHelp.EXT_TRAINING_HIST_STAT_HELP.helpLink(request.getBaseUrl(), contextManager.getUserSettings().getLocale(), decode(10500, 10365)));
               table.addElement((new TR()).addElement(new TD(new B(statusField.label() + ""))).addElement(statusCell));
               if(flag != 0) {
                  status = this.entry.getSource() == null?ApprovalStatus.OPEN_FOR_EDITING:this.entry.getSource();
                  table.addElement(FormFields.displayField(decode(10672, 3239), status.ordinal()));
               }
            } else {
               status = this.entry.getSource() == null?ApprovalStatus.OPEN_FOR_EDITING:this.entry.getSource();
               table.addElement(FormFields.displayField(decode(10672, 3239), status.ordinal()));
            }

            table.addElement(new TR(new TD(new BR())));
            table.addElement(new TR(new TD(bundle.getString(decode(10648, -17321))).setColSpan(1)));
            form.addElement(table);
            form.addElement(FormFields.hiddenField(decode(10650, -1235), ""));
            builder.append(new BR());
            builder.append(form);
            builder.append(new BR());
            builder.append(decode(10708, 28396));
            if(request.getAccessControl().hasPermission(this.menuPermission)) {
               submit: {
                  Input submitInput;
                  String action;
                  ESignatureBuilder signature;
                  if(this.isExternal) {
                     submitInput = FormFields.textInput(decode(10680, 11196), bundle.getString(decode(10700, -94)));
                     action = decode(10702, 18580);
                     signature = new ESignatureBuilder(submitInput);
                     signature.setSigners(new String[]{subject});
                     signature.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                     signature.setPrompt(null, bundle.getString(decode(10542, 22516)));
                     signature.setFormId(decode(10532, 5898));
                     signature.setOptions(action, new String[0]);
                     submitInput.setAttributeQuoteChar('\'');
                     builder.append(new TD(signature.build()));
                     if(flag == 0) {
                        break submit;
                     }
                  }

                  submitInput = FormFields.textInput(decode(10530, 15512), bundle.getString(decode(10698, -18071)));
                  action = decode(10631, 3227);
                  signature = new ESignatureBuilder(submitInput);
                  signature.setSigners(new String[]{subject});
                  signature.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                  signature.setOptions(action, new String[0]);
                  signature.setPrompt(null, bundle.getString(decode(10557, 15702)));
                  signature.setFormId(decode(10532, 5898));
                  submitInput.setAttributeQuoteChar('\'');
                  submitInput.setDisabled(this.readOnly && this.entry.getSource() == ApprovalStatus.PENDING_APPROVAL);
                  builder.append(new TD(signature.build()));
                  if(request.getAssignment().isAdministrator()) {
                     Input approveInput = FormFields.textInput(decode(10725, -24478), bundle.getString(decode(10535, 17059)));
                     approveInput.setDisabled(this.readOnly && this.entry.getSource() == ApprovalStatus.PENDING_APPROVAL);
                     ESignatureBuilder approveSignature = new ESignatureBuilder(approveInput);
                     approveSignature.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                     approveSignature.setTitle(decode(10629, -26199));
                     approveSignature.setSigners(new String[]{this.entry.getSubject()});
                     approveSignature.setOptions(decode(10716, -32760), new String[0]);
                     approveSignature.setFormId(decode(10532, 5898));
                     builder.append(new TD(approveSignature.build()));
                  }
               }
            }

            builder.append(decode(10510, 2523));
            builder.append(decode(10720, 16872));
            Form uploadForm = new Form(request.getBaseUrl() + decode(10669, 27360));
            uploadForm.setName(decode(10695, 16149));
            uploadForm.addElement(FormFields.checkboxRow(decode(10529, 32364), decode(10529, 32364), ""));
            builder.append(uploadForm);
            builder.append(buildScript(bundle));
            if(flag == 0) {
               break content;
            }
         }

         builder.append(new BR());
         builder.append(request.getBundle().getString(decode(10641, -25838)));
         builder.append(new BR());
         Table messageTable = new Table();
         messageTable.setClass(decode(10736, 27914));
         TR row = new TR();
         messageTable.addElement(row);
         TD cell = new TD();
         row.addElement(cell);
         cell.addElement(FormFields.heading(bundle.getString(decode(10634, 9618))));
         builder.append(messageTable);
      }

      return new ElementContainer().addElement(builder.toString());
   }

   private ElementContainer buildDateFields(String name, Timestamp timestamp, Calendar calendar) {
      int flag = ApprovalStatus.getAllCodes() == null ? 0 : 1;
      ElementContainer container = new ElementContainer();
      if(timestamp != null) {
         calendar.setTimeInMillis(timestamp.getTime());
         container.addElement(FormFields.displayField(name + decode(10545, -31191), calendar.get(Calendar.YEAR)));
         container.addElement(FormFields.displayField(name + decode(10499, -25527), calendar.get(Calendar.MONTH)));
         container.addElement(FormFields.displayField(name + decode(10686, 29765), calendar.get(Calendar.DATE)));
         if(flag != 0) {
            return container;
         }
      }

      container.addElement(FormFields.displayField(name + decode(10545, -31191), DateField.UNSET));
      container.addElement(FormFields.displayField(name + decode(10499, -25527), DateField.UNSET));
      container.addElement(FormFields.displayField(name + decode(10686, 29765), DateField.UNSET));
      return container;
   }

   @Override
   protected final void writeContent(ViewContext context) {
      context.getPageBuffer().append(this.renderElement(new PageContext(context)));
   }

   private static final void appendValidationScript(StringBuilder builder, ResourceBundle bundle, boolean approved, boolean showExtendedFields, ContextSettings userContext) {
      String lengthMessage = MessageFormat.format(bundle.getString(decode(10496, 2111)), new Object[]{bundle.getString(decode(10674, -26370)), Integer.valueOf(1024)});
      String noteLengthMessage = MessageFormat.format(bundle.getString(decode(10496, 2111)), new Object[]{bundle.getString(decode(10751, -24838)), Integer.valueOf(255)});
      builder.append(decode(10746, -14950)).append(decode(10667, 1893)).append(decode(10536, 6993)).append(decode(10678, 11708)).append(decode(10635, 27599)).append(decode(10722, 22451)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10724, -30700)))).append(decode(10624, -1612)).append(decode(10677, 17781)).append(decode(10741, -16806)).append(decode(10699, 9298));
      builder.append(decode(10683, 10434)).append(decode(10749, 13307)).append(decode(10559, -9573) + StringEscapeUtils.escapeEcmaScript(lengthMessage) + decode(10687, -20615)).append(decode(10654, -17829)).append(decode(10711, 13439));
      builder.append(decode(10733, -13278)).append(decode(10511, -2142)).append(decode(10658, -18116) + StringEscapeUtils.escapeEcmaScript(noteLengthMessage) + decode(10687, -20615)).append(decode(10632, 26274)).append(decode(10711, 13439));
      builder.append(decode(10543, 13292)).append(decode(10511, -2142)).append(decode(10658, -18116) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10639, -12615))) + decode(10687, -20615)).append(decode(10632, 26274)).append(decode(10711, 13439));
      builder.append(decode(10676, 28768)).append(decode(10511, -2142)).append(decode(10658, -18116) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10626, -25193))) + decode(10687, -20615)).append(decode(10632, 26274)).append(decode(10711, 13439));
      if(showExtendedFields) {
         builder.append(decode(10670, -20448)).append(999).append(decode(10717, 28563)).append(decode(10658, -18116)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10555, -28067)))).append(decode(10675, -27915)).append(decode(10741, -16806)).append(decode(10699, 9298));
      }

      builder.append(decode(10666, -12615)).append(decode(10745, -7868)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10727, -19442)))).append(" " + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10531, 22208)))).append(decode(10675, -27915)).append(decode(10548, -32700)).append(decode(10647, -32418));
      builder.append(decode(10696, 1581)).append(decode(10745, -7868)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10714, -4656)))).append(" " + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10531, 22208)))).append(decode(10675, -27915)).append(decode(10548, -32700)).append(decode(10647, -32418));
      builder.append(decode(10553, 21707)).append(decode(10658, -18116)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10707, 12355)))).append(decode(10675, -27915)).append(decode(10741, -16806)).append(decode(10699, 9298)).append(decode(10539, -13295)).append(decode(10658, -18116)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10649, -27026)))).append(decode(10675, -27915)).append(decode(10741, -16806)).append(decode(10699, 9298)).append(decode(10731, 18577)).append(decode(10646, 19667)).append(decode(10688, -12431)).append(decode(10658, -18116)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10633, -8862)))).append(decode(10638, 25798)).append(decode(10712, 5873) + ApprovalStatus.COMPLETED.ordinal() + decode(10729, 22734)).append(decode(10740, -23677) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10684, -25988))) + decode(10675, -27915)).append(decode(10528, 2808)).append(decode(10508, -26895));
      if(approved && showExtendedFields) {
         builder.append(decode(10547, 2141) + ApprovalStatus.APPROVED.ordinal() + decode(10681, -30761));
      }

      builder.append(decode(10692, 4984)).append(ApprovalStatus.PENDING_APPROVAL.ordinal() + decode(10690, -17670)).append(decode(10703, -30362) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(10679, 12454)))).append(decode(10643, 27569)).append(decode(10747, 23160)).append(decode(10723, 31078));
      builder.append(decode(10653, -31134));
      builder.append(decode(10541, 27385));
      builder.append(decode(10711, 13439));
   }

   private static Script buildScript(ResourceBundle bundle) {
      StringBuilder builder = new StringBuilder();
      builder.append(decode(10719, 20505)).append(decode(10503, -24047)).append(decode(10709, -29423)).append(decode(10689, -13483)).append(decode(10664, 10926));
      builder.append(decode(10704, 27899)).append(decode(10693, -8019)).append(decode(10507, 1639)).append(decode(10743, 28051)).append(decode(10645, -30893));
      builder.append(decode(10710, -32171)).append(decode(10663, 23202)).append(decode(10660, -25984)).append(decode(10640, 26876));
      return new Script(builder.toString());
   }

   @Override
   protected boolean checkAccess(ViewContext context, String action) {
      return this.canEdit?PageRenderer.renderStringList(context, action, false, false):this.accessChecker.canAccess(context, action);
   }

   @Override
   protected boolean shouldShowNavigation(ViewContext context) {
      return this.entry != null && (!context.getLayout().getNavigations(context.getContextManager()).isConfiguredMenuExist() || this.canEdit)?(!this.backEnabled?false:super.shouldShowNavigation(context)):false;
   }

   @Override
   protected String getPageTitle(ViewContext context) {
      return this.entry == null?null:context.getResourceString(decode(10668, -2455));
   }

   // Decodes and caches an entry of the string table; the id selects the entry, the seed gives the two rolling keys.
   private static String decode(int id, int seed) {
      int index = (id ^ 0x29a0) & 0xffff;
      if(DECODED_STRINGS[index] == null) {
         char[] chars = ENCODED_STRINGS[index].toCharArray();
         int shift;
         switch(chars[0] & 0xff) {
         case 0: shift = 51; break;
         case 1: shift = 82; break;
         case 2: shift = 155; break;
         case 3: shift = 211; break;
         case 4: shift = 66; break;
         case 5: shift = 234; break;
         case 6: shift = 107; break;
         case 7: shift = 162; break;
         case 8: shift = 159; break;
         case 9: shift = 141; break;
         case 10: shift = 176; break;
         case 11: shift = 212; break;
         case 12: shift = 144; break;
         case 13: shift = 112; break;
         case 14: shift = 92; break;
         case 15: shift = 79; break;
         case 16: shift = 219; break;
         case 17: shift = 13; break;
         case 18: shift = 209; break;
         case 19: shift = 47; break;
         case 20: shift = 91; break;
         case 21: shift = 88; break;
         case 22: shift = 52; break;
         case 23: shift = 57; break;
         case 24: shift = 164; break;
         case 25: shift = 74; break;
         case 26: shift = 149; break;
         case 27: shift = 197; break;
         case 28: shift = 241; break;
         case 29: shift = 10; break;
         case 30: shift = 59; break;
         case 31: shift = 125; break;
         case 32: shift = 80; break;
         case 33: shift = 240; break;
         case 34: shift = 160; break;
         case 35: shift = 238; break;
         case 36: shift = 25; break;
         case 37: shift = 135; break;
         case 38: shift = 214; break;
         case 39: shift = 182; break;
         case 40: shift = 166; break;
         case 41: shift = 12; break;
         case 42: shift = 68; break;
         case 43: shift = 32; break;
         case 44: shift = 76; break;
         case 45: shift = 133; break;
         case 46: shift = 204; break;
         case 47: shift = 148; break;
         case 48: shift = 87; break;
         case 49: shift = 122; break;
         case 50: shift = 50; break;
         case 51: shift = 49; break;
         case 52: shift = 77; break;
         case 53: shift = 153; break;
         case 54: shift = 151; break;
         case 55: shift = 207; break;
         case 56: shift = 55; break;
         case 57: shift = 26; break;
         case 58: shift = 101; break;
         case 59: shift = 250; break;
         case 60: shift = 33; break;
         case 61: shift = 7; break;
         case 62: shift = 130; break;
         case 63: shift = 129; break;
         case 64: shift = 178; break;
         case 65: shift = 222; break;
         case 66: shift = 84; break;
         case 67: shift = 78; break;
         case 68: shift = 194; break;
         case 69: shift = 237; break;
         case 70: shift = 60; break;
         case 71: shift = 154; break;
         case 72: shift = 158; break;
         case 73: shift = 23; break;
         case 74: shift = 121; break;
         case 75: shift = 81; break;
         case 76: shift = 163; break;
         case 77: shift = 15; break;
         case 78: shift = 5; break;
         case 79: shift = 117; break;
         case 80: shift = 114; break;
         case 81: shift = 104; break;
         case 82: shift = 139; break;
         case 83: shift = 145; break;
         case 84: shift = 109; break;
         case 85: shift = 9; break;
         case 86: shift = 45; break;
         case 87: shift = 227; break;
         case 88: shift = 177; break;
         case 89: shift = 41; break;
         case 90: shift = 83; break;
         case 91: shift = 248; break;
         case 92: shift = 61; break;
         case 93: shift = 28; break;
         case 94: shift = 216; break;
         case 95: shift = 199; break;
         case 96: shift = 8; break;
         case 97: shift = 245; break;
         case 98: shift = 181; break;
         case 99: shift = 70; break;
         case 100: shift = 58; break;
         case 101: shift = 188; break;
         case 102: shift = 96; break;
         case 103: shift = 127; break;
         case 104: shift = 232; break;
         case 105: shift = 65; break;
         case 106: shift = 27; break;
         case 107: shift = 103; break;
         case 108: shift = 213; break;
         case 109: shift = 111; break;
         case 110: shift = 183; break;
         case 111: shift = 180; break;
         case 112: shift = 34; break;
         case 113: shift = 62; break;
         case 114: shift = 173; break;
         case 115: shift = 161; break;
         case 116: shift = 35; break;
         case 117: shift = 132; break;
         case 118: shift = 253; break;
         case 119: shift = 142; break;
         case 120: shift = 226; break;
         case 121: shift = 53; break;
         case 122: shift = 136; break;
         case 123: shift = 85; break;
         case 124: shift = 0; break;
         case 125: shift = 1; break;
         case 126: shift = 2; break;
         case 127: shift = 16; break;
         case 128: shift = 31; break;
         case 129: shift = 218; break;
         case 130: shift = 6; break;
         case 131: shift = 252; break;
         case 132: shift = 30; break;
         case 133: shift = 147; break;
         case 134: shift = 71; break;
         case 135: shift = 4; break;
         case 136: shift = 97; break;
         case 137: shift = 44; break;
         case 138: shift = 48; break;
         case 139: shift = 143; break;
         case 140: shift = 146; break;
         case 141: shift = 168; break;
         case 142: shift = 123; break;
         case 143: shift = 115; break;
         case 144: shift = 156; break;
         case 145: shift = 42; break;
         case 146: shift = 225; break;
         case 147: shift = 137; break;
         case 148: shift = 170; break;
         case 149: shift = 20; break;
         case 150: shift = 105; break;
         case 151: shift = 179; break;
         case 152: shift = 175; break;
         case 153: shift = 110; break;
         case 154: shift = 75; break;
         case 155: shift = 89; break;
         case 156: shift = 224; break;
         case 157: shift = 56; break;
         case 158: shift = 165; break;
         case 159: shift = 69; break;
         case 160: shift = 190; break;
         case 161: shift = 242; break;
         case 162: shift = 210; break;
         case 163: shift = 19; break;
         case 164: shift = 64; break;
         case 165: shift = 246; break;
         case 166: shift = 120; break;
         case 167: shift = 198; break;
         case 168: shift = 116; break;
         case 169: shift = 140; break;
         case 170: shift = 202; break;
         case 171: shift = 18; break;
         case 172: shift = 244; break;
         case 173: shift = 93; break;
         case 174: shift = 185; break;
         case 175: shift = 174; break;
         case 176: shift = 233; break;
         case 177: shift = 95; break;
         case 178: shift = 254; break;
         case 179: shift = 171; break;
         case 180: shift = 223; break;
         case 181: shift = 208; break;
         case 182: shift = 196; break;
         case 183: shift = 217; break;
         case 184: shift = 108; break;
         case 185: shift = 200; break;
         case 186: shift = 230; break;
         case 187: shift = 191; break;
         case 188: shift = 231; break;
         case 189: shift = 251; break;
         case 190: shift = 126; break;
         case 191: shift = 3; break;
         case 192: shift = 205; break;
         case 193: shift = 24; break;
         case 194: shift = 152; break;
         case 195: shift = 119; break;
         case 196: shift = 201; break;
         case 197: shift = 184; break;
         case 198: shift = 247; break;
         case 199: shift = 99; break;
         case 200: shift = 118; break;
         case 201: shift = 102; break;
         case 202: shift = 86; break;
         case 203: shift = 239; break;
         case 204: shift = 193; break;
         case 205: shift = 243; break;
         case 206: shift = 90; break;
         case 207: shift = 220; break;
         case 208: shift = 11; break;
         case 209: shift = 255; break;
         case 210: shift = 63; break;
         case 211: shift = 72; break;
         case 212: shift = 128; break;
         case 213: shift = 249; break;
         case 214: shift = 37; break;
         case 215: shift = 36; break;
         case 216: shift = 43; break;
         case 217: shift = 150; break;
         case 218: shift = 206; break;
         case 219: shift = 67; break;
         case 220: shift = 21; break;
         case 221: shift = 40; break;
         case 222: shift = 98; break;
         case 223: shift = 186; break;
         case 224: shift = 46; break;
         case 225: shift = 106; break;
         case 226: shift = 54; break;
         case 227: shift = 100; break;
         case 228: shift = 229; break;
         case 229: shift = 22; break;
         case 230: shift = 39; break;
         case 231: shift = 221; break;
         case 232: shift = 124; break;
         case 233: shift = 29; break;
         case 234: shift = 14; break;
         case 235: shift = 138; break;
         case 236: shift = 172; break;
         case 237: shift = 73; break;
         case 238: shift = 195; break;
         case 239: shift = 228; break;
         case 240: shift = 94; break;
         case 241: shift = 131; break;
         case 242: shift = 203; break;
         case 243: shift = 192; break;
         case 244: shift = 157; break;
         case 245: shift = 215; break;
         case 246: shift = 38; break;
         case 247: shift = 17; break;
         case 248: shift = 134; break;
         case 249: shift = 167; break;
         case 250: shift = 187; break;
         case 251: shift = 169; break;
         case 252: shift = 235; break;
         case 253: shift = 113; break;
         case 254: shift = 189; break;
         default: shift = 236; break;
         }

         int evenKey = (seed & 0xff) - shift;
         if(evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((seed & 0xffff) >>> 8) - shift;
         if(oddKey < 0) {
            oddKey += 256;
         }

         for(int i = 0; i < chars.length; ++i) {
            if(i % 2 == 0) {
               chars[i] = (char)(chars[i] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char)(chars[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }

         DECODED_STRINGS[index] = (new String(chars)).intern();
      }

      return DECODED_STRINGS[index];
   }
}
