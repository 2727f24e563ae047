package com.lorlator.view.profile;

import com.google.common.collect.Lists;
import com.lorlator.appl.SelectionType;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.reminder.mail.AssignmentEntry;
import com.lorlator.tx.comp.AccessChecker;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.JQuery;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Converter;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.common.StringUtil;
import com.lorlator.view.LayoutFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BookingKind;
import com.lorlator.view.CourseEntry;
import com.lorlator.view.assignment2.BookingPosition;
import com.lorlator.view.assignment2.GroupList;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.util.ElementRenderer;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.component.event.EventType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class ProfileEditPage extends BookingKind {

   protected static final String pageStyle;

   /**
    * The modules.
    */
   protected List<com.lorlator.reminder.mail.AssessmentKey> modules = null;
   /**
    * The profile.
    */
   protected com.lorlator.reminder.mail.Assignment profile = null;
   /**
    * The courses.
    */
   protected List<AssignmentEntry> courses = null;
   /**
    * The display mode.
    */
   protected int displayMode = -1;
   /**
    * The learning items.
    */
   protected List<com.lorlator.dao.competency.LearningItem2> learningItems;
   /**
    * The requirements.
    */
   protected List<com.lorlator.reminder.mail.MailMessage> requirements = null;
   /**
    * The helper component.
    */
   protected final ElementRenderer helper;
   
   /**
    * The entity key.
    */
   protected final       String     entityKey;
   /**
    * The entity id.
    */
   protected final       int        entityId;
   /**
    * The permission checker.
    */
   private final         AccessChecker       permissionChecker;
   private final static  String     hiddenClass;
   private static final  String     panelClass;
   private final static  String     sectionClass;
   /**
    * The grace period for expiration.
    */
   protected final int gracePeriod;
   /**
    * The requirement renderer instance.
    */
   private AttachmentList renderer   = null;
   
   /**
    * The renderer of the selected users table.
    */
   private       FormControlFactory        tableRenderer;
   
   /**
    * A list of system languages.
    */
   private final Collection<SystemLanguage> languages;
   
   /**
    * The default system language.
    */
   private final String defaultLanguage;
   
   /**
    * The filter.
    */
   private final String filter;
   
   // Read-only mode
   private final boolean readOnly;

   private final static  String[]           encodedStrings;

   private final static  String[]           decodeCache;

   // Unpacks the string table used by decodeString.
   static {
      String[] decoded = new String[150];
      int count = 0;
      String data = "";
      int dataLength = ""
            .length();
      char chunkLength = '\u0004';
      int position = -1;
      outerLoop:
      while (true) {
         int key = 204;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         int segment = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int index = 0;
            do {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 200;
                     break;
                  case 1:
                     mask = 207;
                     break;
                  case 2:
                     mask = 107;
                     break;
                  case 3:
                     mask = 252;
                     break;
                  case 4:
                     mask = 255;
                     break;
                  case 5:
                     mask = 108;
                     break;
                  default:
                     mask = 249;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            } while (index < length);
            String value = new String(chars).intern();
            switch (segment) {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                     chunkLength = data.charAt(position);
                     break;
                  }
                  encodedStrings = decoded;
                  decodeCache = new String[150];
                  pageStyle = decodeString(-23534, -3933);
                  sectionClass = decodeString(-23541, 5469);
                  hiddenClass = decodeString(-23546, 27453);
                  panelClass = decodeString(-23515, -21581);
                  break outerLoop;
               default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                     chunkLength = data.charAt(position);
                     continue outerLoop;
                  }
                  data = "";
                  dataLength = ""
                        .length();
                  chunkLength = '(';
                  position = -1;
                  break;
            }
            key = 163;
            position++;
            chunk = data.substring(position, position + chunkLength);
            segment = 0;
         }
      }
   }

   /**
    * Creates the page.
    */
   public ProfileEditPage(List<com.lorlator.reminder.mail.AssessmentKey> modules,
                          com.lorlator.reminder.mail.Assignment profile,
                          List<AssignmentEntry> courses,
                          List<com.lorlator.dao.competency.LearningItem2> learningItems,
                          List<com.lorlator.reminder.mail.MailMessage> requirements,
                          int displayMode,
                          String entityKey,
                          int entityId,
                          AccessChecker permissionChecker,
                          int gracePeriod,
                          Collection<SystemLanguage> languages,
                          String defaultLanguage,
                          String filter,
                          boolean readOnly)
   {
      super(true);
      this.modules = modules;
      this.profile = profile;
      this.courses = courses;
      this.displayMode = displayMode;
      this.learningItems = learningItems;
      this.requirements = requirements;
      this.gracePeriod = gracePeriod;

      if (this.courses == null)
      {
         this.courses = new ArrayList<>();
      }
      this.helper =
         com.lorlator.tx.comp.ExpiryDates.createRenderer(modules,
               decodeString(-23536, -32390));
      this.entityKey = entityKey;
      this.entityId = entityId;
      this.permissionChecker = permissionChecker;
      this.defaultLanguage = defaultLanguage;
      this.languages = languages;
      this.filter = filter;
      this.readOnly = readOnly;
   }

   /**
    * Sets the table renderer.
    * @param value
    *    The table renderer.
    */
   public final void setTableRenderer(FormControlFactory value) {
      this.tableRenderer = value;
   }

   @Override
   protected final boolean hasAdditionalContent(ViewContext viewContext, String headerClass) {
         com.lorlator.util.page.AccessRules.appendFormSection(viewContext,
               com.lorlator.view.assignment.AssignmentForm.DETAILS,
               profile,
               modules,
               isReadOnlyMode());
      return false;
   }

   @Override
   protected final String getPageTitle(ViewContext viewContext) {
      return viewContext.getBundle().getString(decodeString(-23550, 2251));
   }

   @Override
   protected void formatHTMLHeader(ViewContext viewContext) {
      super.formatHTMLHeader(viewContext);

      addHeaderResource(viewContext, decodeString(-23518, -18149));
      addHeaderResource(viewContext, decodeString(-23463, -31343));
      addHeaderResource(viewContext, decodeString(-23431, -7438));

      if (viewContext.getContextManager().getSystemSettings()
            .getJobProfileSettings().isExpirationEnabled()) {
         if (tableRenderer != null) {
            addHeaderResource(viewContext, decodeString(-23344, -16131));
            addHeaderResource(viewContext, decodeString(-23348, 2948));
         }

         addHeaderResource(viewContext, decodeString(-23490, 31412));
         addHeaderResource(viewContext, decodeString(-23445, -21986));
      }

      StringBuilder b = viewContext.getPageBuffer();
      if (richTextEditor != null) {
         b.append(HeaderRenderer.renderHeader(viewContext.getDocumentRoot(),
               viewContext.getLayout(),
               viewContext.getLocale(),
               !isReadOnlyMode(),
               false,
               true,
               null));
      }
   }

   @Override
   protected void initScripts(JQuery jQuery, ViewContext viewContext) {
      helper.addScripts(jQuery);
      jQuery.ui()
            .keyboardSortable()
            .datatablesWithSortPlugin()
            .flexbox()
            .messageBar(viewContext)
            .alternateRows()
            .jMessage(viewContext);

      if (viewContext.getContextManager().getSystemSettings()
            .getJobProfileSettings().isExpirationEnabled()) {
         jQuery.dialog().validation(viewContext).userSelector(viewContext);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected final void renderContent(ViewContext viewContext) {

      String errorMessage;
      StringBuilder result = viewContext.getPageBuffer();
      MessageBundle b = viewContext.getBundle();
      com.lorlator.appl.access.AccessRights access = viewContext.getAccessControl();

      errorMessage = getEmptyMessage(viewContext);
      if (!Validate.isBlank(errorMessage)) {
         result.append(errorMessage);
         return;
      }

      String extraInfo = "";
      if (profile.getId() == null) {
         if(!isReadOnlyMode()) {
            result.append(viewContext.getBundle().getString(decodeString(-23511, -31648)));
            return;
         }
         extraInfo += decodeString(-23506, -2818);
      }

      Div buttonPanel = LayoutFactory.grid(16);
      buttonPanel.setID(decodeString(-23356, -27617));
      buttonPanel.addElement(LayoutFactory.clear());

      Form form = viewContext.newFormWithCsrfToken(decodeString(-23455, -23258));
      form.setID(decodeString(-23358, 11008));
      form.setName(decodeString(-23358, 11008));
      form.setMethod(decodeString(-23538, 21877));
      form.setClass(decodeString(-23516, -5470));

      buttonPanel.addElement(form);

      addHiddenFields(form);

      addExtraContent(viewContext, form);

      form.addElement(buildModulesBlock(viewContext));
      form.addElement(LayoutFactory.clear());

      // Requirements
      form.addElement(buildRequirementsBlock(viewContext));


      form.addElement(buildSelectorBlock(b,
            viewContext.getContextManager()
                  .getLicense()
                  .getFeatures()));

      if (viewContext.getContextManager().getSystemSettings()
            .getJobProfileSettings().isExpirationEnabled()) {
         form.addElement(buildDatesSection(viewContext, b));
      }


      form.addElement(buildCoursesBlock(viewContext));
      form.addElement(buildLearningBlock(viewContext));

      // Permission
      if (viewContext.getContextManager().getLicense()
            .isLicensed(com.lorlator.appl.settings.Permission.JOB_PROFILES)) {
         form.addElement(buildPermissionBlock(access, b));
      }

      if (renderer != null) {
         form.addElement(buildNotesBlock(viewContext));
      }
      form.addElement(LayoutFactory.clear());

      result.append(buttonPanel);

      // The return button.
      Div returnGrid = LayoutFactory.grid(16);
      Div returnColumn = LayoutFactory.column(16);
      addReturnButtonBox(b, returnColumn);
      returnGrid.setID(decodeString(-23507, -24781));
      returnGrid.addElement(returnColumn);
      returnGrid.addElement(LayoutFactory.clear());

      result.append(returnGrid);
   }

   /**
    * Indicates if the page is in read-only mode.
    * @return
    *    If <code>true</code>, the page should be rendered in read-only mode,
    *    otherwise <code>false</code>.
    */
   protected boolean isReadOnlyMode() {

      return false;
   }

   /**
    * Adds any additional content to the page details form.
    * @param viewContext
    *    The view context.
    * @param form
    *    The details form.
    */
   protected void addExtraContent(ViewContext viewContext, Element form) {

   }

   /**
    * Builds the "Modules" section.
    * @param viewContext
    *    The view context.
    * @return
    *    The section element.
    */
   private Element buildModulesBlock(ViewContext viewContext) {
      Div info = createDiv(decodeString(-23353, 2835));
      addModuleDetails(viewContext, info);

      return wrapInFieldSet(viewContext.getBundle(),
            decodeString(-23480, -146),
            decodeString(-23449, 9119),
            16,
            new ElementContainer(info));
   }

   /**
    * Builds the "Courses" section.
    * @param viewContext
    *    The view context.
    * @return
    *    The section element.
    */
   private Element buildCoursesBlock(ViewContext viewContext) {
      Div courses = new Div();
      buildAttendancePanel(viewContext, courses);
      return wrapInFieldSet(viewContext.getBundle(),
            decodeString(-23475, 9511),
            decodeString(-23526, 7686),
            16,
            new ElementContainer(courses));
   }

   /**
    * Builds the "Individual Learning Items" selector section.
    * @param bundle
    *    The message bundle.
    * @param permissions
    *    The permissions.
    * @return
    *    The section element.
    */
   private Element buildSelectorBlock(ResourceBundle bundle,
                                      Set<com.lorlator.core.Feature> permissions) {
      LearningItemSelector selector =
            new LearningItemSelector(permissions,
                                              bundle,
                    profile,
                    learningItems,
                    filter);
      return wrapInFieldSet(bundle,
            decodeString(-23548, 10850),
            decodeString(-23438, 30002),
            16,
            selector.build());
   }

   /**
    * Builds the "Expiration Date" section.
    * @param viewContext
    *    The view context.
    * @param bundle
    *    The message bundle.
    * @return
    *    The section element.
    */
   private Element buildDatesSection(ViewContext viewContext,
                                     ResourceBundle bundle) {
      Div dateSection = createDiv(panelClass);
      buildExpirationSection(viewContext,
            bundle,
            dateSection);
      return wrapInFieldSet(bundle,
            decodeString(-23350, -4513),
            decodeString(-23467, -6333),
            16,
            new ElementContainer(dateSection));
   }

   /**
    * Builds the "Learning Required" section.
    * @param viewContext
    *    The view context.
    * @return
    *    The section element.
    */
   private Element buildLearningBlock(ViewContext viewContext) {
      ElementContainer learning = new ElementContainer();
      buildHoursPanel(viewContext, learning);
      return wrapInFieldSet(viewContext.getBundle(),
            decodeString(-23496, -318),
            decodeString(-23461, 8747),
            16,
            learning);
   }

   /**
    * Builds the "Requirements" section.
    * @param viewContext
    *    The view context.
    * @return
    *    The section element.
    */
   private Element buildRequirementsBlock(ViewContext viewContext) {
      ElementContainer requirementsContainer = new ElementContainer();
      addRequirementList(viewContext, requirementsContainer);
      return wrapInFieldSet(viewContext.getBundle(),
            decodeString(-23545, -5754),
            decodeString(-23540, -13023),
            16,
            requirementsContainer);
   }

   /**
    * Builds the "Permission" section.
    * @param access
    *    The access rights.
    * @param bundle
    *    The message bundle.
    * @return
    *    The section element.
    */
   private Element buildPermissionBlock(com.lorlator.appl.access.AccessRights access,
                                        ResourceBundle bundle) {
      ElementContainer table = new ElementContainer();
      addJobProfileTable(access, bundle, table);

      return wrapInFieldSet(bundle,
            decodeString(-23498, 10823),
            decodeString(-23351, 10189),
            16,
            table);
   }

   /**
    * Builds the "Profile Text" section.
    * @param viewContext
    *    The view context.
    * @return
    *    The section element.
    */
   private Element buildNotesBlock(ViewContext viewContext) {
      ElementContainer notes = new ElementContainer();
      addProfileText(viewContext, notes);
      return wrapInFieldSet(viewContext.getBundle(),
            decodeString(-23453, 26167),
            decodeString(-23489, 8446),
            16,
            notes);
   }

   /**
    * Wraps a set of elements in a fieldset.
    * @param bundle
    *    The message bundle.
    * @param headerBundleKey
    *    The fieldset header message bundle key.
    * @param fieldSetID
    *    The fieldset ID.
    * @param gridType
    *    The grid type.
    * @param contents
    *    The contents of the fieldset.
    * @return
    *    The fieldset element.
    */
   private Div wrapInFieldSet(ResourceBundle bundle,
                                         String headerBundleKey,
                                         String fieldSetID,
                                         int gridType,
                                         ElementContainer contents)
   {
      Div grid = LayoutFactory.column(gridType);
      grid.setID(fieldSetID);
      FieldSet fieldSet = new FieldSet();
      Legend legend = new Legend();
      legend.addElement(bundle.getString(headerBundleKey));
      fieldSet.addElement(legend);
      fieldSet.addElement(contents);
      return grid.addElement(fieldSet);
   }

   /**
    * Adds the hidden form fields.
    *
    * @param form
    *    The form to add the fields to.
    */
   private void addHiddenFields(Form form) {

      form.addElement(FormFields.flagField(decodeString(-23347, -31586)));
      form.addElement(FormFields.flagField(decodeString(-23508, 26416)));

      if (profile.getId() != null) {
         form.addElement(FormFields.hidden(decodeString(-23483, 5167),
                                       profile.getId()));
      }
      if (!Validate.isBlank(entityKey)) {
         form.addElement(FormFields.hidden("", entityId + ""));
         form.addElement(FormFields.hidden("", entityKey));
      }

   }

   /**
    * Adds the module detail fields.
    * @param viewContext
    *    The view context
    * @param div
    *    The div to contain the fields.
    */
   private void addModuleDetails(ViewContext viewContext, Div div) {
      ResourceBundle bundle = viewContext.getBundle();
      CellPair published =
            FormFields.createCellBuilder(decodeString(-23464, 17567),
                          decodeString(-23512, 27352),
                  profile.getName(),
                  bundle.getString(decodeString(-23520, 12251))).build(bundle);

      styleInput(published.getInput(), 85, false, true);
      div.addElement(published.render());


      CellPair reviewable = FormFields.createCellBuilder(decodeString(-23513, -31448),
            decodeString(-23430, 30613),
            profile.getDisplayName(),
            bundle.getString(decodeString(-23343, -20125))).build(bundle);

      styleInput(reviewable.getInput(), 85, false, true);

      div.addElement(reviewable.render());

      com.lorlator.reminder.mail.AssessmentKey lastModule = modules.get(modules.size() - 1);
      String name = lastModule.getName();

      Span refNo = new Span();
      refNo.setID(decodeString(-23529, 2530));
      refNo.setClass(decodeString(-23338, -31134));
      refNo.addElement(lastModule.getAttempt() + "");
      div.addElement(refNo);

      addModuleSummary(viewContext, div, name);


      Label custodianLabel = new Label();
      div.addElement(custodianLabel.setTagText(bundle.getString(decodeString(-23443, 28452))));


      if (profile == null || profile.getNote() == null) {
         div.addElement(bundle.getString(decodeString(-23477, -26605)));
      }
      else {
         div.addElement(profile.getNote());
      }


      String author = LocaleMessages.get(decodeString(-23459, -11436),
            bundle.getLocale()
      ) + " " + LocaleMessages.format(decodeString(-23530, -28442),
            bundle.getLocale(),
            6000);
      LabelledTextArea authorField =
            FormFields.createLabelledTextArea(decodeString(-23487, 3357),
                  profile.getDescription(),
                  10,
                  50,
                  author);

      StringBuilder b = new StringBuilder();

      if (richTextEditor != null) {
         b.append(decodeString(-23492, -15203));
      }

      b.append(decodeString(-23451, -838));
      authorField.getTextArea().setClass(b.toString());

      div.addElement(authorField.render());


      // The system language.
      Select    select   = StringUtil.buildLanguageSelect(bundle,
            languages,
            defaultLanguage);
      SelectField toAdd = new SelectField(decodeString(-23462, 2964),
            bundle.getString(decodeString(-23501, 12349)),
                        decodeString(-23462, 2964),
                        select,
                        bundle);
      div.addElement(toAdd.render());


      LabelledCheck notes =
            FormFields.checkbox(decodeString(-23481, 22583),
                          "",
                    profile.isActive(),
                       bundle.getString(decodeString(-23504, 20644))
            );
      div.addElement(notes.render());

   }

   /**
    * Applies standard styling to an input.
    *
    * @param input
    *    The input element.
    * @param maxLength
    *    The maximum input length.
    * @param readOnly
    *    If the field is read-only.
    * @param fullWidth
    *    If the field should be styled for full width.
    */
   private void styleInput(Input input,
                           int maxLength,
                           boolean readOnly,
                           boolean fullWidth)
   {
      input.setMaxlength(maxLength);
      input.setDisabled(readOnly);
      input.setClass((fullWidth ? decodeString(-23354, 16867) : "")
            + decodeString(-23522, -14230));
   }

   /**
    * Adds the main details for the module.
    * @param viewContext
    *    The current view context.
    * @param div
    *    The div to contain the fields.
    * @param moduleName
    *    The module name.
    */
   private void addModuleSummary(ViewContext viewContext,
                                 Div div,
                                 String moduleName)
   {
      div.addElement(com.lorlator.tx.comp.ExpiryDates
            .renderBlock(viewContext,
                  moduleName,
            modules.get(modules.size() - 1).getAttempt() + "",
                  helper,
                  !isReadOnlyMode(),
                  false));
   }

   /**
    * Adds the requirement list.
    * @param viewContext
    *    The view context.
    * @param container
    *    The container to render the list to.
    */
   protected void addRequirementList(ViewContext viewContext,
                                     ElementContainer container)
   {
      GroupList list =
            new GroupList(requirements, viewContext.getBundle());
      container.addElement(list.render());
   }

   /**
    * Adds the job profile permission table.
    * @param access
    *    The access rights.
    * @param bundle
    *    The message bundle.
    * @param container
    *    The container to render the table to.
    */
   private void addJobProfileTable(com.lorlator.appl.access.AccessRights access,
                                   ResourceBundle bundle,
                                   ElementContainer container) {
      Table table = new Table();
      table.setID(decodeString(-23494, -22734));
      table.setClass(decodeString(-23491, -30589));
      container.addElement(table);
      THead head = new THead();
      table.addElement(head);
      TR header = new TR();
      TH h1 = new TH();
      h1.setClass(decodeString(-23458, 19736));
      h1.addElement(bundle.getString(decodeString(-23450, 5275)));
      header.addElement(h1);
      TH h2 = new TH();

      h2.setClass(decodeString(-23465, -5552));
      h2.addElement(bundle.getString(decodeString(-23471, -29638)));
      header.addElement(h2);

      head.addElement(header);

      TBody body = new TBody();
      table.addElement(body);

      BookingPosition permissionLevel
            = access.canWrite(com.lorlator.appl.settings.Permission.JOB_PROFILES)
               ? BookingPosition.WRITE
               : access.canView(com.lorlator.appl.settings.Permission.JOB_PROFILES)
                 ? BookingPosition.VIEW
                 : BookingPosition.NONE;
      if (permissionLevel == BookingPosition.NONE) {
         return;
      }
      for (AssignmentEntry page : courses) {
         TR row = new TR();
         body.addElement(row);
         TD permissionCell = new TD();
         BookingPosition permission
               = permissionLevel == BookingPosition.WRITE
                  ? permissionChecker.isLocked(page.objectId)
                    ? BookingPosition.WRITE
                    : permissionChecker.canView(page.objectId)
                      ? BookingPosition.VIEW
                      : BookingPosition.NONE
                  : permissionLevel == BookingPosition.VIEW
                    ? permissionChecker.canView(page.objectId)
                      ? BookingPosition.VIEW
                      : BookingPosition.NONE
                    : permissionLevel;
         permissionCell.addElement(permission.renderEntry(page));
         row.addElement(permissionCell);
         TD descriptionCell = new TD();
         row.addElement(descriptionCell);
         descriptionCell.addElement(page.getContent());
      }
   }

   /**
    * Adds the Profile Text fields.
    * @param viewContext
    *    The view context.
    * @param container
    *    The container to render the table to.
    */
   private void addProfileText(ViewContext viewContext,
                               ElementContainer container) {
      StringBuilder result = new StringBuilder();
      AttachmentRenderer.render(result,
                                    renderer,
                     null,
                     viewContext.getBundle());
      container.addElement(result.toString());

   }

   /**
    * Adds additional table header content.
    * @param viewContext
    *    The view context.
    * @param newCell
    *    The cell to add the content to.
    */
   protected void addHeaderContent(ViewContext viewContext,
                                   Div newCell)
   {
   }

   /**
    * Builds the header row cells.
    * @param viewContext
    *    The view context.
    * @return
    *    The header cells.
    */
   protected List<TH> buildHeaderCells(ViewContext viewContext) {
      ResourceBundle bundle = viewContext.getBundle();
      List<TH> headerCells = new ArrayList<TH>();
      TH firstCell = new TH(bundle.getString(decodeString(-23486, 8412)));
      firstCell.setClass(decodeString(-23437, -10827));
      headerCells.add(firstCell);
      headerCells.add(new TH(bundle.getString(decodeString(-23523, 16828))));
      headerCells.add(new TH(bundle.getString(decodeString(-23359, -9224))));
      TH h = new TH(bundle.getString(decodeString(-23517, -26212)));
      h.setClass(decodeString(-23543, -17524));
      headerCells.add(h);
      h = new TH(bundle.getString(decodeString(-23426, 22120)));
      h.setClass(decodeString(-23539, -8337));
      headerCells.add(h);
      h = new TH(bundle.getString(decodeString(-23509, 17053)));
      h.setClass(decodeString(-23452, -15301));
      headerCells.add(h);
      return headerCells;
   }

   /**
    * Builds a learning item row.
    * @param viewContext
    *    The view context.
    * @param rowNum
    *    The row index, used to alternate the row class.
    * @param row
    *    The learning item.
    * @return
    *    The table row.
    */
   private final TR buildLearningRow(ViewContext viewContext,
                                     int rowNum,
                                     com.lorlator.dao.competency.LearningItem2 row)
   {
      TR newRow = buildModuleRow(viewContext.getBundle(),
            row.isChecked(),
            row.getSummary(),
            row.getLearningId(),
            row.getTitle(),
            row.getRevisionCriterion(),
            row.getValueConverter(),
            row.getDisplayValue(),
            isReadOnlyMode());
      newRow.setClass((rowNum++ % 2 == 0)
                            ? decodeString(-23346, 21872)
                            : decodeString(-23345, -20706));
      return newRow;
   }

   /**
    * Builds a summary module row.
    * @param bundle
    *    The message bundle.
    * @param isRequired
    *    Whether the module is required.
    * @param moduleRefNo
    *    The module reference number.
    * @param learningId
    *    The learning ID.
    * @param title
    *    The title.
    * @param statusCriterion
    *    The criterion for completion status.
    * @param description
    *    The module period.
    * @param moduleName
    *    The moduleName.
    * @param requiredForTrainingPlan
    *    Whether to add the trailing status cell.
    * @return
    *    The table row.
    */
   public static TR buildModuleRow(ResourceBundle bundle,
                                   boolean isRequired,
                                   String moduleRefNo,
                                   String learningId,
                                   String title,
                                   com.lorlator.reminder.mail.CourseRevisionCriterion statusCriterion,
                                   Converter description,
                                   String moduleName,
                                   boolean requiredForTrainingPlan)
   {
      TR newRow = new TR();

      CellWidget checkBoxCol
            = FormFields.createCheckboxWidget(decodeString(-23442, -25455),
                    learningId,
                            isRequired,
                            null);
      TD checkboxCell = new TD(checkBoxCol.getInput());
      newRow.addElement(checkboxCell);

      TD titleCell = new TD(title);

      newRow.addElement(titleCell);

      Element refNoCell = new TD(moduleRefNo).setClass(decodeString(-23444, -13391));
      newRow.addElement(refNoCell);
      Element revisionCell
            = com.lorlator.html.HtmlHelper.createHiddenInput(decodeString(-23433, -17215)
                  ,
                        learningId)
            .setClass(decodeString(-23444, -13391));
      newRow.addElement(revisionCell);
      Element completionStatusCell
            = new TD(buildStatusSelect(bundle,
                                       learningId,
                                       statusCriterion))
      .setClass(decodeString(-23543, -17524));
      newRow.addElement(completionStatusCell);
      Element completionCell = new TD(buildDescriptionElement(bundle,
            learningId,
            description)).setAlign(decodeString(-23360, -6774))
                         .setClass(decodeString(-23539, -8337));
      newRow.addElement(completionCell);
      Element moduleCell
            = new TD(FormFields.hidden(decodeString(-23429, 25272)
                            + learningId, moduleName)
).setClass(decodeString(-23452, -15301));

      newRow.addElement(moduleCell);
      if (requiredForTrainingPlan) {
         TD removeCell = new TD();
         removeCell.setClass(decodeString(-23472, 18540));
         Span removeSpan = new Span();
         removeSpan.addElement(bundle.getString(decodeString(-23340, 18896)));
         removeSpan.setClass(decodeString(-23448, 31974));
         removeCell.addElement(removeSpan);
         newRow.addElement(removeCell);
      }
      if (ViewContext.getCurrent()
            == null) {
         ElementRenderer.report(decodeString(-23355, -18023));
      }
      return newRow;
   }

   /**
    * Builds the completion status selector for a module.
    * @param bundle
    *    The message bundle.
    * @param learningId
    *    The module ID.
    * @param statusCriterion
    *    The current status criterion.
    * @return
    *    The status element.
    */
   private static Select buildStatusSelect(ResourceBundle bundle,
                                           String learningId,
                                           com.lorlator.reminder.mail.CourseRevisionCriterion statusCriterion)
   {
      Select selectGroup = new Select();
      selectGroup.setName(decodeString(-23436, -14605)
            + learningId);

      for (com.lorlator.reminder.mail.CourseRevisionCriterion criterion
            : com.lorlator.reminder.mail.CourseRevisionCriterion.values()) {
         Option option = new Option();

         option.setValue(criterion.getValue());
         option.setSelected(criterion == statusCriterion);
         option.addElement(bundle.getString(criterion.getLabelKey()));

         selectGroup.addElement(option);
      }
      return selectGroup;
   }

   private static Element buildDescriptionElement(ResourceBundle bundle,
                                                  String learningId,
                                                  Converter description) {
      return com.lorlator.tx.comp.ExpiryDates
            .renderValue(description,
                    bundle,
                    decodeString(-23535, -29285)
                  + learningId,
              decodeString(-23352, 29108)
                + learningId);
   }

   /**
    * Builds the attendance panel.
    * @param viewContext
    *    The view context.
    * @param parentDiv
    *    The container for the panel.
    */
   private void buildAttendancePanel(ViewContext viewContext, Div parentDiv) {
      Div headerLine = new Div();
      addHeaderContent(viewContext, headerLine);

      headerLine.addElement(buildLearningTable(viewContext));

      parentDiv.addElement(headerLine);

      Div updateDiv = createDiv(decodeString(-23515, -21581));
      Div reDiv     = createDiv(decodeString(-23349, -13823));
      updateDiv.addElement(reDiv);

      LabelledCheck update = FormFields.checkbox(
            decodeString(-23447, -25742),
            "",
            profile.isCompleted(),
            viewContext.getBundle()
                            .getString(decodeString(-23469, -17907)));
      reDiv.addElement(update.render());

      Div nested = new Div();
      nested.setClass(decodeString(-23544, 14311));

      Table nestedTable = new Table();
      nestedTable.setClass(decodeString(-23544, 14311));

      LabelledCheck m = FormFields.radio(
            decodeString(-23441, -18440),
            decodeString(-23537, 9791),
            "",
            !profile.getCompletionValue()

                  .isActive(),
            viewContext.getBundle()
                          .getString(decodeString(-23337, 31253))
            + decodeString(-23484, 24926)
            + viewContext.getBundle()
                               .getString(decodeString(-23499, -7864))
);



      TR mRow = new TR();
      mRow.addElement(new TD(m.getInput()));
      mRow.addElement(new TD(m.getLabel()));
      nestedTable.addElement(mRow);

      LabelledCheck e = FormFields.radio(
         decodeString(-23525, -6492),
         decodeString(-23537, 9791),
         "",
         profile.getCompletionValue().isActive(),
         viewContext.getBundle()
                       .getString(decodeString(-23339, 9226))
      + decodeString(-23484, 24926)
      + formatExpirationText(viewContext.getBundle()));

      TR eCell = new TR();
      eCell.addElement(new TD(e.getInput()));
      eCell.addElement(new TD(e.getLabel()));
      nestedTable.addElement(eCell);
      nested.addElement(nestedTable);
      reDiv.addElement(nested);
      parentDiv.addElement(updateDiv);

      Div learningReviewDiv = createDiv(decodeString(-23515, -21581));
      Div lrDiv     = createDiv(decodeString(-23349, -13823));
      learningReviewDiv.addElement(lrDiv);
      LabelledCheck learningReview = FormFields.checkbox(
            decodeString(-23502, 17992),
            "",
            readOnly ? true : profile.getExpiryValue()
                                     .isActive(),
            viewContext.getBundle()
                            .getString(decodeString(-23425, 13088))
                  +
                  formatCompletionText(viewContext.getBundle()));

      lrDiv.addElement(learningReview.render());


      parentDiv.addElement(learningReviewDiv);
      parentDiv.addElement(buildDatesPanel(viewContext));

      parentDiv.addElement(LayoutFactory.clear());

   }

   /**
    * Builds the dates panel.
    * @param viewContext
    *    The view context.
    * @return
    *    The panel element.
    */
   private Div buildDatesPanel(ViewContext viewContext) {
      Div leftColumn = createDiv(decodeString(-23353, 2835));
      Label l = new Label().addElement(viewContext.getResourceString(decodeString(-23460, -18989)));
      l.setClass(decodeString(-23428, -961));
      leftColumn.addElement(l);
      leftColumn.addElement(buildDateField(viewContext,
            com.lorlator.reminder.mail.StatusFilter.FROM_MODULE_COMPLETION_DATE,
            viewContext.getResourceString(decodeString(-23357, -19433)))
      .render());


      LabelledCheck fixed = buildDateField(viewContext,
            com.lorlator.reminder.mail.StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE,
            viewContext.getResourceString(decodeString(-23532, 22051))
                  + ((gracePeriod > 0)
                           ? FormFields.hint(LocaleMessages.format(decodeString(-23482, -17260),
                           viewContext.getLocale(),
                                           gracePeriod))
                           : ""));
      if (gracePeriod > 0) {
         fixed.getInput()
              .setDisabled(true);
      }
      leftColumn.addElement(fixed.render());
      return leftColumn;
   }

   /**
    * Builds a selectable date field.
    * @param viewContext
    *    The view context.
    * @param filterOption
    *    The expiration filter option corresponding to this field.
    * @param label
    *    The caption for the field.
    * @return
    *    The control.
    */
   private LabelledCheck buildDateField(ViewContext viewContext,
                                         com.lorlator.reminder.mail.StatusFilter filterOption,
                                         String label) {
      return FormFields.radio(
            decodeString(-23470, 2145)
                  + filterOption.getValue(),
            decodeString(-23439, -9441),
            filterOption.getValue(),
            (gracePeriod > 0)
                  ? com.lorlator.reminder.mail.StatusFilter.FROM_MODULE_COMPLETION_DATE.equals(
                  filterOption)
                  : profile.getStatusFilter()
                                     .equals(
                                             filterOption),
            label);
   }

   /**
    * Formats the completion text.
    * @param bundle
    *    The message bundle.
    * @return
    *    The completion text elements.
    */
   private String formatCompletionText(ResourceBundle bundle) {
      int expiryYear = profile.getExpiryValue()
                              .getAmount() > 0
               ? profile.getExpiryValue()
                        .getAmount()
               : 0;
      Element codaElement = com.lorlator.tx.comp.ExpiryDates.renderField(
            com.lorlator.tx.comp.ExpiryDates.formatValue(profile.getExpiryValue()
                                                           .getUnit().calendarField,
                       expiryYear,
                  true),

            bundle,
            decodeString(-23466, -32037),
            decodeString(-23542, 30921),
            decodeString(-23456, -13666),
            null);
      return codaElement.toString() + decodeString(-23484, 24926)
         + bundle.getString(decodeString(-23527, -3432));
   }

   /**
    * Builds the learning limit panel.
    * @param viewContext
    *    The view context.
    * @param container
    *    The parent container.
    */
   private void buildHoursPanel(ViewContext viewContext,
                                     ElementContainer container) {
      Div leftColumn = createDiv(decodeString(-23353, 2835));
      leftColumn.addElement(buildLimitInput(viewContext));
      LabelledCheck labeledControl = FormFields.checkbox(
         decodeString(-23551, -11656),
         "",
         profile.isAllowed(),
         viewContext.getResourceString(decodeString(-23432, -18570))
         + FormFields.hint(
               viewContext.getResourceString(decodeString(-23497, 7024)))
      );
      Div rightColumn = createDiv(decodeString(-23515,
                  -21581));
      rightColumn.addElement(labeledControl.render());
      leftColumn.addElement(rightColumn);
      container.addElement(leftColumn);
      container.addElement(LayoutFactory.clear());
   }

   /**
    * Builds the expiration section.
    * @param viewContext
    *    The view context.
    * @param bundle
    *    The message bundle.
    * @param container
    *    The container element.
    */
   private void buildExpirationSection(ViewContext viewContext,
                                       ResourceBundle bundle,
                                       Div container) {
      container.addElement(
            FormFields.valueCheckbox(
                  decodeString(-23446, -3862),
                  decodeString(-23446, -3862),
                  BooleanStrings.of(true),
                  profile.isEditable(),
                  bundle.getString(decodeString(-23549, -30796))).render());


      Table rulesTable = new Table();
      rulesTable.setClass(decodeString(-23544, 14311));
      int i = 0;
      for (SelectionType status : SelectionType.values()) {
         LabelledCheck employeeTypeCheck
               = FormFields.radio(decodeString(-23454, -17700)
                         + ++i, decodeString(-23454, -17700), status.getValue(),
                 status.equals(profile.getSelectionType()),
                 bundle.getString(status.getLabelKey()));

         employeeTypeCheck.getInput()
                          .setDisabled(!profile.isEditable());

         if (status.equals(SelectionType.SELECTED_USER)
            && status.equals(profile.getSelectionType())) {
            if (tableRenderer != null) {
               Table userTable = tableRenderer.createUserTable(viewContext,
                        bundle,
                        profile.getId(),
                        null,
                        false);
               userTable.setClass(decodeString(-23353, 2835));
               Div tableContainer = new Div();
               tableContainer.setID(decodeString(-23505, -2831));
               tableContainer.addElement(userTable);
               rulesTable.addElement(new TR().addElement(new TD(employeeTypeCheck
                     .getInput()))
                                             .addElement(new TD(employeeTypeCheck
                                                                   .getLabel())
                                                                   .addElement(
                                                                         tableContainer)));
               continue;
            }
         }
         rulesTable.addElement(new TR().addElement(new TD(employeeTypeCheck.getInput()))
                                       .addElement(new TD(employeeTypeCheck.getLabel())));
      }
      container.addElement(rulesTable);
   }
   /**
    * Builds the table displaying the learning items of the job profile.
    * @param viewContext
    *    The view context.
    * @return
    *    The table containing the learning items.
    */
   private Div buildLearningTable(ViewContext viewContext) {
      ResourceBundle bundle = viewContext.getBundle();
      Table table = new Table();
      table.setID(decodeString(-23503, 18813));
      table.setClass(decodeString(-23521, 30445));
      THead headerSection = new THead();
      TR header = new TR();
      int i = 0;
      for (TH headerCell : buildHeaderCells(viewContext)) {
         header.addElement(headerCell);
         i++;
      }
      headerSection.addElement(header);
      table.addElement(headerSection);
      TBody body = new TBody();
      table.addElement(body);
      List<String> learningIds = new ArrayList<String>();
      int rowNum = 0;
      for (com.lorlator.dao.competency.LearningItem2 row : learningItems) {
         body.addElement(buildLearningRow(viewContext,
                                               rowNum++,
                                               row));
         learningIds.add(row.getLearningId());
      }
      if (learningItems.isEmpty()) {
         TR emptyRow = new TR();
         emptyRow.setID(decodeString(-23440, -3361));
         TD cell = new TD();
         cell.setClass(decodeString(-23493, 22519));
         cell.setColSpan(i);
         cell.addElement(bundle.getString(decodeString(-23531, -27815)));
         emptyRow.addElement(cell);
         body.addElement(emptyRow);
      }
      Div moduleContainer
            = new Div();
      moduleContainer.addElement(table);
      moduleContainer.addElement(com.lorlator.html.HtmlHelper.createHiddenInput(decodeString(-23519, -10129),
              CollectionUtil.join(learningIds)
      ));
      return moduleContainer;
   }

   /**
    * Builds a flexbox listing the modules of a job profile.
    * @param viewContext
    *    The view context.
    * @param profile
    *    The job profile.
    * @param modules
    *    A list of the modules for the job profile
    * @param haveLink
    *    Whether to link the elements.
    * @param includeInactive
    *    Whether to append the profile code.
    * @return
    *    The flexbox.
    */
   public static Element buildModuleList(ViewContext viewContext,
                                         com.lorlator.reminder.mail.Assignment profile,
                                         List<com.lorlator.reminder.mail.AssessmentKey> modules,
                                         boolean haveLink,
                                         boolean includeInactive)
   {
      Div attendances = FormFields.newDiv(decodeString(-23528, 8134));
      Span moduleGrid = new Span();
      moduleGrid.setClass(decodeString(-23479, 15134));
      if (modules == null) {
         modules = Lists.newArrayList();
      }
      int i = 1;
      int maxIndex = modules.size();
      for (com.lorlator.reminder.mail.AssessmentKey module : modules) {
         Span cell = new Span();
         cell.setClass(decodeString(-23427, -24981));
         if (haveLink) {
            org.apache.ecs.html.A link = new org.apache.ecs.html.A();
            link.setHref(viewContext.getBaseUrl() + ""
                  + decodeString(-23510, 16011) + ""
                  + decodeString(-23514, 4763) + ""
                  + module.getAttempt()

            );
            link.addElement(module.getName());
            cell.addElement(link);
         }
         else {
            cell.addElement(module.getName());
         }
         moduleGrid.addElement(cell);
         if (i <= maxIndex) {
            moduleGrid.addElement(CourseEntry.separator());
         }
         i++;
      }
      if (includeInactive) {
         Span refNoPanel = new Span();
         String refNoClass = decodeString(-23457, -6772);
         if (Validate.isBlank(profile.getDisplayName())
                  || Validate.isBlank(profile.getId())) {
            refNoClass += decodeString(-23547, -12277);
         }
         refNoPanel.setClass(refNoClass);
         refNoPanel.addElement(profile.getDisplayName());
         moduleGrid.addElement(refNoPanel);
      }
      attendances.addElement(moduleGrid);
      return attendances;
   }
   /**
    * Add an appropriate return button.
    *
    * @param bundle
    *    The message bundle.
    * @param div
    *    The container div for the button.
    */
   protected void addReturnButton(ResourceBundle bundle,
                               Div div) {
      IconButton returnButton =
            IconButton.create(decodeString(-23524, -366),
                  bundle.getString(decodeString(-23476, 19256)));
      returnButton.addEventBinding(new EventBinding(
            EventType.CLICK,
            decodeString(-23468, 6972)
      ));
      div.addElement(returnButton.generate());
   }
   // Return Button
   private void addReturnButtonBox(ResourceBundle bundle, Div box) {
      Div buttonBox = new Div();
      buttonBox.setID(decodeString(-23434, -32428));
      buttonBox.setClass(decodeString(-23488, 29240));
      addReturnButton(bundle,
            buttonBox);
      box.addElement(buttonBox);
   }

   /**
    * Gets the content to display if there is no content to render.
    * @param viewContext
    *    The view context.
    * @return
    *    The message, if any, otherwise <code>null</code>.
    */
   private String getEmptyMessage(ViewContext viewContext) {
      if (displayMode == 1) {
         return viewContext.getBundle().getString(decodeString(-23533, 16267));
      }
      if (displayMode != 2
            && (modules != null && modules.size() != 0)) {
         return null;
      }
      return viewContext.getBundle().getString(decodeString(-23533, 16267));
   }

   private String formatExpirationText(ResourceBundle bundle) {
      Converter completion =
            profile.getCompletionValue();
      int expiryYear = completion.isActive() ? completion.getAmount() : 1;
      Element codaElement = com.lorlator.tx.comp.ExpiryDates.renderValue(
            com.lorlator.tx.comp.ExpiryDates.formatValue(completion.getUnit().calendarField,
                    expiryYear,
                    true),
            bundle,
            decodeString(-23495, -2),
            decodeString(-23473, -31369));
      return codaElement.toString() + decodeString(-23484, 24926);
   }

   /**
    * Builds the input for the limit field.
    * @param viewContext
    *    The view context.
    * @return
    *    The input HTML.
    */
   private String buildLimitInput(ViewContext viewContext) {
      Div limitRow = createDiv(decodeString(-23515, -21581));

      Integer       limit = profile.getCreditLimit()
                                                .getAmount();
      Input         limitInput;
      limitInput = new Input();
      limitInput.setSize(3).setMaxlength(3);
      limitInput.setClass(decodeString(-23435, 2443));
      limitInput.setName(decodeString(-23552, 97));
      limitInput.setValue(limit != null ? limit.toString() : "");
      limitInput.setID(decodeString(-23552, 97));
      limitInput.setType(decodeString(-23500, 27640));

      Label limitLabel = new Label();

      limitLabel.addElement(
            MessageFormat.format(viewContext.getResourceString(decodeString(-23478, -26960)),
            limitInput));

      limitRow.addElement(limitLabel);

      return limitRow.toString();
   }

   /**
    * Creates a div with a class name.
    * @param className
    *    The name of the class to set.
    * @return
    *    The div with the class name set.
    */
   private Div createDiv(String className) {
      Div div = new Div();
      div.setClass(className);
      return div;
   }

   /**
    * Sets the requirement renderer.
    * @param renderer
    *    The requirement renderer.
    */
   public final void setRenderer(AttachmentList renderer) {
      this.renderer = renderer;
   }

   private static String decodeString(int index, int seed) {
      index = (index ^ 0xFFFFA445) & 0x0000FFFF;
      if (decodeCache[index] == null) {
         char[] tempStringBuilder = encodedStrings[index].toCharArray();
         int xorValue = (((tempStringBuilder[0] & 0xFF)));
         switch (xorValue) {
            case 0:
               xorValue = 80;
               break;

            case 1:
               xorValue = 82;
               break;

            case 2:
               xorValue = 47;
               break;

            case 3:
               xorValue = 69;
               break;

            case 4:
               xorValue = 151;
               break;

            case 5:
               xorValue = 12;
               break;

            case 6:
               xorValue = 7;
               break;

            case 7:
               xorValue = 211;
               break;

            case 8:
               xorValue = 144;
               break;

            case 9:
               xorValue = 162;
               break;

            case 10:
               xorValue = 173;
               break;

            case 11:
               xorValue = 19;
               break;

            case 12:
               xorValue = 97;
               break;

            case 13:
               xorValue = 60;
               break;

            case 14:
               xorValue = 199;
               break;

            case 15:
               xorValue = 125;
               break;

            case 16:
               xorValue = 130;
               break;

            case 17:
               xorValue = 138;
               break;

            case 18:
               xorValue = 149;
               break;

            case 19:
               xorValue = 81;
               break;

            case 20:
               xorValue = 56;
               break;

            case 21:
               xorValue = 250;
               break;

            case 22:
               xorValue = 99;
               break;

            case 23:
               xorValue = 98;
               break;

            case 24:
               xorValue = 160;
               break;

            case 25:
               xorValue = 55;
               break;

            case 26:
               xorValue = 175;
               break;

            case 27:
               xorValue = 128;
               break;

            case 28:
               xorValue = 127;
               break;

            case 29:
               xorValue = 94;
               break;

            case 30:
               xorValue = 177;
               break;

            case 31:
               xorValue = 178;
               break;

            case 32:
               xorValue = 41;
               break;

            case 33:
               xorValue = 92;
               break;

            case 34:
               xorValue = 253;
               break;

            case 35:
               xorValue = 20;
               break;

            case 36:
               xorValue = 51;
               break;

            case 37:
               xorValue = 72;
               break;

            case 38:
               xorValue = 102;
               break;

            case 39:
               xorValue = 180;
               break;

            case 40:
               xorValue = 96;
               break;

            case 41:
               xorValue = 126;
               break;

            case 42:
               xorValue = 207;
               break;

            case 43:
               xorValue = 89;
               break;

            case 44:
               xorValue = 203;
               break;

            case 45:
               xorValue = 6;
               break;

            case 46:
               xorValue = 93;
               break;

            case 47:
               xorValue = 247;
               break;

            case 48:
               xorValue = 121;
               break;

            case 49:
               xorValue = 33;
               break;

            case 50:
               xorValue = 3;
               break;

            case 51:
               xorValue = 184;
               break;

            case 52:
               xorValue = 76;
               break;

            case 53:
               xorValue = 228;
               break;

            case 54:
               xorValue = 201;
               break;

            case 55:
               xorValue = 225;
               break;

            case 56:
               xorValue = 58;
               break;

            case 57:
               xorValue = 27;
               break;

            case 58:
               xorValue = 190;
               break;

            case 59:
               xorValue = 36;
               break;

            case 60:
               xorValue = 185;
               break;

            case 61:
               xorValue = 222;
               break;

            case 62:
               xorValue = 85;
               break;

            case 63:
               xorValue = 209;
               break;

            case 64:
               xorValue = 113;
               break;

            case 65:
               xorValue = 16;
               break;

            case 66:
               xorValue = 91;
               break;

            case 67:
               xorValue = 156;
               break;

            case 68:
               xorValue = 31;
               break;

            case 69:
               xorValue = 100;
               break;

            case 70:
               xorValue = 77;
               break;

            case 71:
               xorValue = 22;
               break;

            case 72:
               xorValue = 193;
               break;

            case 73:
               xorValue = 42;
               break;

            case 74:
               xorValue = 134;
               break;

            case 75:
               xorValue = 79;
               break;

            case 76:
               xorValue = 234;
               break;

            case 77:
               xorValue = 242;
               break;

            case 78:
               xorValue = 254;
               break;

            case 79:
               xorValue = 54;
               break;

            case 80:
               xorValue = 183;
               break;

            case 81:
               xorValue = 109;
               break;

            case 82:
               xorValue = 53;
               break;

            case 83:
               xorValue = 153;
               break;

            case 84:
               xorValue = 230;
               break;

            case 85:
               xorValue = 73;
               break;

            case 86:
               xorValue = 70;
               break;

            case 87:
               xorValue = 84;
               break;

            case 88:
               xorValue = 46;
               break;

            case 89:
               xorValue = 244;
               break;

            case 90:
               xorValue = 120;
               break;

            case 91:
               xorValue = 139;
               break;

            case 92:
               xorValue = 224;
               break;

            case 93:
               xorValue = 191;
               break;

            case 94:
               xorValue = 95;
               break;

            case 95:
               xorValue = 57;
               break;

            case 96:
               xorValue = 24;
               break;

            case 97:
               xorValue = 71;
               break;

            case 98:
               xorValue = 249;
               break;

            case 99:
               xorValue = 61;
               break;

            case 100:
               xorValue = 131;
               break;

            case 101:
               xorValue = 172;
               break;

            case 102:
               xorValue = 179;
               break;

            case 103:
               xorValue = 110;
               break;

            case 104:
               xorValue = 17;
               break;

            case 105:
               xorValue = 164;
               break;

            case 106:
               xorValue = 200;
               break;

            case 107:
               xorValue = 202;
               break;

            case 108:
               xorValue = 233;
               break;

            case 109:
               xorValue = 108;
               break;

            case 110:
               xorValue = 135;
               break;

            case 111:
               xorValue = 133;
               break;

            case 112:
               xorValue = 174;
               break;

            case 113:
               xorValue = 86;
               break;

            case 114:
               xorValue = 114;
               break;

            case 115:
               xorValue = 64;
               break;

            case 116:
               xorValue = 214;
               break;

            case 117:
               xorValue = 231;
               break;

            case 118:
               xorValue = 243;
               break;

            case 119:
               xorValue = 170;
               break;

            case 120:
               xorValue = 227;
               break;

            case 121:
               xorValue = 87;
               break;

            case 122:
               xorValue = 83;
               break;

            case 123:
               xorValue = 240;
               break;

            case 124:
               xorValue = 68;
               break;

            case 125:
               xorValue = 116;
               break;

            case 126:
               xorValue = 104;
               break;

            case 127:
               xorValue = 140;
               break;

            case 128:
               xorValue = 248;
               break;

            case 129:
               xorValue = 150;
               break;

            case 130:
               xorValue = 34;
               break;

            case 131:
               xorValue = 146;
               break;

            case 132:
               xorValue = 142;
               break;

            case 133:
               xorValue = 232;
               break;

            case 134:
               xorValue = 90;
               break;

            case 135:
               xorValue = 59;
               break;

            case 136:
               xorValue = 239;
               break;

            case 137:
               xorValue = 221;
               break;

            case 138:
               xorValue = 103;
               break;

            case 139:
               xorValue = 236;
               break;

            case 140:
               xorValue = 15;
               break;

            case 141:
               xorValue = 189;
               break;

            case 142:
               xorValue = 1;
               break;

            case 143:
               xorValue = 215;
               break;

            case 144:
               xorValue = 181;
               break;

            case 145:
               xorValue = 152;
               break;

            case 146:
               xorValue = 148;
               break;

            case 147:
               xorValue = 229;
               break;

            case 148:
               xorValue = 145;
               break;

            case 149:
               xorValue = 112;
               break;

            case 150:
               xorValue = 192;
               break;

            case 151:
               xorValue = 245;
               break;

            case 152:
               xorValue = 107;
               break;

            case 153:
               xorValue = 161;
               break;

            case 154:
               xorValue = 206;
               break;

            case 155:
               xorValue = 165;
               break;

            case 156:
               xorValue = 39;
               break;

            case 157:
               xorValue = 168;
               break;

            case 158:
               xorValue = 50;
               break;

            case 159:
               xorValue = 29;
               break;

            case 160:
               xorValue = 45;
               break;

            case 161:
               xorValue = 2;
               break;

            case 162:
               xorValue = 197;
               break;

            case 163:
               xorValue = 5;
               break;

            case 164:
               xorValue = 0;
               break;

            case 165:
               xorValue = 195;
               break;

            case 166:
               xorValue = 105;
               break;

            case 167:
               xorValue = 26;
               break;

            case 168:
               xorValue = 44;
               break;

            case 169:
               xorValue = 143;
               break;

            case 170:
               xorValue = 238;
               break;

            case 171:
               xorValue = 163;
               break;

            case 172:
               xorValue = 28;
               break;

            case 173:
               xorValue = 246;
               break;

            case 174:
               xorValue = 204;
               break;

            case 175:
               xorValue = 65;
               break;

            case 176:
               xorValue = 217;
               break;

            case 177:
               xorValue = 63;
               break;

            case 178:
               xorValue = 223;
               break;

            case 179:
               xorValue = 147;
               break;

            case 180:
               xorValue = 106;
               break;

            case 181:
               xorValue = 169;
               break;

            case 182:
               xorValue = 123;
               break;

            case 183:
               xorValue = 25;
               break;

            case 184:
               xorValue = 37;
               break;

            case 185:
               xorValue = 255;
               break;

            case 186:
               xorValue = 208;
               break;

            case 187:
               xorValue = 167;
               break;

            case 188:
               xorValue = 32;
               break;

            case 189:
               xorValue = 157;
               break;

            case 190:
               xorValue = 194;
               break;

            case 191:
               xorValue = 188;
               break;

            case 192:
               xorValue = 49;
               break;

            case 193:
               xorValue = 205;
               break;

            case 194:
               xorValue = 75;
               break;

            case 195:
               xorValue = 119;
               break;

            case 196:
               xorValue = 122;
               break;

            case 197:
               xorValue = 124;
               break;

            case 198:
               xorValue = 141;
               break;

            case 199:
               xorValue = 117;
               break;

            case 200:
               xorValue = 137;
               break;

            case 201:
               xorValue = 8;
               break;

            case 202:
               xorValue = 154;
               break;

            case 203:
               xorValue = 101;
               break;

            case 204:
               xorValue = 251;
               break;

            case 205:
               xorValue = 186;
               break;

            case 206:
               xorValue = 171;
               break;

            case 207:
               xorValue = 241;
               break;

            case 208:
               xorValue = 66;
               break;

            case 209:
               xorValue = 30;
               break;

            case 210:
               xorValue = 166;
               break;

            case 211:
               xorValue = 43;
               break;

            case 212:
               xorValue = 220;
               break;

            case 213:
               xorValue = 23;
               break;

            case 214:
               xorValue = 21;
               break;

            case 215:
               xorValue = 40;
               break;

            case 216:
               xorValue = 115;
               break;

            case 217:
               xorValue = 218;
               break;

            case 218:
               xorValue = 74;
               break;

            case 219:
               xorValue = 132;
               break;

            case 220:
               xorValue = 52;
               break;

            case 221:
               xorValue = 182;
               break;

            case 222:
               xorValue = 67;
               break;

            case 223:
               xorValue = 18;
               break;

            case 224:
               xorValue = 48;
               break;

            case 225:
               xorValue = 111;
               break;

            case 226:
               xorValue = 88;
               break;

            case 227:
               xorValue = 176;
               break;

            case 228:
               xorValue = 136;
               break;

            case 229:
               xorValue = 9;
               break;

            case 230:
               xorValue = 78;
               break;

            case 231:
               xorValue = 159;
               break;

            case 232:
               xorValue = 62;
               break;

            case 233:
               xorValue = 196;
               break;

            case 234:
               xorValue = 210;
               break;

            case 235:
               xorValue = 235;
               break;

            case 236:
               xorValue = 187;
               break;

            case 237:
               xorValue = 237;
               break;

            case 238:
               xorValue = 35;
               break;

            case 239:
               xorValue = 252;
               break;

            case 240:
               xorValue = 226;
               break;

            case 241:
               xorValue = 212;
               break;

            case 242:
               xorValue = 129;
               break;

            case 243:
               xorValue = 213;
               break;

            case 244:
               xorValue = 158;
               break;

            case 245:
               xorValue = 11;
               break;

            case 246:
               xorValue = 118;
               break;

            case 247:
               xorValue = 4;
               break;

            case 248:
               xorValue = 198;
               break;

            case 249:
               xorValue = 219;
               break;

            case 250:
               xorValue = 216;
               break;

            case 251:
               xorValue = 14;
               break;

            case 252:
               xorValue = 13;
               break;

            case 253:
               xorValue = 38;
               break;

            case 254:
               xorValue = 10;
               break;

            default:
               xorValue = 155;
               break;
         }
         int keyA = (seed & 0xFF) - xorValue;
         if (keyA < 0) {
            keyA += 256;
         }
         int keyB = ((seed & 0xFFFF) >>> 8) - xorValue;
         if (keyB < 0) {
            keyB += 256;
         }
         for (int i = 0; i < tempStringBuilder.length; i++) {
            if (i % 2 == 0) {
               tempStringBuilder[i] ^= keyA;
               keyA = ((keyA >>> 3 | keyA << 5) ^ tempStringBuilder[i]) & 0xFF;
            }
            else {
               tempStringBuilder[i] ^= keyB;
               keyB = ((keyB >>> 3 | keyB << 5) ^ tempStringBuilder[i]) & 0xFF;
            }
         }
         decodeCache[index] = new String(tempStringBuilder).intern();
      }
      return decodeCache[index];
   }
}
