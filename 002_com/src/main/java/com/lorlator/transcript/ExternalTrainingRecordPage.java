/*
 * Renders one external training record as an HTML form, together with the inline scripts that
 * check and submit it. The constructor stores the mode flags. renderElement reads those flags to
 * decide which fields appear, which are read-only, and which hidden inputs carry values back on
 * the next post. checkAccess, allowNavigation and getTitle use the same flags to answer the page
 * framework. writeContent is the page entry point: it wraps the ViewContext in a PageContext and
 * calls renderElement. Every literal field name, script fragment and bundle key comes from decode,
 * which reads a string table that the static initializer fills once.
 */
package com.lorlator.transcript;

import com.bamboo.util.Validate;
import com.google.common.collect.Lists;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.transcript.TranscriptLevel;
import com.lorlator.appl.transcript.ExternalTranscriptRecord;
import com.lorlator.appl.transcript.MeasureUnit;
import com.lorlator.core.ContextManager;
import com.lorlator.content.ContentSink;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.html.HtmlHelper;
import com.lorlator.training.transcript.ApprovalSelects;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DateField;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.JQuery;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.page.AccessRules;
import com.lorlator.view.PageTarget;
import com.lorlator.view.ViewContext;
import com.lorlator.view.access.TranscriptAccessCheck;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;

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

/**
 * Acts both as a whole page, through writeContent, and as a component whose renderElement output
 * can be embedded elsewhere. Every instance field is final, so the mode chosen at construction
 * cannot change between render, access and navigation calls.
 */
public final class ExternalTrainingRecordPage extends PageTarget implements PageComponent
{
   /**
    * Assigned as the last step of the static initializer, because decode needs both string tables
    * to exist first.
    */
   public static final String PAGE_TITLE;
   /**
    * Used in this class only as a hidden form value, so the next request can restore it.
    */
   private final boolean allowApprove;
   /**
    * Posted back as a hidden value, and read by isEditable, where it matters only in staff view.
    */
   private final boolean allowEdit;
   /**
    * Posted back as a hidden value, and required to be true before allowNavigation defers to the
    * superclass.
    */
   private final boolean allowSave;
   /**
    * Checked against the request's access control before any submit button is added; without the
    * grant the form renders with no buttons.
    */
   private final Permission accessRule;
   /**
    * Chooses which hidden action inputs are posted and which e-signature submit buttons are
    * offered.
    */
   final boolean trainerMode;
   /**
    * Target URL handed to newForm for the main form.
    */
   private final String formAction;
   /**
    * When true, text inputs become read-only and selects and date pickers become disabled. Hidden
    * inputs then repeat the values of the disabled controls, because browsers do not submit
    * disabled controls.
    */
   private final boolean readOnly;
   /**
    * Posted back unchanged as a hidden field; no logic here reads it.
    */
   private final String recordId;
   /**
    * A null record makes renderElement emit only the message block, makes allowNavigation return
    * false and makes getTitle return null.
    */
   final ExternalTranscriptRecord transcriptRecord;
   /**
    * Passed only to the filter that builds the score options.
    */
   private final Set<String> approverIds;
   /**
    * Switches editability, the access-check path and the navigation rule, and forces the
    * administrator flag on the approval select.
    */
   final boolean staffView;
   /**
    * Consulted by checkAccess only when staffView is false.
    */
   final TranscriptAccessCheck accessCheck;
   /**
    * Built from the same decode arguments as the form ID and every setFormId call. Changing one of
    * these without the others would leave the signature buttons pointing at an id the form does
    * not carry.
    */
   private final String formId = decode(31388, -28950);

   /**
    * Assigns each argument directly, with no checks or copies. A null record is allowed and
    * handled by the render, navigation and title methods. The approverIds reference is kept
    * exactly as given.
    */
   public ExternalTrainingRecordPage(TranscriptAccessCheck accessCheck, boolean staffView, boolean trainerMode, ExternalTranscriptRecord transcriptRecord2, boolean allowEdit, Permission accessRule, String formAction,
         String transcriptId, boolean allowSave, boolean allowApprove, boolean readOnly, Set<String> approverIds)
   {
      super();
      this.staffView = staffView;
      this.accessCheck = accessCheck;
      this.trainerMode = trainerMode;
      this.transcriptRecord = transcriptRecord2;
      this.allowEdit = allowEdit;
      this.accessRule = accessRule;
      this.formAction = formAction;
      this.recordId = transcriptId;
      this.allowSave = allowSave;
      this.allowApprove = allowApprove;
      this.readOnly = readOnly;
      this.approverIds = approverIds;
   }

   /**
    * Adds no stylesheet names; the stylesheet choice is made in getStyleSheet instead.
    */
   @Override
   public void appendCssFileNames(List<String> p_styleSheetNames)
   {
   }

   @Override
   public void appendJavaScriptFileNames(List<String> p_javascriptFileNames)
   {
      // Registers one extra script file for the page to load.
      p_javascriptFileNames.add(decode(31383, -6464));
   }

   /**
    * Registers no event handling for this page.
    */
   @Override
   public void bind(ContentSink p_event)
   {
   }

   @Override
   public String getTitle14()
   {
      // Returns null for this page regardless of state.
      return null;
   }

   @Override
   public void decorate(JQuery p_scriptBuilder, ViewContext p_context)
   {
      // Sets up the client-side helpers (messages, sortable lists, message bar, e-signature and
      // date picker) on the page script builder. The markup that uses them is produced separately
      // in renderElement.
      p_scriptBuilder.jMessage(p_context);
      p_scriptBuilder.ui().sortable().keyboardSortable().messageBar(p_context).eSign(p_context).datePicker();
   }

   @Override
   protected boolean isEditable()
   {
      // Not staff view gives true whatever allowEdit is; staff view gives allowEdit. For example,
      // staffView=true with allowEdit=false yields false.
      return allowEdit || !staffView;
   }

   @Override
   protected String getStyleSheet()
   {
      // Only a non-editable page, which means staff view without edit rights, swaps to its own
      // stylesheet; every other case keeps the inherited one.
      if (!isEditable())
      {
         return decode(31416, -8095);
      }
      return super.getStyleSheet();
   }

