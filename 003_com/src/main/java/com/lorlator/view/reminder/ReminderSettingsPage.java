/*
 * Renders the HTML settings page for a review request's reminders, built from Apache ECS elements
 * and appended to the context's page buffer. formatHTMLBody stacks a header, five field sets
 * (email template, participants, reminder timing, alerts and notifications) and separators into
 * one container. It wraps that container in a CSRF-protected form with hidden fields, then appends
 * the action buttons after the form. The editable flag set in the constructor is read by most
 * builders to disable inputs or leave out buttons and links. Every literal id, CSS class, resource
 * key and script fragment comes from decode, which lazily unmasks entries of a string table that
 * the static initializer fills once.
 */
package com.lorlator.view.reminder;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.assessment.participant.AppraisalParticipant;
import com.lorlator.appl.assessment.RecipientRole;
import com.lorlator.appl.assessment.ReminderTiming;
import com.lorlator.appl.assessment.ReminderType;
import com.lorlator.appl.assessment.ReviewRequest;
import com.lorlator.appl.assessment.ReviewerSetting;
import com.lorlator.appl.assessment.RoleSelectFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.screen.Layout;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.util.action.PendingAction;
import com.lorlator.view.DivFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.button.ComponentType;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.field.CellPair;
import com.lorlator.view.field.CellWidget;
import com.lorlator.view.field.LabeledTextArea;
import com.lorlator.view.itemlist.editor.ItemListMode;
import com.lorlator.view.itemlist.editor.ListEditor;
import com.lorlator.view.notify.NotificationSettingsPage;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TextArea;

public class ReminderSettingsPage extends ReminderPageBase {
   /**
    * Used as the maxlength of the per-role count inputs and the days-from-assignment inputs, whose
    * visible sizes are 4 and 3.
    */
   private static final int MAX_INPUT_LENGTH = 6;
   /**
    * Used as both the visible size and the maxlength of each role's weight input.
    */
   private static final int SMALL_INPUT_LENGTH = 5;
   private static final int COLUMN_SPAN = 6;
   /**
    * Assigned in the static block from decode(11363, 31020). buildTypeRow decodes the same id
    * again, and decode caches by index, so the template and clear links get exactly this form
    * name.
    */
   private static final String FORM_NAME;
   /**
    * Source of every value the page shows: subject, texts, dates, per-role reviewer slots, notices
    * and checkbox flags.
    */
   private final ReviewRequest settings;
   /**
    * Only the constructor assigns this in the code shown. When false, inputs are disabled, the
    * save, trash and copy buttons and the template button are left out, and the item list is
    * read-only.
    */
   private boolean editable;
   /**
    * Wraps the participant list. Its item ids go into a hidden form field, and it renders the
    * toolbar and list in addItemList.
    */
   private final ListEditor<AppraisalParticipant> itemList;
   /**
    * Masked string table filled by unpack. decode reads an entry and stores the plain result at
    * the same index in DECODED, which serves as a lazy cache.
    */
   private static final String[] ENCODED;
   private static final String[] DECODED;

   // per-position mask of the packed string table
   private static final int[] MASK = {74, 118, 41, 126, 111, 18, 26};

   // start key for each string, chosen by its first character
   private static final int[] KEY_TABLE = {
         26, 66, 61, 214, 43, 3, 45, 115, 29, 229,
         211, 166, 180, 239, 234, 204, 73, 209, 169, 38,
         19, 176, 4, 143, 164, 225, 147, 158, 88, 185,
         154, 15, 89, 237, 139, 228, 171, 138, 135, 213,
         196, 193, 42, 247, 105, 65, 184, 39, 167, 163,
         173, 144, 79, 172, 190, 220, 96, 56, 187, 76,
         141, 82, 6, 128, 83, 57, 242, 53, 197, 107,
         145, 11, 210, 121, 36, 20, 205, 254, 231, 181,
         112, 47, 80, 170, 130, 194, 0, 67, 81, 34,
         191, 137, 41, 122, 207, 133, 218, 155, 253, 200,
         24, 160, 48, 74, 27, 78, 142, 186, 198, 136,
         86, 1, 32, 25, 30, 90, 188, 134, 189, 62,
         177, 23, 77, 178, 103, 17, 250, 131, 98, 93,
         240, 40, 116, 52, 123, 102, 8, 101, 212, 151,
         252, 59, 201, 161, 72, 232, 106, 152, 46, 174,
         153, 223, 71, 127, 227, 183, 219, 148, 245, 28,
         75, 118, 246, 87, 226, 175, 97, 249, 146, 104,
         208, 109, 215, 230, 95, 58, 55, 236, 13, 64,
         251, 179, 5, 54, 202, 149, 132, 216, 238, 37,
         195, 159, 140, 129, 222, 108, 124, 217, 9, 12,
         165, 50, 60, 120, 156, 70, 157, 10, 68, 119,
         125, 16, 192, 199, 22, 244, 113, 168, 63, 14,
         255, 92, 85, 91, 241, 248, 49, 94, 206, 117,
         150, 243, 84, 224, 114, 110, 21, 111, 203, 2,
         51, 33, 100, 7, 69, 99, 18, 162, 31, 35,
         235, 233, 44, 182, 221, 126
   };

   static {
      // The array holds 110 entries. Each decode id must map into 0..109 under decode's index
      // formula.
      String[] strings = new String[110];
      // unpack returns the next free slot, so the second run of packed data continues filling the
      // same array where the first run stopped.
      int count = unpack("", 10, 63, strings, 0);
      unpack("", 21, 216, strings, count);
      // ENCODED and DECODED must both be assigned before the first decode call below, because
      // decode reads both arrays.
      ENCODED = strings;
      DECODED = new String[110];
      FORM_NAME = decode(11363, 31020);
   }

   public ReminderSettingsPage(ReviewRequest settings, boolean editable, List<AppraisalParticipant> participants) {
      this.settings = settings;
      this.editable = editable;
      // The list editor is created once per page instance from the participants handed in.
      this.itemList = new ListEditor<AppraisalParticipant>(participants);
   }

   @Override
   protected void formatHTMLHeader(ViewContext context) {
      StringBuilder buffer = context.getPageBuffer();

      // The base header goes out first. The extra resource and the header markup follow it in the
      // buffer.
      super.formatHTMLHeader(context);
      addHeaderResource(context, decode(11339, -1543));
      HtmlBuffer.appendHeader(buffer, decode(11286, -25311), context.getBundle(),
            context.getContextManager().getUser());

      // check form context
      if(formContext == null) {
         return;
      }

      String root = context.getDocumentRoot();
      Layout layout = context.getLayout();
      Locale locale = context.getLocale();
      // HeaderRenderer receives the inverse of editable, so a non-editable page renders its header
      // in read-only mode.
      boolean readOnly = !editable;
      buffer.append(HeaderRenderer.render(root, layout, locale, readOnly, 
            false, true, null));
   }
   
   @Override
   protected void configureScripts(JQuery jquery, ViewContext context) {
      // Enables the client-side widgets the page markup relies on, including a date picker and
      // alternating row styling.
      jquery
         .dialog()
         .messageBar(context)
         .flexbox()
         .alternateRows()
         .datePicker();
   }

   @Override
   protected int getPageType() {
      return 0;
   }

   @Override
   protected void formatHTMLBody(ViewContext context) {
      MessageBundle bundle = context.getBundle();
      String userName = context.getContextManager()
                               .getUser()
                               .getUserName();
      CalendarFactory calendar = context.calendarFactory();
      StringBuilder buffer = context.getPageBuffer();
      TimeZone timeZone = context.timeZone();

      // main container
      Div mainDiv = DivFactory.container(16);

      // header
      Div headerDiv = DivFactory.column(16);
      headerDiv.setID(decode(11284, 11560));
      mainDiv.addElement(headerDiv);

      mainDiv.addElement(DivFactory.separator());

      // content
      Div contentDiv = DivFactory.column(16);
      mainDiv.addElement(contentDiv);

      // add sections to content div
      contentDiv.addElement(buildEmailTemplateSection(bundle, userName,
            calendar, context));
      contentDiv.addElement(buildParticipantSection(context));
      contentDiv.addElement(buildReminderSection(bundle, userName, calendar,
            timeZone));
      contentDiv.addElement(buildAlertSection(context));
      contentDiv.addElement(buildNotificationSection(context));

      mainDiv.addElement(DivFactory.separator());

      // Only the container goes inside the form. The action buttons are appended to the buffer
      // after the closing form.
      Form form = buildForm(context, mainDiv);
      buffer.append(form);

      // action buttons
      Element divButtons = buildActionButtons(bundle);
      buffer.append(divButtons);
   }

   private Form buildForm(ViewContext context, Div mainDiv) {
      // The form comes from the context with a CSRF token already attached. It gets FORM_NAME as
      // both its name and its id.
      Form form = context.newFormWithCsrfToken(decode(11346, -19084));
      form.setName(FORM_NAME);
      form.setID(FORM_NAME);
      // The current subject travels back with the submission as a hidden field whose id and name
      // are the same string.
      form.addElement(FormFields.hiddenInput(decode(11318, 23901),
            decode(11318, 23901), settings.getSubject()));
      form.addElement(mainDiv);

      form.addElement(FormFields.hiddenInput(decode(11320, -18503),
            decode(11320, -18503),
            ""));
      // The ids of the participants held by the list editor are submitted as one hidden value, so
      // the server receives the participant set with the form.
      String participantIds = StringUtils.join(itemList.getItemIds(), "");
      form.addElement(FormFields.hiddenValue(decode(11328, -7464),
            participantIds));
      return form;
   }