   @Override
   public Element renderElement(PageContext p_request)
   {
      ContextManager cm = p_request.getContextManager();

      // Recomputed on each call. It is true whenever ApprovalStatus.getAllCodes() is non-null, and
      // it is read by the level loop, the hidden action and status inputs, the extra checkbox row,
      // the second button and the closing message block.
      boolean trainerFlag = ApprovalStatus.getAllCodes() != null ? true : false;
      AppSettings as = cm.getAppSettings();
      ContextSettings cs = cm.getContextSettings();
      ResourceBundle resources = p_request.getBundle();
      boolean edu;

      // The non-corporate feature set adds level, score, remarks, credit and approval-status rows,
      // plus one extra client check in appendScript.
      edu = !as.getFeatures().isCorporate();

      // All output is built up as text. ECS elements are appended through their string form, and
      // the finished text is wrapped in one ElementContainer at the end.
      StringBuilder finalResponse = new StringBuilder();

      if (transcriptRecord != null)
      {
         // appendScript writes between HtmlBuffer.begin and HtmlBuffer.end on the same builder.
         // Its isApproved argument is true only when the record's source is APPROVED.
         HtmlBuffer.begin(finalResponse);
         appendScript(finalResponse, resources, transcriptRecord.getSource() == ApprovalStatus.APPROVED, edu, cs);
         HtmlBuffer.end(finalResponse);

         // The record label is reused as a hidden value, as the key for the session id lookup, and
         // as the signer in the trainer and standard e-signature buttons.
         String oldRecordName = transcriptRecord.getLabel();
         Form form = p_request.newForm(formAction);

         // The form ID set here must stay equal to formId and to each setFormId call below. The
         // form name is also passed to both date selectors so they can find this form.
         form.setEncType(decode(31484, -13633));
         form.setMethod(decode(31413, 23444));
         form.setName(decode(31456, -2996));
         form.setID(decode(31388, -28950));

         // The constructor's boolean modes are posted back as BooleanStrings text, so the handling
         // request sees the same flags.
         form.addElement(FormFields.hiddenInput(decode(31261, -455), BooleanStrings.of(allowEdit)));
         form.addElement(FormFields.hiddenInput(decode(31397, 17889), ""));
         form.addElement(FormFields.hiddenInput(decode(31406, -19461), ""));
         form.addElement(FormFields.hiddenInput(decode(31472, -26722), oldRecordName));
         form.addElement(FormFields.hiddenInput(decode(31457, -26676), BooleanStrings.of(staffView)));
         // Looks up a session-held id keyed by the record label and posts it back.
         form.addElement(FormFields.hiddenInput(decode(31380, 9884), p_request.getIdFromSession(oldRecordName)));
         form.addElement(FormFields.hiddenInput(decode(31237, 1976), recordId));
         form.addElement(FormFields.hiddenInput(decode(31381, -23781), BooleanStrings.of(allowSave)));
         form.addElement(FormFields.hiddenInput(decode(31460, 16434), BooleanStrings.of(allowApprove)));

         // The posted action value matches the name of the submit button offered for that mode.
         // The trainer value equals the trainer button's name, and the other value equals the
         // second button's name.
         if (trainerMode)
         {
            form.addElement(FormFields.hiddenInput(decode(31478, -5901), decode(31483, 22542)));

            if (trainerFlag)
            {
               // The record identifier is encrypted through the request before it goes into a
               // hidden field, rather than being exposed as is.
               form.addElement(FormFields.hiddenInput(decode(31273, 6384), p_request.encrypt(transcriptRecord.getIdentifier())));
               form.addElement(FormFields.hiddenInput(decode(31478, -5901), decode(31275, 25885)));
            }
         }
         else
         {
            // Outside trainer mode, the encrypted identifier and the standard action value are
            // posted every time.
            form.addElement(FormFields.hiddenInput(decode(31273, 6384), p_request.encrypt(transcriptRecord.getIdentifier())));
            form.addElement(FormFields.hiddenInput(decode(31478, -5901), decode(31275, 25885)));
         }

         // Each data row has a bold label cell plus a value cell spanning two columns, which makes
         // three columns in all.
         Table table = new Table();

         // The heading text from the bundle spans all three columns, followed by a spacer row.
         TR row = new TR(new TD(resources.getString(decode(31486, -19227))).setColSpan(3));
         table.addElement(row);
         table.addElement(new TR(new TD(new BR())));

         // The same decoded literal is used as both the input's name and its id. The record name
         // is the initial value.
         CellPair name = FormFields.createTextField(false, transcriptRecord.getName(), 80, 50, decode(31453, 5594), decode(31453, 5594), resources.getString(decode(31442, -6452)));
         // The label gets the same decoded suffix that the two date labels use.
         table.addElement(new TR().addElement(new TD(new B(name.getLabel() + decode(31367, -9852)))).addElement(new TD(name.getInput().setReadOnly(readOnly)).setColSpan(2)));

         if (edu)
         {
            // levelValues and labels must stay the same length and order, because createOptions
            // pairs them by index.
            List<String> labels = Lists.newLinkedList();
            List<String> levelValues = Lists.newLinkedList();
            // A leading option with a fixed value and a bundle label comes before the configured
            // levels.
            levelValues.add(decode(31466, -12641));
            labels.add(resources.getString(decode(31390, 20963)));
            for (TranscriptLevel tl : TranscriptLevel.levelsFor(as))
            {
               levelValues.add(tl.getLabel());
               labels.add(tl.localize(resources.getLocale()));

               // When trainerFlag is set, the loop stops after the first configured level. The
               // select then holds the leading option plus at most one level.
               if (trainerFlag)
               {
                  break;
               }
            }

            // The option whose value equals the record's level is preselected.
            List options = FormFields.createOptions(levelValues.toArray(new String[0]), labels.toArray(new String[0]), transcriptRecord.getLevel());
            SelectField level = new SelectField(decode(31401, -11433), resources.getString(decode(31385, 14880)), decode(31401, -11433), options, resources);
            table.addElement(new TR().addElement(new TD(new B(level.getLabel() + ""))).addElement(new TD(level.getSelect().setDisabled(readOnly)).setColSpan(2)));
            // The disabled select is not submitted, so a hidden input with the same name carries
            // the level. It is added straight to the table, not inside a row.
            if (readOnly)
            {
               table.addElement(FormFields.hiddenInput(decode(31401, -11433), transcriptRecord.getLevel()));
            }

            // Score options come from the site grade-scale map, filtered with approverIds, with
            // the record's current score passed in.
            options = HtmlHelper.createFilteredOptions(cm.getSiteConfig().getGradeConfig().getGradeScaleMap(), transcriptRecord.getScore(), p_request.getBundle(), approverIds);
            SelectField score = new SelectField(decode(31423, 31574), resources.getString(decode(31408, -14689)), decode(31423, 31574), options, resources);
            table.addElement(new TR().addElement(new TD(new B(score.getLabel() + ""))).addElement(new TD(score.getSelect().setDisabled(readOnly)).setColSpan(2)));
            if (readOnly)
            {
               table.addElement(FormFields.hiddenInput(decode(31423, 31574), transcriptRecord.getScore()));
            }
         }

         // Same pattern as the end date below: a date selector, plus hidden year, month and day
         // fields when readOnly.
         Timestamp t = transcriptRecord.getStartDate();
         row = new TR()
               .addElement(new TD(new B(
                     new Label().addElement(resources.getString(decode(31436, -16404))).setID(decode(31410, 30539)) + decode(31367, -9852))))
               .addElement(
                     new TD(EKPDate.dateSelectorAllowClear(resources, decode(31481, -27108), decode(31456, -2996), 12, t, cm.getUserSettings().getLocale(), p_request.getContextManager().getCalendarFactory(),
                           !readOnly,
                           p_request.getTimeZone())).setColSpan(2));
         table.addElement(row);

         // The disabled date selector posts nothing, so buildDateFields supplies hidden parts
         // under the selector's name.
         if (readOnly)
         {
            // A fresh calendar from the factory; buildDateFields overwrites its time.
            Calendar userCal = p_request.getContextManager().getCalendarFactory().get();
            ElementContainer ec = buildDateFields(decode(31481, -27108), t, userCal);
            table.addElement(ec);
         }

         // This button sits beside the end-date selector. It gets an onclick handler and an extra
         // attribute text from the bundle, and is disabled in read-only mode.
         Input button = FormFields.button("", resources.getString(decode(31420, -11515)));
         button.setOnClick(decode(31362, 19477));
         button.setDisabled(readOnly).addAttribute(decode(31428, -21375), resources.getString(decode(31251, 23220)));

         t = transcriptRecord.getEndDate();
         row = new TR()
               .addElement(new TD(
                     new B(new Label().addElement(resources.getString(decode(31459, -14147))).setID(decode(31249, 9436)) + decode(31367, -9852))))
                     .addElement(new TD(EKPDate.dateSelectorAllowClear(resources, decode(31259, -20265), decode(31456, -2996), 12, t, cm.getUserSettings().getLocale(), p_request.getContextManager()
                           .getCalendarFactory(), !readOnly, p_request.getTimeZone()) + decode(31432, 4050) + button).setColSpan(2));
         table.addElement(row);

         if (readOnly)
         {
            Calendar userCal = p_request.getContextManager().getCalendarFactory().get();
            ElementContainer ec = buildDateFields(decode(31259, -20265), t, userCal);
            table.addElement(ec);
         }

         if (edu)
         {
            // The name variable is reused for the remarks text field shown only in this mode.
            name = FormFields.createTextField(false, transcriptRecord.getRemarks(), 80, 50, decode(31422, 13960), decode(31422, 13960), resources.getString(decode(31247, 26471)));
            table.addElement(new TR().addElement(new TD(new B(name.getLabel() + "")))
                  .addElement(new TD(name.getInput().setReadOnly(readOnly)).setColSpan(2)));

            // The credit select is built from the record position, with readOnly passed through.
            // Its label is tied to the select by the same decoded id.
            Element credit = BundleLookup.buildSelect(transcriptRecord.getPosition(), resources.getLocale(), readOnly, false, true, false);
            table.addElement(new TR().addElement(new TD(new B(new Label(decode(31482, 10728)).addElement(resources.getString(decode(31374, 8130))) + "")))
                  .addElement(new TD(credit).setColSpan(2)));
            if (readOnly)
            {
               // Read-only mode repeats the position as a hidden number field.
               table.addElement(FormFields.hiddenNumber(decode(31482, 10728), transcriptRecord.getPosition()));
            }
         }

         // Float.toString shapes the shown value, so 3.5f displays as "3.5" and an unset 0f as
         // "0.0".
         CellPair gpa = FormFields.createTextField(false, Float.toString(transcriptRecord.getGpa()), 10, 10, decode(31429, 25026), decode(31429, 25026), resources.getString(decode(
               31402, -32710)));

         // Unit codes and their localized labels are paired by index, and the record's unit code
         // is preselected.
         List options = FormFields.createOptions(MeasureUnit.getCodes(),
               MeasureUnit.getLabels(resources), transcriptRecord.getUnitCode());
         // The empty label is deliberate in layout: the select sits in the GPA cell and shares its
         // label.
         SelectField units = new SelectField(decode(31266, 28829),
               "", decode(31266, 28829), options, resources);

         table.addElement(new TR().addElement(new TD(new B(gpa.getLabel() + "")))
               .addElement(new TD().addElement(gpa.getInput().setReadOnly(readOnly)).addElement(decode(31432, 4050)).addElement(units.getSelect().setDisabled(readOnly))
                     .setColSpan(2)));

         if (readOnly)
         {
            table.addElement(FormFields.hiddenInput(decode(31266, 28829), transcriptRecord.getUnitCode()));
         }

         // Same text-plus-select layout as GPA, here pairing the weight with a category select.
         CellPair weightFactor = FormFields.createTextField(false, Float.toString(transcriptRecord.getWeight()), 10, 10,
               decode(31269, 8618), decode(31269, 8618), resources.getString(decode(31391, -286)));

         // A null or blank record category falls back to the context's default category for
         // preselection. For example, "" or "  " selects the default.
         List categories = InvoiceKey.options(resources.getLocale(), new InvoiceKey(StringUtils.defaultIfBlank(transcriptRecord
               .getCategory(), cs.getCategorySettings().getDefaultCategory())));
         SelectField allCategories = new SelectField(decode(31439, -23071), "", decode(31439, -23071), categories, resources);

         table.addElement(new TR().addElement(new TD(new B(weightFactor.getLabel() + "")))
               .addElement(new TD().addElement(weightFactor.getInput().setReadOnly(readOnly)).addElement(decode(31432, 4050)).addElement(allCategories.getSelect()
                     .setDisabled(readOnly)).setColSpan(2)));

         // The hidden field uses the record's raw category, not the fallback used for
         // preselection.
         if (readOnly)
         {
            table.addElement(FormFields.hiddenInput(decode(31439, -23071), transcriptRecord.getCategory()));
         }

         // Free-text classification field of width 30.
         CellPair gpaScheme = FormFields.createTextField(false, transcriptRecord.getClassification(), 30, 30, decode(31235, -24137), decode(
               31235, -24137), resources.getString(decode(31446, 29831)));

         table.addElement(new TR().addElement(new TD(new B(gpaScheme.getLabel() + "")))
               .addElement(new TD(gpaScheme.getInput().setReadOnly(readOnly)).setColSpan(2)));

         CellPair notes = FormFields.createTextField(false, transcriptRecord.getRemarks(), 30, 30, decode(31473, 31659), decode(31473, 31659), resources.getString(decode(
               31263, 20127)));

         table.addElement(new TR().addElement(new TD(new B(notes.getLabel() + "")))
               .addElement(new TD(notes.getInput().setReadOnly(readOnly)).setColSpan(2)));

         // A 4-row, 50-column text area. Its bundle label key is also the field name inside the
         // 255-character limit message in appendScript.
         LabelledTextArea training = FormFields.textArea(decode(31379, -10069), transcriptRecord.getTraining(), 4, 50, resources.getString(decode(31403, 8419)));

         TextArea trainingArea = training.getTextArea();
         // Both text areas set the same decoded wrap mode and follow the readOnly flag.
         trainingArea.setWrap(decode(31377, 12194));
         trainingArea.setReadOnly(readOnly);

         table.addElement(new TR().addElement(new TD(new B(training.getLabel() + "" + decode(31432, 4050)))).addElement(new TD(trainingArea)
               .setColSpan(2)));

         LabelledTextArea schoolNames = FormFields.textArea(decode(31469, 3600), transcriptRecord.getSchoolNames(), 4, 50, resources.getString(decode(31407, -4903)));

         TextArea schoolNamesArea = schoolNames.getTextArea();
         schoolNamesArea.setWrap(decode(31377, 12194));
         schoolNamesArea.setReadOnly(readOnly);

         table.addElement(new TR().addElement(new TD(new B(schoolNames.getLabel() + "")))
               .addElement(new TD(schoolNamesArea).setColSpan(2)));

         // A labelled checkbox. Whether it appears alone or beside a link depends on the calendar
         // entry id.
         LabelledCheck mec = FormFields.createActionField(decode(31277, -20728), resources.getString(decode(31278, -19392)));

         // With no calendar entry id, only the checkbox row is shown. Otherwise the row also shows
         // linked text and a button.
         if (Validate.isBlank(transcriptRecord.getCalendarEntryId()))
         {
            table.addElement(new TR().addElement(new TD(new B(mec.getLabel() + ""))).addElement(new TD(mec.getInput().setDisabled(readOnly)).setColSpan(2)));
         }
         else
         {
            // The link address is a decoded prefix, the record identifier and a decoded suffix.
            // The link text is the record issuer.
            A link = HtmlHelper.createAnchorTarget(decode(31415, -18626) + transcriptRecord.getIdentifier() + decode(31474, 6237), decode(31487, 1745), transcriptRecord
                  .getIssuer());
            Button button2 = new Button();
            button2.setClass(decode(31270, -16499));
            button2.addElement(decode(31452, -12843));
            // The button follows readOnly, like the checkbox beside it.
            button2.setDisabled(readOnly);

            TD td = new TD();
            td.setColSpan(2);
            // The italic block holds bundle text, the link and a decoded suffix, with the button
            // inside. It carries a fixed id, and the checkbox sits after a line break.
            td.addElement(new I("" + resources.getString(decode(31463, -9301)) + " " + link + decode(31260, -26113)).addElement(button2).setID(decode(31411,
                  -5671))).addElement(
                  new BR()).addElement(mec.getInput().setDisabled(readOnly));
            // An extra input, empty by default, whose name and id are the same decoded literal.
            td.addElement(FormFields.createInput(decode(31246, -2443), decode(31246, -2443), ""));
            row = new TR();
            row.addElement(new TD(new B(mec.getLabel()))).addElement(td);

            table.addElement(row);

            // With trainerFlag set, a second checkbox row for the same field follows the linked
            // row.
            if (trainerFlag)
            {
               table.addElement(new TR().addElement(new TD(new B(mec.getLabel() + ""))).addElement(new TD(mec.getInput().setDisabled(readOnly)).setColSpan(
                     2)));
            }
         }

         if (edu)
         {
            // The select is built with the administrator flag true in staff view or when the
            // current assignment is an administrator.
            SelectField status = ApprovalSelects.createApprovalSelect(resources, transcriptRecord.getSource(), staffView || p_request.getAssignment().isAdministrator(), trainerMode, cs);

            // The onchange script embeds the PENDING_APPROVAL ordinal and a bundle message.
            // escapeEcmaScript keeps the message a valid script string, so can't becomes can\'t.
            status.getSelect().setOnChange(decode(31232, -26249) + ApprovalStatus.PENDING_APPROVAL.ordinal() + decode(31419, 802) + StringEscapeUtils.escapeEcmaScript(resources
                  .getString(decode(31471, -49))) + decode(31474, 6237));

            TD td = new TD();
            td.addElement(status.getSelect()).setColSpan(2).setWidth(decode(31400, 18210));
            // A help link sits next to the status select in the same cell.
            td.addElement(NewsTargetsHelp.EXT_TRAINING_HIST_STAT_HELP.helpLink(p_request.getBaseUrl(), cm.getUserSettings().getLocale(), decode(31276, -4024)));

            table.addElement(new TR().addElement(new TD(new B(status.getLabel() + ""))).addElement(td));

            // In this mode the status is also posted as a hidden ordinal, not only through the
            // select.
            if (trainerFlag)
            {
               // A null source defaults to OPEN_FOR_EDITING so ordinal() has a value. Ordinals
               // depend on enum declaration order, so reordering ApprovalStatus changes the posted
               // numbers.
               ApprovalStatus s = transcriptRecord.getSource();
               if (s == null)
               {
                  s = ApprovalStatus.OPEN_FOR_EDITING;
               }
               table.addElement(FormFields.createHidden(decode(31425, -21113), s.ordinal()));
            }
         }
         else
         {
            // Without the status select, the only way the status reaches the server is this hidden
            // ordinal.
            ApprovalStatus s = transcriptRecord.getSource();
            if (s == null)
            {
               s = ApprovalStatus.OPEN_FOR_EDITING;
            }
            table.addElement(FormFields.createHidden(decode(31425, -21113), s.ordinal()));
         }

         table.addElement(new TR(new TD(new BR())));
         // The closing bundle text spans one column, unlike the three-column heading.
         row = new TR(new TD(resources.getString(decode(31254, -14227))).setColSpan(1));
         table.addElement(row);

         form.addElement(table);
         form.addElement(FormFields.hiddenInput(decode(31406, -19461), ""));

         // The form is framed by line breaks and appended as text after the script block.
         finalResponse.append(new BR());
         finalResponse.append(form);
         finalResponse.append(new BR());

         finalResponse.append(decode(31399, 14708));

         // No submit button is rendered unless accessRule is granted, whatever the trainer or
         // admin state.
         if (p_request.getAccessControl().isGranted(accessRule))
         {
            if (trainerMode)
            {
               // Its name equals the action value posted in trainer mode.
               Input submitInput = FormFields.button(decode(31483, 22542), resources.getString(decode(31370, -5958)));
               String js = decode(31271, 27440);

               ESignatureBuilder esign = new ESignatureBuilder(submitInput);
               // The record label is the signer, with the fixed external-training signature config
               // and the main form's id.
               esign.setSigners(new String[] { oldRecordName });
               esign.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
               esign.setPrompt(null, resources.getString(decode(31405, -9986)));
               esign.setFormId(decode(31388, -28950));
               esign.setOptions(js, new String[0]);

               // This input's attributes are written with single quotes rather than the library
               // default.
               submitInput.setAttributeQuoteChar('\'');

               // Each signature control is wrapped in its own cell and appended as text.
               finalResponse.append(new TD(esign.build()));
            }

            // Offered outside trainer mode, or in trainer mode when trainerFlag is set. Its name
            // equals the action value posted at the hidden inputs above.
            if (!trainerMode || trainerFlag)
            {
               Input submitInput = FormFields.button(decode(31275, 25885), resources.getString(decode(31404, 1218)));
               String js = decode(31233, 29024);

               ESignatureBuilder esign = new ESignatureBuilder(submitInput);
               esign.setSigners(new String[] { oldRecordName });
               esign.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
               esign.setOptions(js, new String[0]);
               esign.setPrompt(null, resources.getString(decode(31427, -3852)));
               esign.setFormId(decode(31388, -28950));

               submitInput.setAttributeQuoteChar('\'');

               // Disabled only when readOnly is true and the source is PENDING_APPROVAL. For
               // example, readOnly with APPROVED leaves it enabled.
               submitInput.setDisabled(readOnly && transcriptRecord.getSource() == ApprovalStatus.PENDING_APPROVAL);

               finalResponse.append(new TD(esign.build()));

               // Administrators get a third button with its own title and options. It uses the
               // same signer, config, form id and disable rule, but sets no prompt.
               if (p_request.getAssignment().isAdministrator())
               {
                  submitInput = FormFields.button(decode(31398, 21057), resources.getString(decode(31236, -4250)));
                  submitInput.setDisabled(readOnly && transcriptRecord.getSource() == ApprovalStatus.PENDING_APPROVAL);

                  esign = new ESignatureBuilder(submitInput);
                  esign.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                  esign.setTitle(decode(31451, -12513));
                  esign.setSigners(new String[] { transcriptRecord.getLabel() });
                  esign.setOptions(decode(31485, -31970), new String[0]);
                  esign.setFormId(decode(31388, -28950));

                  finalResponse.append(new TD(esign.build()));
               }
            }
         }

         finalResponse.append(decode(31477, 11075));
         finalResponse.append(decode(31361, 15974));
         // A separate small form, outside the main one, posts to the base URL plus a decoded path
         // and carries one empty named input.
         Form jfNewsTargetHelp = new Form(p_request.getBaseUrl() + decode(31274, 15196));
         jfNewsTargetHelp.setName(decode(31279, 31217));
         jfNewsTargetHelp.addElement(FormFields.createInput(decode(31378, -18869), decode(31378, -18869), ""));
         finalResponse.append(jfNewsTargetHelp);
         // The script from buildScript is appended last, after all the markup it can refer to.
         finalResponse.append(buildScript(resources));
      }

      // A null record shows only this block. With a record, it is added after the form whenever
      // trainerFlag is set.
      if (transcriptRecord == null || trainerFlag)
      {
         finalResponse.append(new BR());
         finalResponse.append(p_request.getBundle().getString(decode(31450, -18352)));
         finalResponse.append(new BR());

         Table failSafeTable = new Table();
         failSafeTable.setClass(decode(31437, 617));
         TR row = new TR();
         failSafeTable.addElement(row);
         TD td = new TD();
         row.addElement(td);
         // The message text comes from the bundle and sits in a one-cell table with a decoded
         // class.
         td.addElement(FormFields.createMessage(resources.getString(decode(31435, -27534))));
         finalResponse.append(failSafeTable);
      }

      // The whole text is returned as a single element, so callers cannot inspect its parts.
      return new ElementContainer().addElement(finalResponse.toString());
   }