   private Element buildActionButtons(ResourceBundle bundle) {
      Div div = new Div();
      div.setClass(decode(11355, 25646));

      // disk, trash and copy buttons only when editable
      if (editable) {
         IconButton button = IconButton.create(decode(11266, 3507),
               bundle.getString(decode(11331, 30194)),
               ComponentType.DISK);
         div.addElement(button.generate());

         // trash and copy buttons need a subject
         if (!Validate.isBlank(settings.getSubject())) {
            button = IconButton.create(decode(11312, -25316),
                  bundle.getString(decode(11267, -206)),
                  ComponentType.TRASH);
            button.setDisabled(!editable);
            div.addElement(button.generate());

            button = IconButton.create(decode(11319, 10363),
                  bundle.getString(decode(11336, -6903)),
                  ComponentType.COPY);
            div.addElement(button.generate());
         }
      }

      // The return button is added in every case, whatever the editable flag and the subject.
      IconButton button = IconButton.create(decode(11272, 22868),
            bundle.getString(decode(11329, -10944)), ComponentType.ARROW_RETURN);
      div.addElement(button.generate());

      return div;
   }

   private Element buildReminderSection(ResourceBundle bundle,
                                        String userName,
                                        CalendarFactory calendar,
                                        TimeZone timeZone) {
      FieldSet reminderSet = new FieldSet();
      reminderSet.addElement(new Legend(bundle.getString(decode(11366, 7317))));

      // div for reminder elements (content)
      Div reminderDiv = DivFactory.block(16);
      reminderSet.addElement(reminderDiv);

      // reviewee section
      Element table = buildRevieweeSection(bundle, userName, calendar, timeZone);
      reminderDiv.addElement(table);

      reminderDiv.addElement(DivFactory.separator());

      // primary recipient section
      table = buildPrimaryRecipientSection(bundle, userName, calendar, timeZone);
      reminderDiv.addElement(table);

      reminderDiv.addElement(DivFactory.separator());

      // peers, subordinates and additional managers
      table = buildRecipientsSection(bundle, userName, calendar, timeZone);
      reminderDiv.addElement(table);

      reminderDiv.addElement(DivFactory.separator());

      return reminderSet;
   }

   private Element buildPrimaryRecipientSection(ResourceBundle bundle,
                                                String userName,
                                                CalendarFactory calendar,
                                                TimeZone timeZone) {

      Div primaryDiv = DivFactory.styledBlock(16, decode(11343, 9332));

      Element reviewersDiv = new Span(
            bundle.getString(decode(11285, 4782)))
            .setClass(decode(11352, 1517));
      primaryDiv.addElement(reviewersDiv);

      // The primary slot's count is sent as a hidden field, so it cannot be edited here. It uses
      // the same name prefix plus role code as the count text fields in buildRecipientRow and the
      // reviewee checkbox, so the server reads every role's count by one naming pattern.
      primaryDiv.addElement(FormFields.hiddenInput(decode(11273, -671) + RecipientRole.PRIMARY.getCode(),
            decode(11273, -671) + RecipientRole.PRIMARY.getCode(),
            String.valueOf(settings.getPrimarySlot().getCount())));

      // The primary slot then gets the same three timing controls as every other role.
      buildTimingControls(primaryDiv, settings.getPrimarySlot(), bundle, userName,
            calendar, timeZone);

      return primaryDiv;
   }

   private Element buildRecipientsSection(ResourceBundle bundle,
                                          String userName,
                                          CalendarFactory calendar,
                                          TimeZone timeZone) {

      Div recipientDiv = DivFactory.styledBlock(16, decode(11343, 9332));

      Element reviewerSpan = new Span(
            bundle.getString(decode(11330, -12849)))
            .setClass(decode(11352, 1517));
      recipientDiv.addElement(reviewerSpan);

      // The rows are built in a fixed order: peers, subordinates, then additional managers.
      Element div = buildRecipientRow(bundle, userName, calendar,
            RecipientRole.PEERS, timeZone);
      recipientDiv.addElement(div);

      div = buildRecipientRow(bundle, userName, calendar,
            RecipientRole.SUBORDINATES, timeZone);
      recipientDiv.addElement(div);

      div = buildRecipientRow(bundle, userName, calendar,
            RecipientRole.ADDITIONAL_MANAGERS, timeZone);
      recipientDiv.addElement(div);

      return recipientDiv;
   }

   private Element buildRecipientRow(ResourceBundle bundle,
                                     String userName,
                                     CalendarFactory calendar,
                                     RecipientRole role,
                                     TimeZone timeZone) {

      Div peerDiv = DivFactory.styledBlock(16, decode(11324, -29341));
      // The switch picks the label key for the role. Only PEERS, SUBORDINATES and
      // ADDITIONAL_MANAGERS are accepted; any other role, such as PRIMARY or REVIEWEE, throws.
      switch (role) {
         case PEERS:
            peerDiv.addElement(
                  new Span(bundle.getString(decode(11351, -19411)))
                        .setClass(decode(11278, 23682)));
            break;
         case SUBORDINATES:
            peerDiv.addElement(
                  new Span(bundle.getString(decode(11334, 21845)))
                        .setClass(decode(11278, 23682)));
            break;
         case ADDITIONAL_MANAGERS:
            peerDiv.addElement(
                  new Span(bundle.getString(decode(11301, 31526)))
                        .setClass(decode(11278, 23682)));
            break;
         default:
            throw new RuntimeException(decode(11333, 28991));
      }

      ReviewerSetting reviewer = settings.getSlot(role);

      // The count field's id and name are the shared prefix plus the role code. For example, the
      // peers row posts its count under prefix + PEERS.getCode(). The label is the resource text
      // followed by the suffix that is appended to labels across this page.
      CellPair pair = FormFields.textField(decode(11273, -671) + role.getCode(),
            decode(11273, -671) + role.getCode(),
            String.valueOf(reviewer.getCount()),
            bundle.getString(decode(11360, -26210)) + decode(11362, -11585));
      pair.getInput().setClass(decode(11287, 13729));
      pair.getInput().setDisabled(!editable).setSize(4)
          .setMaxlength(MAX_INPUT_LENGTH);
      peerDiv.addElement(pair.toElement())
             .addElement(new BR());

      buildTimingControls(peerDiv, reviewer, bundle, userName, calendar,
            timeZone);

      return peerDiv;
   }

   private Element buildRevieweeSection(ResourceBundle bundle,
                                        String userName,
                                        CalendarFactory calendar,
                                        TimeZone timeZone) {

      Div recipientDiv = DivFactory.styledBlock(16, decode(11343, 9332));

      Element reviewerSpan = new Span(
            bundle.getString(decode(11338, -28155)))
            .setClass(decode(11352, 1517));
      recipientDiv.addElement(reviewerSpan);

      // check reviewee reviewer slot
      ReviewerSetting reviewer = settings.getRevieweeSlot();
      // The reviewee's count is shown as a checkbox under the same count name. It is checked when
      // the slot's count is greater than zero, so any positive count appears as on.
      CellPair pair = FormFields.checkboxField(decode(11273, -671) + RecipientRole.REVIEWEE.getCode(),
            decode(11273, -671) + RecipientRole.REVIEWEE.getCode(),
            "", reviewer.getCount() > 0,
            bundle.getString(decode(11357, -15419)));
      pair
         .getInput()
         .setDisabled(!editable);
      recipientDiv
         .addElement(pair.toElement())
         .addElement(new BR());

      buildTimingControls(recipientDiv, settings.getRevieweeSlot(), bundle, userName,
            calendar, timeZone);

      return recipientDiv;
   }

   private void buildTimingControls(Div parentDiv,
                                    ReviewerSetting reviewer,
                                    ResourceBundle bundle,
                                    String userName,
                                    CalendarFactory calendar,
                                    TimeZone timeZone) {

      // The role code keeps this role's timing inputs apart from the other roles' inputs inside
      // the same form.
      RecipientRole role = reviewer.getRole();

      // specific date option
      String text = bundle.getString(decode(11322, -26772)) +
            decode(11362, -11585);
      // The date selector's markup is concatenated into the radio's label text, so the date picker
      // sits inside the label of the specific-date option.
      Element dateSelect = buildDateSelector(bundle,
            decode(11341, 22358) + role.getCode(),
            userName,
            calendar,
            reviewer.getDueDate(),
            timeZone);
      text += dateSelect;
      // The radio is checked when the slot's stored deadline type is DATE_SPECIFIC.
      CellPair pair = buildRadioInput(role, ReminderTiming.DATE_SPECIFIC,
            reviewer.getDeadlineType(), text);
      pair.getInput().setDisabled(!editable);
      Div div = DivFactory.cell(6);
      div.addElement(pair.toElement());
      parentDiv.addElement(div);

      // days from assignment option
      Div indicatorDiv = DivFactory.column(1);
      Label beforeIndicator = new Label();
      beforeIndicator.setClass(decode(11369, 3359));
      beforeIndicator.addElement(bundle.getString(decode(11291, -14675)));
      indicatorDiv.addElement(beforeIndicator);
      parentDiv.addElement(indicatorDiv);

      // Only the input of this labelled cell is used; it is placed right after the
      // days-from-assignment radio. Its label is never added, because the radio itself carries the
      // same resource text.
      CellPair cell = FormFields.labeledInput(decode(11307, -19786) + role.getCode(),
            String.valueOf(reviewer.getDays()),
            bundle.getString(decode(11368, 8492)));

      cell.getInput()
          .setDisabled(!editable)
          .setSize(3)
          .setMaxlength(MAX_INPUT_LENGTH);
      cell.getInput()
          .setClass(decode(11305, -22070));

      text = bundle.getString(decode(11368, 8492)) + decode(11362, -11585);
      // The days-from-assignment radio shares its name with the specific-date radio, so the
      // browser lets only one timing per role be selected.
      pair = buildRadioInput(role, ReminderTiming.DAYS_FROM_ASSIGNMENT,
            reviewer.getDeadlineType(), text);
      pair.getInput().setDisabled(!editable);
      div = DivFactory.cell(5);
      div.addElement(pair.toElement());
      div.addElement(cell.getInput());
      parentDiv.addElement(div);

      text = bundle.getString(decode(11321, 14763)) + decode(11362, -11585);
      // The weight field's id and name are a separate prefix plus the role code. Its size and
      // maxlength are both SMALL_INPUT_LENGTH.
      cell = FormFields.textField(decode(11268, -18770) + role.getCode(),
            decode(11268, -18770) + role.getCode(),
            String.valueOf(reviewer.getWeight()),
            text);
      cell.getInput()
          .setDisabled(!editable)
          .setSize(SMALL_INPUT_LENGTH)
          .setMaxlength(SMALL_INPUT_LENGTH);
      div = DivFactory.column(4);
      div.addElement(cell.toElement());
      parentDiv.addElement(div);

      parentDiv.addElement(DivFactory.separator());

   }