   /**
    * Emits hidden year, month and day inputs whose names are the selector id plus a decoded
    * suffix, standing in for a disabled date selector.
    */
   private ElementContainer buildDateFields(String dateSelectorId, Timestamp t, Calendar userCal)
   {
      ElementContainer ec = new ElementContainer();

      // Recomputed exactly as renderElement does, so both methods agree on the same flag.
      boolean trainerFlag = ApprovalStatus.getAllCodes() != null ? true : false;

      // With a null timestamp, only the UNSET fields are emitted.
      if (t != null)
      {
         // The calendar's own time zone splits the instant. Calendar.MONTH is zero-based, so March
         // posts 2.
         userCal.setTimeInMillis(t.getTime());
         ec.addElement(FormFields.hiddenNumber(dateSelectorId + decode(31395, 12315), userCal.get(Calendar.YEAR)));
         ec.addElement(FormFields.hiddenNumber(dateSelectorId + decode(31372, 22276), userCal.get(Calendar.MONTH)));
         ec.addElement(FormFields.hiddenNumber(dateSelectorId + decode(31462, 11224), userCal.get(Calendar.DATE)));

         // With trainerFlag set, the method does not return here. UNSET fields with the same names
         // follow the real values.
         if (!trainerFlag)
         {
            return ec;
         }
      }

      // UNSET marks each date part as empty for the handling request.
      ec.addElement(FormFields.createHidden(dateSelectorId + decode(31395, 12315), DateField.UNSET));
      ec.addElement(FormFields.createHidden(dateSelectorId + decode(31372, 22276), DateField.UNSET));
      ec.addElement(FormFields.createHidden(dateSelectorId + decode(31462, 11224), DateField.UNSET));
      return ec;
   }