   private CellPair buildRadioInput(RecipientRole role,
                                    ReminderTiming type,
                                    ReminderTiming timing,
                                    String text) {
      // The name is the prefix plus the role code, so both timing radios of a role form one group.
      // The id also appends the type's string form to keep the two radios distinct. The submitted
      // value is type.getCode(). If timing matches neither type, for example when it is null, both
      // radios of the role stay unchecked.
      String prefix = decode(11290, -13093);
      String id = prefix + role.getCode() + type;
      String name = prefix + role.getCode();
      CellPair pair = FormFields.radioField(id, name, type.getCode(),
            timing == type, text);
      return pair;
   }

   /****** end of reviewer records *******/

   private Element buildDateSelector(ResourceBundle bundle, String id,
                                     String userName, CalendarFactory calendar,
                                     Timestamp value, TimeZone timeZone) {
      // All date inputs go through here, so they are editable exactly when the page is. The user
      // name, calendar factory and time zone control how each date is shown.
      return EKPDate.dateSelector(bundle, id, 20, value, null, true, userName,
            calendar, editable, timeZone);
   }

   private Element buildNotificationSection(ViewContext context) {
      FieldSet notificationSet = new FieldSet();
      notificationSet.addElement(new Legend(
            context.getBundle().getString(decode(11317, -20296))));

      notificationSet.addElement(
            context.getBundle().getString(decode(11367, -9209)));
      notificationSet.addElement(new BR())
                     .addElement(new BR());

      // One row is added per ReminderType constant, in declaration order, and each row is preceded
      // by a separator.
      for (ReminderType type : ReminderType.values()) {
         notificationSet.addElement(DivFactory.separator());

         Element table = buildTypeRow(context, type);
         notificationSet.addElement(table);
      }
      return notificationSet;
   }