   @Override
   protected final void writeContent(ViewContext p_viewContext)
   {
      // Renders through a new PageContext and writes the text into the view's page buffer.
      p_viewContext.getPageBuffer().append(renderElement(new PageContext(p_viewContext)));
   }

   /**
    * Builds the page's client-side check script from fixed fragments, with escaped bundle text
    * inserted at set points. isApproved and edu add optional clauses.
    */
   static final private void appendScript(StringBuilder sb, ResourceBundle resources, boolean isApproved, boolean edu, ContextSettings cs)
   {
      // The bundle pattern is filled with a field label and a limit. MessageFormat formats numbers
      // for the default locale, so 1024 may appear as 1,024 in English.
      String maximumLengthString = MessageFormat.format(resources.getString(decode(31454, 9491)), resources.getString(decode(31445, 32084)),
            1024);

      // The second limit message uses the training text area's label and the number 255.
      String maximumLengthString2 = MessageFormat.format(resources.getString(decode(31454, 9491)), resources.getString(decode(31403, 8419)), 255);

      // Appends must stay in this order, because the fragments only form a valid script when
      // joined in sequence.
      sb.append(decode(31412, -7407));
      sb.append(decode(31448, 969));
      sb.append(decode(31242, 30737));
      sb.append(decode(31245, 24141));
      sb.append(decode(31365, -7940));
      sb.append(decode(31424, -6792));
      // Each bundle string inserted into the script goes through escapeEcmaScript, so its quotes
      // cannot end the script string early.
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31257, 19692))));
      sb.append(decode(31467, 16217));
      sb.append(decode(31434, 15199));
      sb.append(decode(31449, 32601));
      sb.append(decode(31443, 2592));

      sb.append(decode(31396, 17867));
      sb.append(decode(31386, 27231));
      // The same decoded suffix closes the inline script strings here and in renderElement's link
      // and onchange code.
      sb.append(decode(31239, 12561) + StringEscapeUtils.escapeEcmaScript(maximumLengthString) + decode(31474, 6237));
      sb.append(decode(31248, -8196));
      sb.append(decode(31387, -22484));

      sb.append(decode(31253, 12295));
      sb.append(decode(31447, 12294));
      sb.append(decode(31476, -15325) + StringEscapeUtils.escapeEcmaScript(maximumLengthString2) + decode(31474, 6237));
      sb.append(decode(31368, 25520));
      sb.append(decode(31387, -22484));

      sb.append(decode(31363, 21710));
      sb.append(decode(31447, 12294));
      sb.append(decode(31476, -15325) + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31250, 25669))) + decode(31474, 6237));
      sb.append(decode(31368, 25520));
      sb.append(decode(31387, -22484));

      sb.append(decode(31414, 26864));
      sb.append(decode(31447, 12294));
      sb.append(decode(31476, -15325) + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31480, -19462))) + decode(31474, 6237));
      sb.append(decode(31368, 25520));
      sb.append(decode(31387, -22484));

      // Only the non-corporate mode adds this clause, which carries the number 999 and its own
      // bundle message.
      if (edu)
      {
         sb.append(decode(31465, -12767));
         sb.append(999);
         sb.append(decode(31267, 16960));
         sb.append(decode(31476, -15325));
         sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31430, 5245))));
         sb.append(decode(31373, -26763));
         sb.append(decode(31449, 32601));
         sb.append(decode(31443, 2592));
      }

      // The start-date message joins the date label and a shared suffix message with a space; the
      // end-date clause below does the same.
      sb.append(decode(31376, 20041));
      sb.append(decode(31444, -27065));
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31436, -16404))));
      sb.append(" " + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31256, -30176))));
      sb.append(decode(31373, -26763));
      sb.append(decode(31264, 3508));
      sb.append(decode(31417, -30451));

      sb.append(decode(31431, 32185));
      sb.append(decode(31444, -27065));
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31459, -14147))));
      sb.append(" " + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31256, -30176))));
      sb.append(decode(31373, -26763));
      sb.append(decode(31264, 3508));
      sb.append(decode(31417, -30451));

      sb.append(decode(31475, -32425));
      sb.append(decode(31476, -15325));
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31360, -28213))));
      sb.append(decode(31373, -26763));
      sb.append(decode(31449, 32601));
      sb.append(decode(31443, 2592));
      sb.append(decode(31382, 29416));
      sb.append(decode(31476, -15325));
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31238, -16613))));
      sb.append(decode(31373, -26763));
      sb.append(decode(31449, 32601));
      sb.append(decode(31443, 2592));
      sb.append(decode(31272, 3989));
      sb.append(decode(31433, -31319));
      sb.append(decode(31384, -18195));
      sb.append(decode(31476, -15325));
      sb.append(StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31262, 21254))));
      sb.append(decode(31393, -21671));
      // Embeds the COMPLETED ordinal, which must match the ordinals posted by the status select or
      // hidden field.
      sb.append(decode(31421, 7135) + ApprovalStatus.COMPLETED.ordinal() + decode(31441, 31430));
      sb.append(decode(31392, -32283) + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31252, -9275))) + decode(31373, -26763));
      sb.append(decode(31464, 28371));
      sb.append(decode(31375, 10388));

      // The APPROVED clause is added only for an approved record in non-corporate mode.
      if (isApproved && edu)
      {
         sb.append(decode(31468, -12275) + ApprovalStatus.APPROVED.ordinal() + decode(31458, -25690));
      }

      sb.append(decode(31268, -2672));
      // The PENDING_APPROVAL ordinal here matches the one embedded in the status select's onchange
      // script.
      sb.append(ApprovalStatus.PENDING_APPROVAL.ordinal() + decode(31265, 6187));

      sb.append(decode(31438, 2390) + StringEscapeUtils.escapeEcmaScript(resources.getString(decode(31364, 15843))));
      sb.append(decode(31241, -15445));
      sb.append(decode(31240, 7680));
      sb.append(decode(31389, 26713));

      sb.append(decode(31455, 22333));
      sb.append(decode(31234, -12245));
      sb.append(decode(31387, -22484));
   }

   /**
    * Joins fixed fragments in order into one Script element that renderElement appends last.
    */
   private static Script buildScript(ResourceBundle resources)
   {
      StringBuilder sb = new StringBuilder();

      sb.append(decode(31255, 4582));
      sb.append(decode(31244, -19481));
      sb.append(decode(31470, -11138));
      sb.append(decode(31371, -12505));
      sb.append(decode(31418, 14777));

      sb.append(decode(31394, 13606));
      sb.append(decode(31288, -3513));
      sb.append(decode(31369, -11383));
      sb.append(decode(31243, 9856));

      sb.append(decode(31366, 15341));
      sb.append(decode(31409, -18020));
      sb.append(decode(31479, 26861));
      sb.append(decode(31258, -27941));
      sb.append(decode(31440, -24275));

      return new Script(sb.toString());
   }

   @Override
   protected boolean checkAccess(ViewContext p_viewContext, String p_sectionName)
   {
      if (staffView)
      {
         // Staff view uses the shared delegate rule with both options off, instead of the injected
         // accessCheck.
         return AccessRules.appendDelegate(p_viewContext, p_sectionName, false, false);
      }
      // Outside staff view, the injected check decides for the section.
      return accessCheck.canAccess(p_viewContext, p_sectionName);
   }

   @Override
   protected boolean allowNavigation(ViewContext p_viewContext)
   {
      // With no record there is nothing to navigate from, so navigation is refused.
      if (transcriptRecord == null)
      {
         return false;
      }

      // Tells whether the layout has a configured menu for this context.
      boolean someNavTreeData = p_viewContext.getLayout().getNavigations(p_viewContext.getContextManager()).isConfiguredMenuExist();

      // If a menu is configured and this is not staff view, the method returns false. Otherwise it
      // needs allowSave and then defers to the superclass, so staffView with allowSave=false still
      // returns false.
      if (!someNavTreeData || staffView)
      {
         if (!allowSave)
         {
            return false;
         }
         return super.allowNavigation(p_viewContext);
      }

      return false;

   }

   @Override
   protected String getTitle(ViewContext p_viewContext)
   {
      if (transcriptRecord == null)
      {
         return null;
      }
      else
      {
         // With a record, the title is a bundle string looked up under a decoded key.
         return p_viewContext.getResourceString(decode(31426, 11817));
      }
   }

   /**
    * Returns the text stored under stringKey. keyContext only affects the first call for a given
    * key.
    */
   private static final String decode(int stringKey, int keyContext)
   {
      // The key is XORed with 0x7A88 to find its slot. 31388 (0x7A9C) maps to slot 20, 31232
      // (0x7A00) to 136 and 31361 (0x7A81) to 9. Slots must stay below 177.
      int idx = (stringKey ^ 0x7A88) & 0xFFFF;;
      // The cache is indexed by slot alone. Once filled, later calls return the cached text
      // whatever keyContext they pass.
      if (decodedStrings[idx] == null)
      {
         // The low byte of the first character picks a base key. Every byte from 0 to 254 has its
         // own case and 255 takes the default.
         char[] chars = encodedStrings[idx].toCharArray();
         int baseKey;
         switch (chars[0] & 0xFF)
         {
            case 0:
               baseKey = 0xBB;
               break;
            case 1:
               baseKey = 0x57;
               break;
            case 2:
               baseKey = 0xAB;
               break;
            case 3:
               baseKey = 0x3A;
               break;
            case 4:
               baseKey = 0xF9;
               break;
            case 5:
               baseKey = 0x55;
               break;
            case 6:
               baseKey = 0x21;
               break;
            case 7:
               baseKey = 0x92;
               break;
            case 8:
               baseKey = 0xE4;
               break;
            case 9:
               baseKey = 0x80;
               break;
            case 10:
               baseKey = 0x15;
               break;
            case 11:
               baseKey = 0xC7;
               break;
            case 12:
               baseKey = 0xBC;
               break;
            case 13:
               baseKey = 0x6F;
               break;
            case 14:
               baseKey = 0x49;
               break;
            case 15:
               baseKey = 0x40;
               break;
            case 16:
               baseKey = 0x45;
               break;
            case 17:
               baseKey = 0x4F;
               break;
            case 18:
               baseKey = 0x89;
               break;
            case 19:
               baseKey = 0xFF;
               break;
            case 20:
               baseKey = 0x42;
               break;
            case 21:
               baseKey = 0xE5;
               break;
            case 22:
               baseKey = 0x5F;
               break;
            case 23:
               baseKey = 0xA1;
               break;
            case 24:
               baseKey = 0x51;
               break;
            case 25:
               baseKey = 0xE0;
               break;
            case 26:
               baseKey = 0x1E;
               break;
            case 27:
               baseKey = 0x59;
               break;
            case 28:
               baseKey = 0x8B;
               break;
            case 29:
               baseKey = 0x5C;
               break;
            case 30:
               baseKey = 0x99;
               break;
            case 31:
               baseKey = 0x37;
               break;
            case 32:
               baseKey = 0x24;
               break;
            case 33:
               baseKey = 0x8E;
               break;
            case 34:
               baseKey = 0x83;
               break;
            case 35:
               baseKey = 0x2D;
               break;
            case 36:
               baseKey = 0x25;
               break;
            case 37:
               baseKey = 0xBA;
               break;
            case 38:
               baseKey = 0x17;
               break;
            case 39:
               baseKey = 0x4A;
               break;
            case 40:
               baseKey = 0x62;
               break;
            case 41:
               baseKey = 0x6A;
               break;
            case 42:
               baseKey = 0xA6;
               break;
            case 43:
               baseKey = 0x76;
               break;
            case 44:
               baseKey = 0x6B;
               break;
            case 45:
               baseKey = 0x31;
               break;
            case 46:
               baseKey = 0x3C;
               break;
            case 47:
               baseKey = 0xDF;
               break;
            case 48:
               baseKey = 0xCB;
               break;
            case 49:
               baseKey = 0x46;
               break;
            case 50:
               baseKey = 0x12;
               break;
            case 51:
               baseKey = 0x3E;
               break;
            case 52:
               baseKey = 0x66;
               break;
            case 53:
               baseKey = 0x63;
               break;
            case 54:
               baseKey = 0x88;
               break;
            case 55:
               baseKey = 0x2C;
               break;
            case 56:
               baseKey = 0x8F;
               break;
            case 57:
               baseKey = 0x56;
               break;
            case 58:
               baseKey = 0xAD;
               break;
            case 59:
               baseKey = 0xCE;
               break;
            case 60:
               baseKey = 0x72;
               break;
            case 61:
               baseKey = 0x7E;
               break;
            case 62:
               baseKey = 0xFA;
               break;
            case 63:
               baseKey = 0x14;
               break;
            case 64:
               baseKey = 0x60;
               break;
            case 65:
               baseKey = 0xDB;
               break;
            case 66:
               baseKey = 0xE2;
               break;
            case 67:
               baseKey = 0x7C;
               break;
            case 68:
               baseKey = 0xD6;
               break;
            case 69:
               baseKey = 0x23;
               break;
            case 70:
               baseKey = 0x6D;
               break;
            case 71:
               baseKey = 0x08;
               break;
            case 72:
               baseKey = 0xEA;
               break;
            case 73:
               baseKey = 0xF7;
               break;
            case 74:
               baseKey = 0xAF;
               break;
            case 75:
               baseKey = 0xC5;
               break;
            case 76:
               baseKey = 0x84;
               break;
            case 77:
               baseKey = 0xAC;
               break;
            case 78:
               baseKey = 0xA8;
               break;
            case 79:
               baseKey = 0x3D;
               break;
            case 80:
               baseKey = 0x54;
               break;
            case 81:
               baseKey = 0x9C;
               break;
            case 82:
               baseKey = 0x94;
               break;
            case 83:
               baseKey = 0xD4;
               break;
            case 84:
               baseKey = 0x09;
               break;
            case 85:
               baseKey = 0xBF;
               break;
            case 86:
               baseKey = 0xA5;
               break;
            case 87:
               baseKey = 0xB3;
               break;
            case 88:
               baseKey = 0x38;
               break;
            case 89:
               baseKey = 0xBE;
               break;
            case 90:
               baseKey = 0xED;
               break;
            case 91:
               baseKey = 0x19;
               break;
            case 92:
               baseKey = 0x28;
               break;
            case 93:
               baseKey = 0x07;
               break;
            case 94:
               baseKey = 0xF3;
               break;
            case 95:
               baseKey = 0xAA;
               break;
            case 96:
               baseKey = 0x75;
               break;
            case 97:
               baseKey = 0xE9;
               break;
            case 98:
               baseKey = 0x05;
               break;
            case 99:
               baseKey = 0xC4;
               break;
            case 100:
               baseKey = 0xCF;
               break;
            case 101:
               baseKey = 0xB0;
               break;
            case 102:
               baseKey = 0xB4;
               break;
            case 103:
               baseKey = 0xE8;
               break;
            case 104:
               baseKey = 0x34;
               break;
            case 105:
               baseKey = 0xA7;
               break;
            case 106:
               baseKey = 0x9D;
               break;
            case 107:
               baseKey = 0xB6;
               break;
            case 108:
               baseKey = 0x7B;
               break;
            case 109:
               baseKey = 0x9B;
               break;
            case 110:
               baseKey = 0x5D;
               break;
            case 111:
               baseKey = 0xCD;
               break;
            case 112:
               baseKey = 0x97;
               break;
            case 113:
               baseKey = 0x1C;
               break;
            case 114:
               baseKey = 0x0B;
               break;
            case 115:
               baseKey = 0x5B;
               break;
            case 116:
               baseKey = 0x44;
               break;
            case 117:
               baseKey = 0x1D;
               break;
            case 118:
               baseKey = 0xC0;
               break;
            case 119:
               baseKey = 0x96;
               break;
            case 120:
               baseKey = 0x71;
               break;
            case 121:
               baseKey = 0x2A;
               break;
            case 122:
               baseKey = 0x90;
               break;
            case 123:
               baseKey = 0x47;
               break;
            case 124:
               baseKey = 0xEF;
               break;
            case 125:
               baseKey = 0xC2;
               break;
            case 126:
               baseKey = 0xFD;
               break;
            case 127:
               baseKey = 0x73;
               break;
            case 128:
               baseKey = 0x5A;
               break;
            case 129:
               baseKey = 0x5E;
               break;
            case 130:
               baseKey = 0x06;
               break;
            case 131:
               baseKey = 0xB5;
               break;
            case 132:
               baseKey = 0x41;
               break;
            case 133:
               baseKey = 0x4E;
               break;
            case 134:
               baseKey = 0xF6;
               break;
            case 135:
               baseKey = 0x33;
               break;
            case 136:
               baseKey = 0xD2;
               break;
            case 137:
               baseKey = 0x0C;
               break;
            case 138:
               baseKey = 0x95;
               break;
            case 139:
               baseKey = 0xF8;
               break;
            case 140:
               baseKey = 0xA2;
               break;
            case 141:
               baseKey = 0xBD;
               break;
            case 142:
               baseKey = 0xD7;
               break;
            case 143:
               baseKey = 0x50;
               break;
            case 144:
               baseKey = 0x74;
               break;
            case 145:
               baseKey = 0xEB;
               break;
            case 146:
               baseKey = 0x3B;
               break;
            case 147:
               baseKey = 0x65;
               break;
            case 148:
               baseKey = 0x70;
               break;
            case 149:
               baseKey = 0xE6;
               break;
            case 150:
               baseKey = 0x81;
               break;
            case 151:
               baseKey = 0x9F;
               break;
            case 152:
               baseKey = 0x79;
               break;
            case 153:
               baseKey = 0x6E;
               break;
            case 154:
               baseKey = 0x1A;
               break;
            case 155:
               baseKey = 0x27;
               break;
            case 156:
               baseKey = 0xA0;
               break;
            case 157:
               baseKey = 0x16;
               break;
            case 158:
               baseKey = 0x36;
               break;
            case 159:
               baseKey = 0x8A;
               break;
            case 160:
               baseKey = 0x03;
               break;
            case 161:
               baseKey = 0xF2;
               break;
            case 162:
               baseKey = 0x58;
               break;
            case 163:
               baseKey = 0x01;
               break;
            case 164:
               baseKey = 0xFC;
               break;
            case 165:
               baseKey = 0x18;
               break;
            case 166:
               baseKey = 0x4D;
               break;
            case 167:
               baseKey = 0xA4;
               break;
            case 168:
               baseKey = 0xD5;
               break;
            case 169:
               baseKey = 0x2F;
               break;
            case 170:
               baseKey = 0x0A;
               break;
            case 171:
               baseKey = 0xD8;
               break;
            case 172:
               baseKey = 0xF0;
               break;
            case 173:
               baseKey = 0x9A;
               break;
            case 174:
               baseKey = 0x26;
               break;
            case 175:
               baseKey = 0xB8;
               break;
            case 176:
               baseKey = 0x93;
               break;
            case 177:
               baseKey = 0xC6;
               break;
            case 178:
               baseKey = 0xFE;
               break;
            case 179:
               baseKey = 0x61;
               break;
            case 180:
               baseKey = 0xC9;
               break;
            case 181:
               baseKey = 0x64;
               break;
            case 182:
               baseKey = 0x3F;
               break;
            case 183:
               baseKey = 0x48;
               break;
            case 184:
               baseKey = 0x2B;
               break;
            case 185:
               baseKey = 0x1B;
               break;
            case 186:
               baseKey = 0xD1;
               break;
            case 187:
               baseKey = 0x67;
               break;
            case 188:
               baseKey = 0x6C;
               break;
            case 189:
               baseKey = 0x86;
               break;
            case 190:
               baseKey = 0x39;
               break;
            case 191:
               baseKey = 0xF1;
               break;
            case 192:
               baseKey = 0x98;
               break;
            case 193:
               baseKey = 0x1F;
               break;
            case 194:
               baseKey = 0x85;
               break;
            case 195:
               baseKey = 0xA3;
               break;
            case 196:
               baseKey = 0x0F;
               break;
            case 197:
               baseKey = 0xCA;
               break;
            case 198:
               baseKey = 0xD3;
               break;
            case 199:
               baseKey = 0x35;
               break;
            case 200:
               baseKey = 0xEE;
               break;
            case 201:
               baseKey = 0xAE;
               break;
            case 202:
               baseKey = 0x43;
               break;
            case 203:
               baseKey = 0xE7;
               break;
            case 204:
               baseKey = 0xC1;
               break;
            case 205:
               baseKey = 0xCC;
               break;
            case 206:
               baseKey = 0xB7;
               break;
            case 207:
               baseKey = 0xF5;
               break;
            case 208:
               baseKey = 0xDC;
               break;
            case 209:
               baseKey = 0x53;
               break;
            case 210:
               baseKey = 0x00;
               break;
            case 211:
               baseKey = 0x77;
               break;
            case 212:
               baseKey = 0x10;
               break;
            case 213:
               baseKey = 0x4C;
               break;
            case 214:
               baseKey = 0xEC;
               break;
            case 215:
               baseKey = 0xC3;
               break;
            case 216:
               baseKey = 0x2E;
               break;
            case 217:
               baseKey = 0x20;
               break;
            case 218:
               baseKey = 0x9E;
               break;
            case 219:
               baseKey = 0xF4;
               break;
            case 220:
               baseKey = 0x82;
               break;
            case 221:
               baseKey = 0xFB;
               break;
            case 222:
               baseKey = 0x30;
               break;
            case 223:
               baseKey = 0x0E;
               break;
            case 224:
               baseKey = 0x4B;
               break;
            case 225:
               baseKey = 0x7A;
               break;
            case 226:
               baseKey = 0x7D;
               break;
            case 227:
               baseKey = 0xB9;
               break;
            case 228:
               baseKey = 0xDD;
               break;
            case 229:
               baseKey = 0x02;
               break;
            case 230:
               baseKey = 0x7F;
               break;
            case 231:
               baseKey = 0xD9;
               break;
            case 232:
               baseKey = 0xB1;
               break;
            case 233:
               baseKey = 0x11;
               break;
            case 234:
               baseKey = 0x8C;
               break;
            case 235:
               baseKey = 0x91;
               break;
            case 236:
               baseKey = 0x87;
               break;
            case 237:
               baseKey = 0x04;
               break;
            case 238:
               baseKey = 0x32;
               break;
            case 239:
               baseKey = 0xB2;
               break;
            case 240:
               baseKey = 0xA9;
               break;
            case 241:
               baseKey = 0xC8;
               break;
            case 242:
               baseKey = 0xD0;
               break;
            case 243:
               baseKey = 0x68;
               break;
            case 244:
               baseKey = 0x22;
               break;
            case 245:
               baseKey = 0x8D;
               break;
            case 246:
               baseKey = 0x0D;
               break;
            case 247:
               baseKey = 0x78;
               break;
            case 248:
               baseKey = 0xE3;
               break;
            case 249:
               baseKey = 0x69;
               break;
            case 250:
               baseKey = 0x13;
               break;
            case 251:
               baseKey = 0x29;
               break;
            case 252:
               baseKey = 0xDE;
               break;
            case 253:
               baseKey = 0xE1;
               break;
            case 254:
               baseKey = 0xDA;
               break;
            default:
               baseKey = 0x52;
               break;
         }

         // The low byte of keyContext minus the base key, wrapped into 0..255. For keyContext
         // -28950 the low byte is 0xEA (234), and with base key 0xF0 (240), -6 becomes 250.
         int lowKey = (keyContext & 0xFF) - baseKey;
         if (lowKey < 0)
            lowKey = lowKey + 0x100;

         // Uses the second byte of keyContext the same way. For -28950, (keyContext & 0xFFFF) >>>
         // 8 is 0x8E (142) before the base key is subtracted.
         int highKey = ((keyContext & 0xFFFF) >>> 8) - baseKey;
         if (highKey < 0)
            highKey = highKey + 0x100;

         
         // Even positions use lowKey and odd positions use highKey, and each key changes on its
         // own.
         for (int i = 0; i < chars.length; i++)
         {
            char c = chars[i];
            if ((i % 2) == 0)
            {
               chars[i] = (char) (c ^ lowKey);
               // Rotates the 8-bit key right by 3 and XORs in the character just produced, so each
               // later output depends on earlier ones. For example, a key of 0x01 becomes 0x20
               // before the XOR.
               lowKey = (((lowKey >>> 3) | (lowKey << 5)) ^ (int) chars[i]) & 0xFF; // keep lowKey in range 0..255
            }
            else
            {
               chars[i] = (char) (c ^ highKey);
               highKey = (((highKey >>> 3) | (highKey << 5)) ^ (int) chars[i]) & 0xFF; // keep highKey in range 0..255
            }
         }
      

         // The interned result is cached in its slot, so each slot runs through the loop once per
         // class load.
         decodedStrings[idx] = new String(chars).intern();
      }
      return decodedStrings[idx];
   }

   /**
    * Indexed by slot; decode reads each entry here on the first call for that slot.
    */
   private static final String[] encodedStrings;

   /**
    * Same size and indexing as encodedStrings. It starts all null and is filled lazily by decode.
    */
   private static final String[] decodedStrings;

   static
   {
      // Unpacks two packed string tables; every chunk is preceded by its length character.
      String[] strings = new String[177];
      // Next free slot in strings. Across both tables it must stay under 177, or the store throws
      // ArrayIndexOutOfBoundsException.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first chunk, '\t' being 9. Later chunk lengths are read from the character
      // just before each chunk.
      int chunkLength = '\t';
      // Starts at -1 so the pos++ at the top of the loop lands on 0. Later, that same increment
      // steps past each length character.
      int pos = -1;
      // XORed with the rotating mask. For example, 3 ^ 176 = 179 at position 0, and the second
      // table's key 104 gives 216 there.
      int chunkKey = 3;
      boolean lastTable = false;
      while (true)
      {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;
         do
         {
            int mask;
            // The mask cycles every seven characters by position within the chunk, so positions 0
            // and 7 share 176.
            switch (i % 7)
            {
               case 0:
                  mask = 176;
                  break;
               case 1:
                  mask = 218;
                  break;
               case 2:
                  mask = 44;
                  break;
               case 3:
                  mask = 171;
                  break;
               case 4:
                  mask = 184;
                  break;
               case 5:
                  mask = 234;
                  break;
               default:
                  mask = 152;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (chunkKey ^ mask));
            i++;
         }
         while (i < chars.length);

         strings[count++] = new String(chars).intern();
         // pos now sits on the length character of the next chunk, if one remains.
         pos += chunkLength;
         if (pos < packedLength)
         {
            chunkLength = packed.charAt(pos);
            continue;
         }
         // After the second table has run out, unpacking stops.
         if (lastTable)
         {
            break;
         }
         // Switches to the second table with its own first chunk length, its own key and a fresh
         // position. count is not reset, so its strings fill the slots after the first table's.
         packed = "";
         packedLength = packed.length();
         chunkLength = '1';
         pos = -1;
         chunkKey = 104;
         lastTable = true;
      }
      encodedStrings = strings;
      decodedStrings = new String[177];
      // Set last, because decode needs both arrays assigned.
      PAGE_TITLE = decode(31461, 22606);
   }

}