   private Div buildTypeRow(ViewContext context, ReminderType type) {
      Div div = DivFactory.styledBlock(16, decode(11314, -31912));
      // DURING_REMINDER is the only type that gets the role select, a template link with an extra
      // option, and a script on its clear link.
      boolean isDuringReminder = type == ReminderType.DURING_REMINDER;
      String notificationName = decode(11345, 16923) + type.name();
      // Each type uses two fields: a read-only input that shows the notice, named by a prefix plus
      // the enum name, and a hidden input that holds the notice text, named by another prefix plus
      // the enum name.
      String notification = settings.getNotice(type);
      String text = decode(11370, -1677) + type.name();
      String textContents = settings.getNoticeText(type);
      String typeTriggerKey = context.getResourceString(type.getTriggerKey());
      String typeTriggerString = context.getResourceString(type.getTriggerDescriptionKey());

      // notification row
      CellPair pair = FormFields.labeledInput(notificationName, notification,
            typeTriggerKey);
      // The notice input is read-only, so its value can change only through the template link or
      // the clear link.
      pair.getInput().setSize(40).setReadOnly(true);
      if (isDuringReminder) {
         // only show role select for during reminder
         Div div2 = DivFactory.cell(6);

         Div tdDateSpan = DivFactory.styledCell(11,
               decode(11369, 3359));
         // The label element is turned into markup by string concatenation before it is placed in
         // the styled cell.
         tdDateSpan.addElement(pair.getLabel() + "");
         div2.addElement(tdDateSpan);

         Div tdDateInput = DivFactory.cell(5);
         // The select starts at the schedule's current value. It is disabled when the page is not
         // editable or when no during-reminder text is set yet.
         Select select = RoleSelectFactory.createSelect(decode(11359, 981),
               settings.getSchedule().getValue(), context.getLocale());
         select.setDisabled(editable == false || Validate.isBlank(
               settings.getNoticeText(ReminderType.DURING_REMINDER)));
         tdDateInput.addElement(select);
         div2.addElement(tdDateInput);

         div.addElement(div2);
      } else {
         Div div2 = DivFactory.styledCell(6,
               decode(11369, 3359));
         div2.addElement(pair.getLabel() + "");
         div.addElement(div2);
      }

      // text row
      Div div2 = DivFactory.styledColumn(6,
            decode(11279, -10028));
      div2.addElement(pair.getInput().setSize(30));
      div.addElement(FormFields.hiddenInput(text, text,
            textContents));
      String template;
      // Both branches point the template link at this page's form (the same decoded name as
      // FORM_NAME) and at the hidden text and notice fields of this type.
      if (isDuringReminder) {
         template = NotificationSettingsPage.renderFieldWithOption(context.getBaseUrl(),
               decode(11363, 31020),
               text, notificationName,
               "", decode(11270, -698));
      } else {
         template = NotificationSettingsPage.renderField(context.getBaseUrl(),
               decode(11363, 31020),
               text, notificationName, "");
      }
      // Template editing needs both the EMAIL_TEMPLATE_EDITOR permission and an editable page. The
      // same flag controls the clear link.
      boolean allowEditing = context.getAccessControl()
                                    .hasPermission(Permissions.Permission.EMAIL_TEMPLATE_EDITOR) &&
            editable;
      div2.addElement(FormFields.actionLink(template,
            context.getBundle().getString(decode(11364, 1028)),
            allowEditing, decode(11303, -21779)));

      String name = context.getBundle().getString(decode(11267, -206));
      String formName = decode(11363, 31020);
      String onclick = null;
      // Only the during-reminder clear link gets an onclick script; every other type passes null.
      if (isDuringReminder) {
         onclick = decode(11276, 10524);
      }
      div2.addElement(FormFields.clearLink(text, notificationName, name, allowEditing, formName, onclick));

      div.addElement(div2);

      String msg = context.getBundle().getString(decode(11374, -15725));
      Div descriptDiv = DivFactory.styledCell(4,
            decode(11369, 3359));
      // The description cell shows a fixed message, the label suffix, and the trigger description
      // of the type.
      descriptDiv.addElement(msg + decode(11362, -11585) + typeTriggerString);
      div.addElement(descriptDiv);

      return div;
   }

   private Element buildEmailTemplateSection(ResourceBundle bundle, String u,
                                             CalendarFactory f, ViewContext c) {
      FieldSet fieldSet = new FieldSet();
      fieldSet.addElement(new Legend(bundle.getString(decode(11264, 31731))));

      Div container = DivFactory.cell(16);
      fieldSet.addElement(container);

      Div parentDiv = new Div();
      parentDiv.setClass(decode(11298, 18114));
      container.addElement(parentDiv);

      // The intro field's id and name are the same string. The size is set through the String
      // overload of setSize.
      CellPair pair = FormFields.textField(decode(11344, -30651), decode(11344, -30651),
            settings.getIntro(),
            bundle.getString(decode(11342, -30940)));
      // The pair is replaced by a copy bound to the bundle before its label is used.
      pair = pair.withBundle(bundle);

      parentDiv.addElement(pair.getLabel());

      Input input = pair.getInput();
      input.setDisabled(!editable);
      parentDiv.addElement(input.setSize(decode(11326, 17639)));

      LabeledTextArea area = FormFields.textArea(decode(11371, 23406),
            settings.getClosing(), 5, 80,
            bundle.getString(decode(11353, -5600)));
      TextArea textArea = area.getTextArea();
      textArea.setDisabled(!editable);
      // The closing text area gets its style class only when the inherited formContext is set.
      if (formContext != null) {
         textArea.setClass(decode(11304, -32139));
      }
      parentDiv.addElement(area.getLabel());
      parentDiv.addElement(textArea);

      area = FormFields.textArea(decode(11275, -6484), settings.getSignature(),
            5, 80,
            bundle.getString(decode(11296, -11248)));
      area
         .getTextArea()
         .setClass(decode(11304, -32139));
      area.getTextArea().setDisabled(!editable);
      parentDiv.addElement(area.getLabel());
      parentDiv.addElement(area.getTextArea());

      Label d = new Label();
      d.addElement(bundle.getString(decode(11354, 28696)));
      parentDiv.addElement(d);
      // The start and end dates use the same selector as the reminder timings and the context's
      // time zone.
      parentDiv.addElement(buildDateSelector(bundle,
            decode(11294, 25029), u,
            f, settings.getStartDate(), c.timeZone()));

      d = new Label();
      d.addElement(bundle.getString(decode(11325, 21972)));
      parentDiv.addElement(d);
      parentDiv.addElement(buildDateSelector(bundle,
            decode(11299, -25545), u,
            f, settings.getEndDate(), c.timeZone()));

      String actionKey = decode(11356, -7914);
      // The template button gets the current subject and intro, a fixed action key, and the
      // competency assessment template object type.
      buildTemplateLink(bundle, c, parentDiv, settings.getSubject(),
            settings.getIntro(), actionKey,
            ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE);

      return fieldSet;
   }

   private void buildTemplateLink(ResourceBundle b, ViewContext c, Div p,
                                  String subject, String content, String actionKey,
                                  ObjectType o) {
      // The cast requires callers to pass a MessageBundle. The only caller passes
      // context.getBundle(), whose return type is MessageBundle.
      MessageBundle bundle = (MessageBundle) b;

      // only when editable
      if (!editable) {
         return;
      }

      Input templateButton = FormFields.button(decode(11277, 21743), decode(11277, 21743), c
            .getBundle().getString(decode(11283, -6310)));

      // A null, empty or whitespace-only subject makes the button show a message. The message is
      // escaped so it can sit between the two script fragments.
      if (subject == null || subject.trim().equals("")) {
         // no subject: show a message instead
         String message = bundle.getEscapedString(decode(11365, -18271));
         templateButton
            .setOnClick(decode(11288, 11648) + message + decode(11315, 25391));
      } else {
         // build pending action
         PendingAction action = new PendingAction(actionKey);
         action.setSubject(subject);
         action.setContent(content);
         action.setObjectType(o);

         // store the pending action in the session
         c.getUserSession().addPendingAction(actionKey, action);

         // script with the pending action key
         StringBuilder buffer = new StringBuilder();
         // The onclick script joins the base URL and the action key, so the target page can find
         // the pending action in the session.
         buffer.append(decode(11274, 14306))
               .append(c.getBaseUrl())
               .append(decode(11289, -5544))
               .append(actionKey)
               .append(decode(11308, -13849));
         templateButton.setOnClick(buffer.toString());
      }

      Label d = new Label();
      d.addElement(templateButton);
      p.addElement(d);
   }

   private Element buildParticipantSection(ViewContext context) {
      MessageBundle bundle = context.getBundle();

      FieldSet participantSet = new FieldSet();
      participantSet.addElement(new Legend(context.getBundle()
                                                  .getString(decode(11269, -29531))));
      participantSet.addElement(context.getBundle().getString(decode(11337, 20631)))
                    .addElement(FormFields.requiredMarker())
                    .addElement(new BR());

      Div participantDiv = DivFactory.cell(16);
      participantSet.addElement(participantDiv);

      // Four participant-related flags are each rendered as a checkbox row, followed by the
      // participant item list.
      addCheckboxRow(bundle, decode(11358, -3519),
            settings.isNotifyParticipants(),
            decode(11347, -19140), participantDiv);
      addCheckboxRow(bundle, decode(11313, -16872),
            settings.isNotifyManagers(),
            decode(11265, -28882), participantDiv);
      addCheckboxRow(bundle, decode(11300, 15598),
            settings.isRemindParticipants(),
            decode(11323, 7227), participantDiv);
      addCheckboxRow(bundle, decode(11281, -26938),
            settings.isShowParticipants(),
            decode(11340, -17377), participantDiv);

      addItemList(context, participantDiv);
      participantSet.addElement(new BR());

      return participantSet;
   }

   /**
    * The alert section has two groups of checkboxes under separate headings, split by a separator.
    */
   private Element buildAlertSection(ViewContext context) {
      ResourceBundle bundle = context.getBundle();

      FieldSet alertSet = new FieldSet();
      alertSet.addElement(new Legend(context.getBundle()
                                            .getString(decode(11335, 10117))));

      Div typeDiv = DivFactory.styledCell(16, decode(11343, 9332));
      alertSet.addElement(typeDiv);

      Element reviewerSpan = new Span(bundle.getString(
            decode(11350, 318))).setClass(decode(11352, 1517));
      typeDiv.addElement(reviewerSpan);

      // The first group holds the visibility, lock after due date, digest, self-review and archive
      // flags of the settings.
      addCheckboxRow(bundle, decode(11375, 22218),
            settings.isVisible(),
            decode(11316, -25327), typeDiv);
      addCheckboxRow(bundle, decode(11292, -31062),
            settings.isLockedAfterDue(),
            decode(11310, 1005), typeDiv);
      addCheckboxRow(bundle, decode(11293, -19712),
            settings.isSendDigest(),
            decode(11348, 10682), typeDiv);
      addCheckboxRow(bundle, decode(11295, 22318),
            settings.isAllowSelfReview(),
            decode(11297, -19788), typeDiv);
      addCheckboxRow(bundle, decode(11282, -17585),
            settings.isArchived(),
            decode(11332, 22090), typeDiv);

      alertSet.addElement(DivFactory.separator());

      typeDiv = DivFactory.styledCell(16, decode(11343, 9332));
      alertSet.addElement(typeDiv);

      reviewerSpan = new Span(bundle.getString(
            decode(11361, -21293))).setClass(decode(11352, 1517));
      typeDiv.addElement(reviewerSpan);

      // The second group holds the hide-scores, notify-reviewee and closed flags.
      addCheckboxRow(bundle, decode(11327, -1554),
            settings.isHideScores(),
            bundle.getString(decode(11309, 24920)), typeDiv);

      addCheckboxRow(bundle, decode(11271, -28423),
            settings.isNotifyReviewee(),
            bundle.getString(decode(11311, -7010)), typeDiv);

      addCheckboxRow(bundle, decode(11349, -15872),
            settings.isClosed(),
            bundle.getString(decode(11306, -4653)), typeDiv);

      return alertSet;
   }

   private void addCheckboxRow(ResourceBundle bundle,
                               String name,
                               boolean value,
                               String langToken,
                               Div parent) {
      // The checkbox is submitted with the given name and an empty value. Its label text is the
      // result of looking up langToken in the bundle.
      CellWidget cell = FormFields.checkbox(name, "",
            value, bundle.getString(langToken));
      cell.getInput()
          .setDisabled(!editable);

      // The input is added before its label, and a line break follows, so each flag takes one
      // line.
      parent.addElement(cell.getInput());
      parent.addElement(cell.getLabel())
            .addElement(new BR());
   }

   protected void addItemList(ViewContext context, Div parent) {
      Div itemDiv = new Div();
      itemDiv.setID(decode(11280, -15275));
      parent.addElement(itemDiv);

      // An editable page gets the list toolbar and per-item delete controls. A read-only page gets
      // only the list. Both use the context's title-and-id format.
      if (editable) {
         itemDiv.addElement(itemList.renderToolbar());
         itemDiv.addElement(itemList.renderList(
               context.getBundle(),
               ItemListMode.WITH_DELETE,
               context.getTitleAndIdFormat()));
      } else {
         itemDiv.addElement(itemList.renderList(
               context.getBundle(),
               ItemListMode.READ_ONLY,
               context.getTitleAndIdFormat()));
      }
   }

   // splits packed data into length-prefixed segments and unmasks each one
   private static int unpack(String data, int firstLength, int key, String[] strings, int count) {
      // Layout of the packed data: the first segment has no prefix and is firstLength chars long.
      // Each later segment is preceded by one char whose value is that segment's length.
      int segmentLength = firstLength;
      // The index starts at -1 because the loop increments it first. On the first pass that lands
      // on 0; on later passes it steps past the length char.
      int index = -1;
      while (true) {
         index++;
         char[] chars = data.substring(index, index + segmentLength).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            // Each char is XORed with key ^ MASK[j % 7]. The mask position restarts at 0 for every
            // segment.
            chars[j] = (char) (chars[j] ^ (key ^ MASK[j % 7]));
         }
         strings[count++] = new String(chars).intern();
         index += segmentLength;
         // Trace with firstLength 2 and five chars whose third char has the value 2: the segments
         // are chars 0–1 and 3–4, the index then reaches 5, and count + 2 is returned.
         if (index >= data.length()) {
            return count;
         }
         segmentLength = data.charAt(index);
      }
   }

   private static String decode(int id, int seed) {
      // The index formula flips bit 1 of the id's low part. For example, 11264 (0x2C00) maps to 2,
      // 11266 (0x2C02) maps to 0, and 11375 (0x2C6F) maps to 109, the last slot.
      int index = (id ^ 0x2c02) & 0xffff;
      // Each entry is unmasked once; later calls return the cached, interned string.
      if (DECODED[index] == null) {
         char[] chars = ENCODED[index].toCharArray();
         // The start key is chosen by the low byte of the still-masked first char, which keeps the
         // lookup within the 256 entries of KEY_TABLE.
         int start = KEY_TABLE[chars[0] & 0xff];
         // The low byte of the seed gives the base key for even positions and the next byte gives
         // it for odd positions. Negative seeds work because of the masking: -671 & 0xffff is
         // 0xFD61, so the bases are 97 and 253, each minus the start key and wrapped into 0..255.
         int evenKey = (seed & 0xff) - start;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - start;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int j = 0; j < chars.length; j++) {
            if (j % 2 == 0) {
               chars[j] = (char) (chars[j] ^ evenKey);
               // After each char, its key is rotated right by 3 bits within a byte and mixed with
               // the just-unmasked char. Chars must therefore be processed in order, and even and
               // odd positions keep separate key chains.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
            } else {
               chars[j] = (char) (chars[j] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
            }
         }
         DECODED[index] = new String(chars).intern();
      }
      return DECODED[index];
   }
}
