/*
 * Renders the HTML page for editing an assignment. The constructor stores the assessment keys, the
 * assignment model, the job-profile entries, the learning items and the groups, and renderContent
 * later assembles them into one form. Each visible block is built by a private build*Section
 * method, which fills a container through a matching fill or add helper and then wraps it with
 * wrapSection as a legend-titled fieldset. formatHTMLHeader and initScripts register the page's
 * header resources and jQuery plugins, and both add more of them in advanced display mode.
 * setUserTable and setSettings only take effect when called before rendering, because the admin
 * user table and the notes section are produced only when those values are non-null. Nearly every
 * resource key, element ID and CSS class comes from decodeString, which reads a static table
 * filled once by the static initializer and caches each result.
 */
package com.lorlator.view.assignment2;

import com.google.common.collect.Lists;
import com.lorlator.appl.SelectionType;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.settings.Permission;
import com.lorlator.core.Role;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.html.HtmlHelper;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.AssignmentEntry;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.tx.comp.AccessChecker;
import com.lorlator.tx.comp.ExpiryDates;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.ListStrings;
import com.lorlator.util.Converter;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.page.PageRenderer;
import com.lorlator.view.BookingKind;
import com.lorlator.view.CourseEntry;
import com.lorlator.view.LayoutFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.common.StringUtil;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.util.ElementRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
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

/**
 * Assignment edit page renderer.
 */
public class AssignmentEditPage extends BookingKind {

    /**
     * Assessment keys for the page. getStatusMessage reports an error state when this is null or
     * empty, so the form is built only when it has at least one element. fillSettings and
     * addExpiryField depend on that, since both read the last element with items.size() - 1.
     */
    protected List<AssessmentKey> items = null;

    /**
     * Assignment whose values fill the sections. A null key means it has not been stored yet:
     * renderContent lets read-only pages continue in that case and stops editable ones with a
     * message.
     */
    protected Assignment model = null;

    /**
     * Entries listed as rows by addJobProfiles. The constructor replaces a null argument with an
     * empty list, so that loop can iterate without a null check.
     */
    protected List<AssignmentEntry> entries = null;

    /**
     * Render mode checked by getStatusMessage: values 1 and 2 show the status message in place of
     * the form, and the default -1 does not on its own.
     */
    protected int mode = -1;

    /**
     * Learning items shown as rows of the learning table and handed to AssignmentSummary.
     * buildLearningTable iterates this list directly and adds a placeholder row when it is empty,
     * so it must not be null.
     */
    protected List<LearningItem2> learningObjects;
    /**
     * Groups handed to GroupList in addCourses to render the courses section.
     */
    protected List<MailMessage> groups = null;
    /**
     * Assigned in the static initializer from the same table entry that renderContent uses for the
     * form's ID and name.
     */
    protected static final String FORM_NAME;
    /**
     * Expiry-date renderer built once in the constructor from the assessment keys. It supplies
     * scripts in initScripts and the expiry block in addExpiryField.
     */
    protected final ElementRenderer renderer;
    /**
     * Value stored from the constructor's itemKeyName. When it is not blank, addHiddenFields posts
     * it together with hiddenIndex.
     */
    protected final String hiddenValue;
    protected final int hiddenIndex;
    /**
     * Consulted per entry in addJobProfiles to decide whether an entry is locked or viewable.
     */
    private final AccessChecker permissionChecker;
    private static final String RESERVED_TEXT;
    private static final String ALTERNATE_TEXT;
    private static final String INNER_DIV_CLASS;
    /**
     * When positive, buildDatesSection disables the previous-expiration choice and shows a hint
     * formatted with this number, and buildDateChoice preselects the module-completion choice.
     */
    protected final int completionDays;
    /**
     * Attachment list supplied through setSettings. The notes section is rendered only when it is
     * non-null.
     */
    private AttachmentList settingsHolder = null;
    /**
     * Supplied through setUserTable. It decides whether two extra header resources are loaded and
     * whether the admin section can embed a user table.
     */
    private FormControlFactory userTable;
    private final Collection<SystemLanguage> languages;
    private final String selectedLanguage;
    /**
     * Passed unchanged to AssignmentSummary when the summary section is built.
     */
    private final String bundleKey;
    /**
     * When true, the expiry checkbox in the schedule section is checked whatever the model's
     * expiry value is. It is separate from isReadOnly, which this flag does not affect.
     */
    private final boolean readOnlyFlag;

    /**
     * create form for assignments.
     */
    public AssignmentEditPage(List<AssessmentKey> assessmentKeys, Assignment assignment, List<AssignmentEntry> assignmentEntries,
            List<LearningItem2> learningItems, List<MailMessage> groups, int mode,
            String itemKeyName, int state, AccessChecker permissionChecker, int completionDays,
            Collection<SystemLanguage> languages, String selectedLanguage, String bundleKey, boolean readOnlyFlag) {
        // The constructor only stores its arguments and builds the expiry renderer. The markup is
        // produced later by the rendering callbacks, which read these fields.
        super(true);
        this.items = assessmentKeys;
        this.model = assignment;
        this.entries = assignmentEntries;
        this.mode = mode;
        this.learningObjects = learningItems;
        this.groups = groups;
        this.completionDays = completionDays;
        // A null entry list becomes an empty one, so addJobProfiles renders a header-only table
        // instead of failing when it iterates.
        if (this.entries == null) {
            this.entries = new ArrayList<AssignmentEntry>();
        }
        // Uses the constructor argument rather than the field, though both refer to the same list.
        // The renderer is therefore fixed to the keys given at construction time.
        this.renderer = ExpiryDates.createRenderer(assessmentKeys, decodeString(2720, -23344));
        // itemKeyName and state are kept only for addHiddenFields, which writes them into two
        // hidden inputs.
        this.hiddenValue = itemKeyName;
        this.hiddenIndex = state;
        this.permissionChecker = permissionChecker;
        this.selectedLanguage = selectedLanguage;
        this.languages = languages;
        this.bundleKey = bundleKey;
        this.readOnlyFlag = readOnlyFlag;
    }

    /**
     * Set content for usage by users and group table.
     * 
     * @param users the user table
     */
    public final void setUserTable(FormControlFactory users) {
        // Only stores the reference. formatHTMLHeader and fillSelection read it while rendering,
        // so the call must come before rendering to have any effect.
        userTable = users;
    }

    /** {@inheritDoc} */
    @Override
    protected final boolean hasAdditionalContent(ViewContext context, String relativeURL) {
        // Lets PageRenderer render the assignment detail rows for the model and keys, passing the
        // current read-only state, then always returns false.
        PageRenderer.renderAssignmentRows(context, AssignmentForm.DETAILS, model, items, isReadOnly());
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected final String getPageTitle(ViewContext context) {
        // Looks up the page title in the context's message bundle. ResourceBundle.getString throws
        // if the key is missing.
        return context.getBundle().getString(decodeString(2781, -28129));
    }

    /** {@inheritDoc} */
    @Override
    protected void formatHTMLHeader(ViewContext context) {
        // The base header is written first, and the page-specific resources added below follow it.
        super.formatHTMLHeader(context);
        addHeaderResource(context, decodeString(2715, 12752));

        addHeaderResource(context, decodeString(2790, 14999));

        addHeaderResource(context, decodeString(2730, 22295));

        // Advanced display mode adds resources for the admin selection section that renderContent
        // also adds only in this mode. The inner pair is loaded only when a user table was
        // supplied.
        boolean advanced = context.getContextManager().getDisplaySettings().isAdvancedMode();
        if (advanced) {
            if(userTable!=null) {
              addHeaderResource(context, decodeString(2782, 24668));
              addHeaderResource(context, decodeString(2697, -4224));
            }
            addHeaderResource(context, decodeString(2762, -19144));
            addHeaderResource(context, decodeString(2716, 10878));
        }

        StringBuilder buffer = context.getPageBuffer();
        // richTextEditor is inherited rather than declared here. When it is present, the editor
        // header is appended straight to the page buffer and made editable unless isReadOnly
        // returns true.
        if (richTextEditor != null) {
            buffer.append(HeaderRenderer.renderHeader(context.getDocumentRoot(), context.getLayout(), context.getLocale(),
                    !isReadOnly(), false, true, null));
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void initScripts(JQuery query, ViewContext context) {
        // The expiry renderer's scripts are registered before the common plugin chain. Only
        // advanced mode adds dialog, validation and user-selector support, matching the admin
        // section rendered only in that mode.
        renderer.addScripts(query);
        query.ui().keyboardSortable().datatablesWithSortPlugin().flexbox().messageBar(context).alternateRows().jMessage(context);
        boolean advanced = context.getContextManager().getDisplaySettings().isAdvancedMode();
        if (advanced) {
            query.dialog().validation(context).userSelector(context);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void renderContent(ViewContext context) {
        StringBuilder buffer = context.getPageBuffer();
        MessageBundle bundle = context.getBundle();
        AccessRights userRights = context.getAccessControl();

        // A non-blank status message replaces the whole page: it is appended alone and nothing
        // else is rendered. For example, an empty assessment-key list or mode 2 ends rendering
        // here.
        String statusMessage = getStatusMessage(context);
        if (!Validate.isBlank(statusMessage)) {
            buffer.append(statusMessage);
            return;
        }

        String title = "";
        // An assignment without a key is rendered only on read-only pages. Editable pages append a
        // bundle message and return before any form is created.
        if (model.getKey() == null) {
            if (isReadOnly()) {
                title += decodeString(2719, -8510);
            } else {
                buffer.append(context.getBundle().getString(decodeString(2787, 26332)));
                return;
            }
        }

        // Outer grid container holding the form. It is appended to the buffer only after every
        // section has been added to it.
        Div display = LayoutFactory.grid(16);
        display.setID(decodeString(2799, 12495));
        display.addElement(LayoutFactory.clear());

        // The form comes from the context together with a CSRF token. Its ID and name share one
        // table entry, the same one FORM_NAME holds.
        Form entryForm = context.newFormWithCsrfToken(decodeString(2742, -4208));
        entryForm.setID(decodeString(2705, -4933));
        entryForm.setName(decodeString(2705, -4933));
        entryForm.setMethod(decodeString(2801, -5941));
        entryForm.setClass(decodeString(2796, -18799));
        display.addElement(entryForm);

        // Hidden fields come first so they sit ahead of the visible sections, followed by the
        // subclass hook addExtraContent.
        addHiddenFields(entryForm);

        addExtraContent(context, entryForm);

        // Section order on the page: settings, courses, summary, admin (advanced mode only),
        // schedule, completion, job profiles (with the JOB_PROFILES permission only) and notes
        // (only when an attachment list was set).
        entryForm.addElement(buildSettingsSection(context));

        entryForm.addElement(LayoutFactory.clear());

        entryForm.addElement(buildCoursesSection(context));

        entryForm.addElement(buildSummarySection(bundle, context.getContextManager().getRoleContext().getRoles()));

        if (context.getContextManager().getDisplaySettings().isAdvancedMode()) {
            entryForm.addElement(buildAdminSection(context, bundle));
        }
        entryForm.addElement(buildScheduleSection(context));

        entryForm.addElement(buildCompletionSection(context));

        // Only the presence of the permission is checked here. addJobProfiles then separates write
        // access from read access.
        if (context.getAccessControl().hasPermission(Permission.JOB_PROFILES)) {
            entryForm.addElement(buildJobProfilesSection(userRights, bundle));
        }
        if (settingsHolder != null) {
            entryForm.addElement(buildNotesSection(context));
        }

        entryForm.addElement(LayoutFactory.clear());

        // StringBuilder.append(Object) captures the element's toString at this point, so any
        // element added to display after this line would not appear in the page.
        buffer.append(display);

        // The footer is a separate grid appended after the form, so the back button lies outside
        // the submitted form.
        Div footer = LayoutFactory.grid(16);
        Div inner = LayoutFactory.row(16);

        addReturnLink(bundle, inner);

        footer.setID(decodeString(2610, 23970));
        footer.addElement(inner);
        footer.addElement(LayoutFactory.clear());
        buffer.append(footer);
    }

    /**
     * page can be manipulated.
     * 
     * @return read-only indicator
     */
    protected boolean isReadOnly() {
        // Default for editable pages. Subclasses can override it to switch the page to read-only,
        // which changes the unsaved-model handling, the editor header, the expiry block, the
        // learning rows and the detail rows.
        return false;
    }

    /**
     * Extension point for additional content.
     * 
     * @param context the context
     * @param container the container
     */
    protected void addExtraContent(ViewContext context, Element container) {

    }

    /**
     * build the settings section.
     * 
     * @param context the context
     * @return the container
     */
    private Element buildSettingsSection(ViewContext context) {
        // Builds the settings fields into a styled div and wraps it as a full-width fieldset. Most
        // build*Section methods follow this fill-then-wrap pattern.
        ElementContainer container;
        Div content = makeDiv(decodeString(2788, -26365));
        fillSettings(context, content);
        container = new ElementContainer(content);
        return wrapSection(context.getBundle(), decodeString(2617, 16007), decodeString(2757, -30305), 16, container);
    }

    /**
     * build the schedule section.
     * 
     * @param context the context
     * @return schedule section
     */
    private Element buildScheduleSection(ViewContext context) {
        // The schedule content is built into a plain div with no class, unlike the settings and
        // admin sections.
        ElementContainer container;
        Div content = new Div();
        fillSchedule(context, content);
        container = new ElementContainer(content);
        return wrapSection(context.getBundle(), decodeString(2754, -17863), decodeString(2751, -31572), 16, container);
    }

    /**
     * build summary section and container.
     * 
     * @param bundle the bundle
     * @param roles the roles
     */
    private Element buildSummarySection(ResourceBundle bundle, Set<Role> roles) {
        // AssignmentSummary builds its own container from the roles, bundle, model, learning items
        // and bundleKey, and the result is wrapped like the other sections.
        AssignmentSummary summary = new AssignmentSummary(roles, bundle, model, learningObjects, bundleKey);
        return wrapSection(bundle, decodeString(2738, 13497), decodeString(2608, -27295), 16, summary.getContainer());
    }

    /**
     * build admin section or container.
     * 
     * @param context the context
     * @param bundle the bundle
     */
    private Element buildAdminSection(ViewContext context, ResourceBundle bundle) {
        ElementContainer container;
        // Called only in advanced mode. It holds the editable radio and the selection-type radios
        // built by fillSelection.
        Div content = makeDiv(decodeString(2611, -20544));
        fillSelection(context, bundle, content);
        container = new ElementContainer(content);
        return wrapSection(bundle, decodeString(2612, -15817), decodeString(2766, 21828), 16, container);
    }

    /**
     * build course completion section or container.
     * 
     * @param context the context
     */
    private Element buildCompletionSection(ViewContext context) {
        // The completion section fills a bare ElementContainer. fillCompletion adds its own styled
        // div and a clearing element.
        ElementContainer container = new ElementContainer();
        fillCompletion(context, container);
        return wrapSection(context.getBundle(), decodeString(2714, 19850), decodeString(2613, 15382), 16, container);
    }

    /**
     * build course collection section or container.
     * 
     * @param context the context
     */
    private Element buildCoursesSection(ViewContext context) {
        // addCourses is protected, so a subclass can replace the course list that appears in this
        // fieldset.
        ElementContainer container = new ElementContainer();
        addCourses(context, container);
        return wrapSection(context.getBundle(), decodeString(2756, -8089), decodeString(2815, -6946), 16, container);
    }

    /**
     * build job profile collection section or container.
     * 
     * @param userRights the access rights
     * @param bundle the bundle
     */
    private Element buildJobProfilesSection(AccessRights userRights, ResourceBundle bundle) {
        // Built only when renderContent finds the JOB_PROFILES permission. The access rights are
        // passed on so addJobProfiles can tell read access from write access.
        ElementContainer container = new ElementContainer();
        addJobProfiles(userRights, bundle, container);
        return wrapSection(bundle, decodeString(2713, -19054), decodeString(2688, 19224), 16, container);
    }

    /**
     * build attachment section or container.
     * 
     * @param context the context
     */
    private Element buildNotesSection(ViewContext context) {
        // Reached only when settingsHolder is non-null, which addAttachments depends on.
        ElementContainer container = new ElementContainer();
        addAttachments(context, container);
        return wrapSection(context.getBundle(), decodeString(2786, 28144), decodeString(2802, 10227), 16, container);
    }

    /**
     * fieldset section.
     * 
     * @param bundle the bundle
     * @param key the legend key
     * @param value the container ID
     * @param className the div size
     * @param container the container
     * @return fieldset
     */
    private Div wrapSection(ResourceBundle bundle, String key, String value, int className, ElementContainer container) {
        // Despite its name, className is the width passed to LayoutFactory.row. Every caller
        // passes 16, and value becomes the ID of the outer div.
        Div wrapper = LayoutFactory.row(className);
        wrapper.setID(value);

        FieldSet section = new FieldSet();
        Legend label = new Legend();
        // The legend text is looked up in the bundle, while the container's content is placed
        // after the legend inside the same fieldset.
        label.addElement(bundle.getString(key));

        section.addElement(label);
        section.addElement(container);
        wrapper.addElement(section);
        return wrapper;
    }

    /**
     * add hidden fields.
     * 
     * @param form the input form
     */
    private void addHiddenFields(Form form) {
        // Two flag fields are always posted. The key field is added only for stored assignments,
        // so the receiver can tell an update from a new entry.
        form.addElement(FormFields.flagField(decodeString(2761, -5336)));
        form.addElement(FormFields.flagField(decodeString(2810, -17750)));
        if (model.getKey() != null) {
            form.addElement(FormFields.hidden(decodeString(2748, -14048), model.getKey()));
        }
        // Both extra hidden inputs depend only on hiddenValue being non-blank. hiddenIndex is
        // turned into text by concatenation, so a state of 3 posts "3".
        if (!Validate.isBlank(hiddenValue)) {
            form.addElement(FormFields.hidden("", "" + hiddenIndex));
            form.addElement(FormFields.hidden("", hiddenValue));
        }
    }

    /**
     * Prepare settings fields.
     * 
     * @param context the context
     * @param div the div
     */
    private void fillSettings(ViewContext context, Div div) {

        ResourceBundle bundle = context.getBundle();

        // Each CellPair combines an input with its label built from the bundle. Both text inputs
        // are limited to 85 characters and get the extra style class, but neither is disabled.
        CellPair primaryPair = FormFields.createCellBuilder(decodeString(2771, 28438), decodeString(2813, -18767),
                model.getPrimaryValue(), bundle.getString(decodeString(2736, -8859))).build(bundle);
        styleInput(primaryPair.getInput(), 85, false, true);
        String[] flags = ViewCapabilities.getFlags();
        div.addElement(primaryPair.getElement());

        CellPair displayNamePair = FormFields.createCellBuilder(decodeString(2773, 15219), decodeString(2718, -27359),
                model.getDisplayName(), bundle.getString(decodeString(2763, -5639))).build(bundle);
        styleInput(displayNamePair.getInput(), 85, false, true);
        div.addElement(displayNamePair.getElement());

        // The last assessment key supplies both the attempt shown here and the name passed to the
        // expiry block. With keys [k1, k2], k2 is used. An empty list would throw, which the
        // status check in renderContent prevents.
        AssessmentKey lastAssessment = items.get(items.size() - 1);
        String name = lastAssessment.getName();
        Span attempt = new Span();
        attempt.setID(decodeString(2770, -19219));
        attempt.setClass(decodeString(2710, -24741));
        // Concatenating with an empty string turns the attempt number into element text.
        attempt.addElement("" + lastAssessment.getAttempt());

        div.addElement(attempt);

        addExpiryField(context, div, name);

        // A label from the bundle comes first. When the model has a note, the note text follows
        // it, and when it has none a bundle placeholder is shown instead.
        div.addElement(new Label().setTagText(bundle.getString(decodeString(2814, -9950))));
        if (model != null && model.getNote() != null) {
            div.addElement(model.getNote());
            if (flags == null) {
                div.addElement(bundle.getString(decodeString(2808, 18449)));
            }
        } else {
            div.addElement(bundle.getString(decodeString(2808, 18449)));
        }

        // The description hint joins two localized messages with a space. The second is formatted
        // with the argument 6000.
        String message = Messages.getMessage(decodeString(2812, 23085), bundle.getLocale());
        message = message + " " + Messages.formatMessage(decodeString(2618, -22149), bundle.getLocale(), 6000);

        LabelledTextArea description = FormFields.createLabelledTextArea(decodeString(2806, -6064),
                model.getDescription(), 10, 50, message);
        StringBuilder styleClasses = new StringBuilder();
        // The editor class is added first, and only when a rich text editor is present. The other
        // class is always appended after it.
        if (richTextEditor != null) {
            styleClasses.append(decodeString(2791, 17804));
        }
        styleClasses.append(decodeString(2689, 22426));
        description.getTextArea().setClass(styleClasses.toString());
        div.addElement(description.toElement());

        // StringUtil builds the options from the available languages and marks the selected one.
        // One table entry serves as both the field's name and its ID.
        Select languageSelect = StringUtil.buildLanguageSelect(bundle, languages, selectedLanguage);
        div.addElement(
                new SelectField(decodeString(2779, 13298), bundle.getString(decodeString(2785, -2048)),
                        decodeString(2779, 13298), languageSelect, bundle).getElement());

        // The active checkbox starts in the model's isActive state and has an empty value
        // argument.
        CellPair activeCheckbox = FormFields.createCheckboxWidget(decodeString(2726, -14256), "", model.isActive(),
                bundle.getString(decodeString(2702, 4803)));
        div.addElement(activeCheckbox.getElement());
    }

    /**
     * Make a input final styled.
     * 
     * @param input the input
     * @param maxLength the max length
     * @param disabled the disabled
     * @param readOnly adds the extra style class
     */
    private void styleInput(Input input, int maxLength, boolean disabled, boolean readOnly) {
        // Sets the length limit and the disabled state. The readOnly argument only adds a CSS
        // class and does not set a readonly attribute.
        input.setMaxlength(maxLength);
        input.setDisabled(disabled);
        // With readOnly true, the class is the first string followed directly by the second. With
        // false, only the second string is used.
        input.setClass((readOnly ? decodeString(2750, -32666) : "") + decodeString(2803, 26426));
    }

    /**
     * add expiry field.
     * 
     * @param context the context
     * @param div the container
     * @param assessmentName the item name
     */
    private void addExpiryField(ViewContext context, Div div, String assessmentName) {
        // Like fillSettings, it reads the last assessment key, this time for its attempt number
        // converted with String.valueOf. Editing is enabled only when isReadOnly returns false.
        div.addElement(ExpiryDates.renderBlock(context, assessmentName, String.valueOf(items.get(items.size() - 1).getAttempt()),
                renderer, !isReadOnly(), false));
    }

    /**
     * add additional courses.
     * 
     * @param context view context
     * @param container the container
     */
    protected void addCourses(ViewContext context, ElementContainer container) {
        // GroupList renders the groups passed to the constructor with the page bundle. Subclasses
        // may override this method to show other content.
        GroupList groupList = new GroupList(groups, context.getBundle());
        container.addElement(groupList.render());
    }

    /**
     * add attached job profiles.
     * 
     * @param accessControl the user rights
     * @param bundle the bundle
     * @param response the container
     */
    private void addJobProfiles(AccessRights accessControl, ResourceBundle bundle, ElementContainer response) {
        // The table is attached to the response before it is filled, so it is output even when the
        // permission check below returns early.
        Table table = new Table();
        table.setID(decodeString(2725, -6225));
        table.setClass(decodeString(2615, 25839));
        response.addElement(table);
        String[] flags = ViewCapabilities.getFlags();
        THead header = new THead();
        table.addElement(header);
        TR headerRow = new TR();
        TH nameColumn = new TH();
        nameColumn.setClass(decodeString(2758, -2910));

        nameColumn.addElement(bundle.getString(decodeString(2711, -15423)));
        headerRow.addElement(nameColumn);
        TH descriptionColumn = new TH();
        descriptionColumn.setClass(decodeString(2727, -5321));

        descriptionColumn.addElement(bundle.getString(decodeString(2609, 5986)));
        headerRow.addElement(descriptionColumn);

        header.addElement(headerRow);

        TBody body = new TBody();
        table.addElement(body);

        // The page-level position is chosen from the strongest permission held: write gives WRITE,
        // read only gives VIEW, and neither gives NONE.
        BookingPosition writePosition;
        if (accessControl.canWrite(Permission.JOB_PROFILES)) {
            writePosition = BookingPosition.WRITE;
        } else if (accessControl.canRead(Permission.JOB_PROFILES)) {
            writePosition = BookingPosition.VIEW;
        } else {
            writePosition = BookingPosition.NONE;
        }

        // Without any job-profile permission the table keeps its header but gets no body rows.
        if (writePosition == BookingPosition.NONE) {
            return;
        }
        for (AssignmentEntry item : entries) {
            TR row = new TR();
            body.addElement(row);
            // Each entry starts from the page-level position and may be lowered inside the
            // labelled block. Breaking out of the block keeps whatever position has been set so
            // far.
            BookingPosition adminPosition = writePosition;
            resolve: {
                // On a write page a locked entry keeps WRITE. An unlocked entry drops to VIEW when
                // the checker allows viewing and to NONE otherwise, depending on the flags checks.
                if (writePosition == BookingPosition.WRITE) {
                    if (permissionChecker.isLocked(item.objectId)) {
                        break resolve;
                    }
                    if (permissionChecker.canView(item.objectId)) {
                        adminPosition = BookingPosition.VIEW;
                        if (flags != null) {
                            break resolve;
                        }
                    }
                    adminPosition = BookingPosition.NONE;
                    if (flags != null) {
                        break resolve;
                    }
                }
                // On a view-only page, entries the checker does not allow viewing drop to NONE.
                if (writePosition == BookingPosition.VIEW && !permissionChecker.canView(item.objectId)) {
                    adminPosition = BookingPosition.NONE;
                }
            }
            TD nameCell = new TD();
            // The resolved position renders the entry's name cell, and the entry's own content
            // fills the second column.
            nameCell.addElement(adminPosition.renderEntry(item));
            row.addElement(nameCell);
            TD indicatorCell = new TD();
            row.addElement(indicatorCell);
            indicatorCell.addElement(item.getContent());
            if (flags == null) {
                break;
            }
        }

    }

    /**
     * add attachments to assignment.
     * 
     * @param context the context
     * @param container the container
     */
    private void addAttachments(ViewContext context, ElementContainer container) {
        // AttachmentRenderer writes markup into a StringBuilder, which is added to the container
        // as one string. The null argument is passed straight through to the renderer.
        StringBuilder attachMessage = new StringBuilder();
        AttachmentRenderer.render(attachMessage, settingsHolder, null, context.getBundle());
        container.addElement(attachMessage.toString());
    }

    /**
     * Add actions to learning item selection.
     * 
     * @param context the context
     * @param content the container
     */
    protected void addActions(ViewContext context, Div content) {

    }

    /**
     * Build column headers.
     * 
     * @param context the context
     */
    protected List<TH> buildColumnHeaders(ViewContext context) {
        // Returns six headers in the same order as the cells of buildRow: checkbox, title,
        // summary, revision criterion, converter and value. The last three use the same class
        // entries their cells use in buildRow.
        ResourceBundle bundle = context.getBundle();
        TH element = null;
        List<TH> columnHeaders = new ArrayList<TH>();

        // Only the first header and the last three get a CSS class. The title and summary headers
        // have none.
        element = new TH(bundle.getString(decodeString(2601, 21504)));
        element.setClass(decodeString(2747, 17540));
        columnHeaders.add(element);

        element = new TH(bundle.getString(decodeString(2737, 24949)));
        columnHeaders.add(element);

        element = new TH(bundle.getString(decodeString(2768, -5515)));
        columnHeaders.add(element);

        element = new TH(bundle.getString(decodeString(2784, 15182)));
        element.setClass(decodeString(2709, -31252));
        columnHeaders.add(element);

        element = new TH(bundle.getString(decodeString(2798, 30857)));
        element.setClass(decodeString(2698, 21090));
        columnHeaders.add(element);

        element = new TH(bundle.getString(decodeString(2604, 26585)));
        element.setClass(decodeString(2734, 11249));
        columnHeaders.add(element);

        return columnHeaders;

    }

    /**
     * build a row.
     * 
     * @param item learning item
     * @param index the row index
     */
    private final TR buildLearningRow(ViewContext context, int index, LearningItem2 item) {
        // Passes the item's fields and the page's read-only state to the static buildRow, so
        // subclasses and static callers build rows the same way.
        TR row = buildRow(context.getBundle(), item.isChecked(), item.getSummary(), item.getLearningId(),
                item.getTitle(), item.getRevisionCriterion(), item.getValueConverter(), item.getDisplayValue(),
                isReadOnly());
        // Rows alternate between two classes: indexes 0 and 2 get the first and index 1 the
        // second.
        row.setClass(index++ % 2 == 0 ? decodeString(2717, 21530) : decodeString(2616, 13574));
        return row;
    }

    /**
     * build row.
     * 
     * @param bundle the bundle
     * @param checked the item checked
     * @param summary the learning item summary
     * @param key the learning object key
     * @param title the learning object title
     * @param criterion the course criterion
     * @param converter the date converter
     * @param displayValue the display value
     * @param readOnly the read-only flag
     * @return the row
     */
    public static TR buildRow(ResourceBundle bundle, boolean checked, String summary, String key, String title,
            CourseRevisionCriterion criterion, Converter converter, String displayValue, boolean readOnly) {
        ViewCapabilities.getFlags();
        TR row = new TR();

        Element checkbox;
        // The checkbox's value is the learning key, so only checked items post their key. No label
        // is passed, so the cell holds the bare input.
        CellWidget checkboxPair = FormFields.createCheckboxWidget(decodeString(2708, 2803), key, checked, null);
        checkbox = checkboxPair.getInput();
        TD checkboxCell = new TD(checkbox);
        row.addElement(checkboxCell);

        TD titleCell = new TD(title);
        row.addElement(titleCell);

        Element contentCell = new TD(summary).setClass(decodeString(2740, -8548));
        row.addElement(contentCell);

        // The hidden input holding the key is added directly to the row, not inside a cell. It
        // shares its class with the summary cell.
        row.addElement(HtmlHelper.createHiddenInput(decodeString(2783, -27088), key).setClass(decodeString(2740, -8548)));

        // The select's name is a prefix followed by the key, so each row posts its own criterion
        // field.
        Element criterionCell = new TD(buildRevisionSelect(bundle, key, criterion)).setClass(decodeString(2709, -31252));
        row.addElement(criterionCell);

        // The converter cell is aligned, and its class matches the fifth header.
        Element converterCell = new TD(buildConverterField(bundle, key, converter)).setAlign(decodeString(2767, -19903))
                .setClass(decodeString(2698, 21090));
        row.addElement(converterCell);

        // The display value travels in a hidden field named with a prefix plus the key, so the
        // cell shows no visible text.
        Element valueCell = new TD(FormFields.hidden(decodeString(2807, -23360) + key, displayValue))
                .setClass(decodeString(2734, 11249));
        row.addElement(valueCell);

        // Read-only rows get one more cell with a styled label. No column header is built for it.
        if (readOnly) {
            TD cell = new TD();
            cell.setClass(decodeString(2776, 30206));
            Span span = new Span();
            span.addElement(bundle.getString(decodeString(2777, -25221)));
            span.setClass(decodeString(2778, -14250));
            cell.addElement(span);
            row.addElement(cell);
        }

        if (ViewContext.current() != null) {
            ViewCapabilities.setFlags(new String[1]);
        }
        return row;
    }

    /**
     * Build select for revision settings.
     * 
     * @param bundle the bundle
     * @param key the assessment item key
     * @param selected the selected criterion
     * @return the select
     */
    private static Select buildRevisionSelect(ResourceBundle bundle, String key, CourseRevisionCriterion selected) {
        // The select's name is a prefix followed by the key, which matches the naming used for the
        // other fields of the same row.
        Select select = new Select();
        String[] flags = ViewCapabilities.getFlags();
        select.setName(decodeString(2743, -1793) + key);
        // Options follow the enum's declaration order. An option is selected by identity with the
        // given criterion, so a null criterion leaves none selected.
        for (CourseRevisionCriterion criterion : CourseRevisionCriterion.values()) {
            Option option = new Option();
            option.setValue(criterion.getValue());
            option.setSelected(criterion == selected);
            option.addElement(bundle.getString(criterion.getLabelKey()));
            select.addElement(option);
            if (flags == null) {
                break;
            }
        }
        return select;
    }

    /**
     * get update interval select.
     * 
     * @param bundle the bundle
     * @param key field key
     * @param converter the value to convert
     * @return the fields
     */
    private static Element buildConverterField(ResourceBundle bundle, String key, Converter converter) {
        // ExpiryDates builds the converter's fields. Both field names end in the row key, so for
        // key K both posted names have K as suffix.
        return ExpiryDates.renderValue(converter, bundle, decodeString(2614, -28289) + key, decodeString(2703, -20201) + key);
    }

    /**
     * fill completion container.
     * 
     * @param context the context
     * @param content container
     */
    private void fillCompletion(ViewContext context, ElementContainer content) {
        // The completion area holds the credits input as markup text and, after it, the allowance
        // checkbox.
        Div completion = makeDiv(decodeString(2788, -26365));
        completion.addElement(buildCreditsInput(context));

        // The checkbox starts from model.isAllowed. Its label is a resource string with a
        // formatted hint appended as markup text.
        CellPair removeBox = FormFields.createCheckboxWidget(decodeString(2805, 11378), "", model.isAllowed(),
                context.getResourceString(decodeString(2732, 21313))
                        + FormFields.hint(context.getResourceString(decodeString(2753, -26887))).toString());
        Div removeCell = makeDiv(decodeString(2611, -20544));
        removeCell.addElement(removeBox.getElement());

        completion.addElement(removeCell);
        content.addElement(completion);
        content.addElement(LayoutFactory.clear());

    }

    /**
     * fill the user selection fields.
     * 
     * @param context the context
     * @param bundle the bundle
     * @param div the container
     */
    private void fillSelection(ViewContext context, ResourceBundle bundle, Div div) {
        // The editable radio carries the text form of true and is checked when the model is
        // editable.
        CellWidget selector = FormFields.radio(decodeString(2704, -3708), decodeString(2704, -3708),
                Values.booleanToText(true), model.isEditable(), bundle.getString(decodeString(2795, 22452)));
        String[] flags = ViewCapabilities.getFlags();
        div.addElement(selector.getElement());
        Table universe = new Table();
        universe.setClass(decodeString(2789, 10524));
        // Radio IDs are the group name plus a counter that is incremented before use, so the first
        // selection type gets suffix 1 and the second suffix 2. All of them share one group name.
        int row = 0;
        for (SelectionType type : SelectionType.values()) {
            LabelledCheck control = FormFields.radio(decodeString(2746, 23761) + ++row,
                    decodeString(2746, 23761), type.getValue(),
                    type.equals(model.getSelectionType()), bundle.getString(type.getLabelKey()));

            // Selection-type radios are disabled whenever the model is not editable, so only the
            // editable radio stays active.
            control.getInput().setDisabled(!model.isEditable());
            // The user table is embedded only for the selected-user type, only when that is the
            // model's current type, and only when a user table was supplied. It goes into the
            // label cell beneath the radio's label.
            if (type.equals(SelectionType.SELECTED_USER) && type.equals(model.getSelectionType())
                    && userTable != null) {
                // The table is requested for the model's key, which is null for an unsaved
                // assignment. The other arguments are passed as fixed values.
                Table users = userTable.createUserTable(context, bundle, model.getKey(), null, false);
                users.setClass(decodeString(2788, -26365));
                Div userDiv = new Div();
                userDiv.setID(decodeString(2622, -806));
                userDiv.addElement(users);
                universe.addElement(new TR().addElement(new TD(control.getInput()))
                        .addElement(new TD(control.getLabel()).addElement(userDiv)));
                if (flags == null) {
                    universe.addElement(new TR().addElement(new TD(control.getInput()))
                            .addElement(new TD(control.getLabel())));
                }
            } else {
                universe.addElement(new TR().addElement(new TD(control.getInput()))
                        .addElement(new TD(control.getLabel())));
            }
            if (flags == null) {
                break;
            }
        }
        div.addElement(universe);
    }

    /**
     * build learning table or div.
     * 
     * @param context the context
     */
    private Div buildLearningTable(ViewContext context) {
        ResourceBundle bundle = context.getBundle();
        Table table = new Table();
        String[] flags = ViewCapabilities.getFlags();
        table.setID(decodeString(2792, 23876));
        table.setClass(decodeString(2623, -21074));
        THead head = new THead();
        TR headerRow = new TR();
        // The header count is kept so that the empty-list placeholder cell spans exactly the
        // columns that were added.
        int colspan = 0;
        for (TH col : buildColumnHeaders(context)) {
            headerRow.addElement(col);
            colspan++;
            if (flags == null) {
                break;

            }
        }
        head.addElement(headerRow);
        table.addElement(head);

        TBody body = new TBody();
        table.addElement(body);
        int rowCount = 0;
        // Collects the learning IDs of the rows that are rendered, so they can be posted alongside
        // the table.
        List<String> objectList = new ArrayList<String>();
        for (LearningItem2 item : learningObjects) {
            body.addElement(buildLearningRow(context, rowCount++, item));
            objectList.add(item.getLearningId());
            if (flags == null) {
                break;
            }
        }
        // An empty learning list produces one placeholder row with a bundle message instead of
        // item rows.
        if (learningObjects.isEmpty()) {
            TR emptyRow = new TR();
            emptyRow.setID(decodeString(2700, 16024));
            TD cell = new TD();
            cell.setClass(decodeString(2755, 22164));
            cell.setColSpan(colspan);
            cell.addElement(bundle.getString(decodeString(2794, 21333)));

            emptyRow.addElement(cell);
            body.addElement(emptyRow);
        }

        Div div = new Div();
        div.addElement(table);
        // The collected IDs are joined into one hidden value with ListStrings.join, so the
        // receiver can tell which items were shown even when their checkboxes are unchecked.
        div.addElement(HtmlHelper.createHiddenInput(decodeString(2690, -31778),
                ListStrings.join(objectList)));
        return div;

    }

    /**
     * render course objects.
     * 
     * @param context the context
     * @param model the assignment
     * @param assessmentKeys the assessment keys
     * @param main link the course names
     * @param showModule append the module name
     * @return the element
     */
    public static Element renderCourseLinks(ViewContext context, Assignment model, List<AssessmentKey> assessmentKeys,
            boolean main, boolean showModule) {

        // Static, so other views can render an assignment's course list without creating the page.
        String[] flags = ViewCapabilities.getFlags();
        Div wrapper = FormFields.newDiv(decodeString(2749, 20547));

        Span listItem = new Span();
        listItem.setClass(decodeString(2809, -21532));
        // A null list is replaced with an empty one, so the loop is skipped and only the module
        // part can appear.
        if (assessmentKeys == null) {
            assessmentKeys = Lists.newArrayList();
        }
        // count and i are compared after each name to decide whether a separator follows it.
        int count = assessmentKeys.size();
        int i = 1;
        for (AssessmentKey item : assessmentKeys) {
            Span name = new Span();
            name.setClass(decodeString(2729, -613));
            // With main set, each course name becomes a link built from the base URL, two table
            // strings and the key's attempt number. Otherwise it is plain text.
            if (main) {

                A link = new A();
                link.setHref(context.getBaseUrl() + "" + decodeString(2707, 5110) + "" + decodeString(2728, 25979)
                        + "" + item.getAttempt());
                link.addElement(item.getName());
                name.addElement(link);
                if (flags == null) {
                    name.addElement(item.getName());
                }
            } else {
                name.addElement(item.getName());
            }
            listItem.addElement(name);
            if (i <= count) {
                listItem.addElement(CourseEntry.separator());
            }
            i++;
            if (flags == null) {
                break;
            }
        }
        // The module's display name is appended after the course names. An extra class is added
        // when the display name or the key is blank, for example for an unsaved assignment.
        if (showModule) {
            Span moduleLink = new Span();
            String className = decodeString(2699, -14638);

            if (Validate.isBlank(model.getDisplayName()) || Validate.isBlank(model.getKey())) {
                className += decodeString(2721, -20755);
            }
            moduleLink.setClass(className);
            moduleLink.addElement(model.getDisplayName());
            listItem.addElement(moduleLink);
        }
        wrapper.addElement(listItem);

        return wrapper;
    }

    /**
     * Create back button renderer.
     * 
     * @param bundle the bundle
     * @param content the content
     */
    protected void addBackButton(ResourceBundle bundle, Div content) {
        // The button gets its label from the bundle, and the click handler comes from the string
        // table. Subclasses can override this method to supply a different button.
        IconButton button = IconButton.create(decodeString(2752, -18719), bundle.getString(decodeString(2706, 671)));
        button.addEventBinding(new EventBinding(EventType.CLICK, decodeString(2775, -19503)));
        content.addElement(button.generate());
    }

    /**
     * add return link or button.
     * 
     * @param bundle the bundle
     * @param div the container
     */
    private void addReturnLink(ResourceBundle bundle, Div div) {
        // Wraps the back button in a div with its own ID and class. This is the only content of
        // the footer row.
        Div wrapper = new Div();
        wrapper.setID(decodeString(2811, -29174));
        wrapper.setClass(decodeString(2619, -19296));
        addBackButton(bundle, wrapper);
        div.addElement(wrapper);
    }

    /**
     * @return the status message or null on success
     */
    private String getStatusMessage(ViewContext context) {
        // Trace: mode 1 or mode 2 gives the bundle message, a null or empty key list gives the
        // same message, and any other mode with at least one key gives null. For example, mode 0
        // with three keys gives null and the form renders.
        if (mode == 1) {
            return context.getBundle().getString(decodeString(2695, 4123));
        } else if (mode != 2 && items != null && items.size() != 0) {
            return null;
        } else {
            return context.getBundle().getString(decodeString(2695, 4123));
        }
    }

    /**
     * format completion value string for display.
     * 
     * @param bundle the bundle
     * @return the formatted value string
     */
    private String getAssignmentLabel(ResourceBundle bundle) {
        // Uses the completion value's amount only while it is active, otherwise 1. An inactive
        // value with amount 5 is shown as 1 of its unit.
        Converter value = model.getCompletionValue();
        int count = value.isActive() ? value.getAmount() : 1;
        // ExpiryDates formats the count with the unit's calendar field and renders the text. A
        // separator string is appended after it.
        String label = ExpiryDates
                .renderValue(ExpiryDates.formatValue(value.getUnit().calendarField, count, true), bundle, decodeString(2724, 18542),
                        decodeString(2693, 27451))
                .toString();
        return label + decodeString(2696, -21697);
    }

    /**
     * encode credits restriction.
     * 
     * @param context the context
     * @return the value
     */
    private String buildCreditsInput(ViewContext context) {
        // The credits input takes up to three characters. A null limit amount leaves it empty, and
        // an amount of 12 shows "12".
        Div content = makeDiv(decodeString(2611, -20544));
        Integer value = model.getCreditLimit().getAmount();
        Input input = new Input();
        input.setSize(3).setMaxlength(3);
        input.setClass(decodeString(2772, -30989));
        input.setName(decodeString(2735, -4086));
        input.setValue((value != null) ? value.toString() : "");
        input.setID(decodeString(2735, -4086));
        input.setType(decodeString(2741, 28168));
        Label label = new Label();
        // MessageFormat puts the input's markup into the localized sentence through its string
        // form, so the field appears inline in the label text.
        label.addElement(MessageFormat.format(context.getResourceString(decodeString(2769, 2085)), input));
        content.addElement(label);
        // Returns the div's markup as a string, which fillCompletion adds as text.
        return content.toString();
    }

    /**
     * @param cssClass the CSS class
     * @return new div
     */
    private Div makeDiv(String cssClass) {
        Div row = new Div();
        row.setClass(cssClass);
        return row;
    }

    /**
     * @param notes the settings to set
     */
    public final void setSettings(AttachmentList notes) {
        // Only stores the reference. renderContent checks it for null to decide whether the notes
        // section is built, so it must be set before rendering.
        settingsHolder = notes;
    }

    /**
     * build schedule container.
     * 
     * @param context the context
     * @param div the container
     */
    private void fillSchedule(ViewContext context, Div div) {

        // Subclass actions go above the learning table in the same div.
        Div activity = new Div();
        addActions(context, activity);
        activity.addElement(buildLearningTable(context));
        div.addElement(activity);

        Div completion = makeDiv(decodeString(2611, -20544));
        Div completionActions = makeDiv(decodeString(2603, -20120));
        completion.addElement(completionActions);

        // The completed checkbox starts from the model. The radios below offer two completion
        // choices.
        CellPair completeBox = FormFields.createCheckboxWidget(decodeString(2600, -1153), "",
                model.isCompleted(), context.getBundle().getString(decodeString(2701, 10438)));
        completionActions.addElement(completeBox.getElement());
        Div choiceContainer = new Div();
        choiceContainer.setClass(decodeString(2789, 10524));
        Table choiceTable = new Table();
        choiceTable.setClass(decodeString(2789, 10524));

        // Both radios share one group name. The left one is checked when the completion value is
        // inactive and the right one when it is active, so exactly one starts checked.
        LabelledCheck orLeft = FormFields.radio(decodeString(2733, -7875), decodeString(2620, -25101), "",
                !model.getCompletionValue().isActive(), context.getBundle().getString(decodeString(2774, -3852))
                        + decodeString(2696, -21697) + context.getBundle().getString(decodeString(2694, -24788)));
        choiceTable.addElement(new TR().addElement(new TD(orLeft.getInput())).addElement(new TD(orLeft.getLabel())));
        LabelledCheck orRight = FormFields.radio(decodeString(2760, 15852), decodeString(2620, -25101), "",
                model.getCompletionValue().isActive(),
                context.getBundle().getString(decodeString(2765, -14856)) + decodeString(2696, -21697)
                        + getAssignmentLabel(context.getBundle()));
        choiceTable.addElement(new TR().addElement(new TD(orRight.getInput())).addElement(new TD(orRight.getLabel())));
        choiceContainer.addElement(choiceTable);
        completionActions.addElement(choiceContainer);
        div.addElement(completion);

        Div expirySection = makeDiv(decodeString(2611, -20544));
        Div expiryActions = makeDiv(decodeString(2603, -20120));
        expirySection.addElement(expiryActions);

        // The expiry checkbox is checked when readOnlyFlag is set or the model's expiry value is
        // active. Its label ends with the text built by formatExpiryText.
        CellPair expiryBox = FormFields.createCheckboxWidget(decodeString(2759, 28860), "",
                readOnlyFlag || model.getExpiryValue().isActive(),
                context.getBundle().getString(decodeString(2745, 22056)) + formatExpiryText(context.getBundle()));
        expiryActions.addElement(expiryBox.getElement());

        div.addElement(expirySection);
        // The date-criterion row follows the expiry checkbox, and a clearing element ends the
        // section.
        div.addElement(buildDatesSection(context));
        div.addElement(LayoutFactory.clear());
    }

    /**
     * build the date selection.
     * 
     * @param context the context
     * @return make date selector
     */
    private Div buildDatesSection(ViewContext context) {
        Div row = makeDiv(decodeString(2788, -26365));
        Label nameCell = new Label().addElement(context.getResourceString(decodeString(2712, -1393)));
        nameCell.setClass(decodeString(2692, 4316));
        row.addElement(nameCell);
        // Two radios let the user choose between the module completion date and the previous
        // expiration date as the starting point.
        LabelledCheck completionCriterion = buildDateChoice(context, StatusFilter.FROM_MODULE_COMPLETION_DATE,
                context.getResourceString(decodeString(2804, -14692)));

        row.addElement(completionCriterion.getElement());
        LabelledCheck expiryCriterion = buildDateChoice(context, StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE,
                context.getResourceString(decodeString(2797, -20082))
                        + (completionDays > 0 ? FormFields.hint(
                                Messages.formatMessage(decodeString(2744, -5656), context.getLocale(), completionDays)).toString()
                                : ""));

        // With a positive completionDays the previous-expiration radio is disabled, leaving the
        // preselected module-completion choice as the only one available.
        if (completionDays > 0) {
            expiryCriterion.getInput().setDisabled(true);
        }
        row.addElement(expiryCriterion.getElement());
        return row;
    }

    /**
     * Build the choice type.
     * 
     * @param context the context
     * @param filter the status filter
     * @param label the label
     * @return the choice
     */
    private LabelledCheck buildDateChoice(ViewContext context, StatusFilter filter, String label) {
        // IDs combine a prefix with the filter's value, and both radios share one group name. With
        // positive completionDays only the module-completion radio is checked. Otherwise the radio
        // matching the model's filter is checked, so neither is checked when the model has some
        // other filter.
        return FormFields.radio(decodeString(2731, -9872) + filter.getValue(), decodeString(2602, 12488),
                filter.getValue(),
                completionDays > 0 ? StatusFilter.FROM_MODULE_COMPLETION_DATE.equals(filter)
                        : model.getStatusFilter().equals(filter),
                label);
    }

    /**
     * Create display text for expiry.
     * 
     * @param bundle the bundle
     * @return the description
     */
    private String formatExpiryText(ResourceBundle bundle) {
        // Negative amounts become 0 and positive ones are kept: -2 becomes 0, and 4 stays 4.
        int count = model.getExpiryValue().getAmount() > 0 ? model.getExpiryValue().getAmount() : 0;
        Element display = ExpiryDates.renderField(
                ExpiryDates.formatValue(model.getExpiryValue().getUnit().calendarField, count, true), bundle,
                decodeString(2764, 14100), decodeString(2793, -2173), decodeString(2723, 12833), null);
        // The expiry field's markup, a separator and a bundle suffix form the checkbox label used
        // in fillSchedule.
        return display.toString() + decodeString(2696, -21697) + bundle.getString(decodeString(2780, -15619));
    }

    /**
     * Decode a string.
     * 
     * @param i the string index
     * @param j the key for decoding
     * @return the string
     */
    private static String decodeString(int i, int j) {
        // The index is XORed with 0xab8 and cut to 16 bits. For example, 2705 gives 0xA91 ^ 0xAB8
        // = 0x029, index 41, and 2601 gives index 145. Results of 149 or more would be outside the
        // table.
        i = (i ^ 0xab8) & 0xffff;
        // Each table entry is computed at most once. Later calls return the cached string.
        if (decodedStrings[i] == null) {
            char[] chars = encodedStrings[i].toCharArray();
            int key;
            // The low byte of the entry's first character picks a base key from a fixed 256-way
            // table, with 255 falling to the default case.
            switch (chars[0] & 0xff) {
            case 0:
                key = 110;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 121;
                break;
            case 3:
                key = 19;
                break;
            case 4:
                key = 132;
                break;
            case 5:
                key = 74;
                break;
            case 6:
                key = 68;
                break;
            case 7:
                key = 211;
                break;
            case 8:
                key = 46;
                break;
            case 9:
                key = 29;
                break;
            case 10:
                key = 6;
                break;
            case 11:
                key = 246;
                break;
            case 12:
                key = 177;
                break;
            case 13:
                key = 97;
                break;
            case 14:
                key = 167;
                break;
            case 15:
                key = 141;
                break;
            case 16:
                key = 168;
                break;
            case 17:
                key = 21;
                break;
            case 18:
                key = 186;
                break;
            case 19:
                key = 107;
                break;
            case 20:
                key = 88;
                break;
            case 21:
                key = 201;
                break;
            case 22:
                key = 166;
                break;
            case 23:
                key = 208;
                break;
            case 24:
                key = 1;
                break;
            case 25:
                key = 245;
                break;
            case 26:
                key = 75;
                break;
            case 27:
                key = 163;
                break;
            case 28:
                key = 116;
                break;
            case 29:
                key = 85;
                break;
            case 30:
                key = 226;
                break;
            case 31:
                key = 174;
                break;
            case 32:
                key = 25;
                break;
            case 33:
                key = 179;
                break;
            case 34:
                key = 20;
                break;
            case 35:
                key = 2;
                break;
            case 36:
                key = 154;
                break;
            case 37:
                key = 139;
                break;
            case 38:
                key = 13;
                break;
            case 39:
                key = 233;
                break;
            case 40:
                key = 175;
                break;
            case 41:
                key = 92;
                break;
            case 42:
                key = 10;
                break;
            case 43:
                key = 151;
                break;
            case 44:
                key = 182;
                break;
            case 45:
                key = 84;
                break;
            case 46:
                key = 185;
                break;
            case 47:
                key = 150;
                break;
            case 48:
                key = 111;
                break;
            case 49:
                key = 143;
                break;
            case 50:
                key = 47;
                break;
            case 51:
                key = 17;
                break;
            case 52:
                key = 122;
                break;
            case 53:
                key = 128;
                break;
            case 54:
                key = 248;
                break;
            case 55:
                key = 45;
                break;
            case 56:
                key = 41;
                break;
            case 57:
                key = 160;
                break;
            case 58:
                key = 229;
                break;
            case 59:
                key = 55;
                break;
            case 60:
                key = 58;
                break;
            case 61:
                key = 203;
                break;
            case 62:
                key = 35;
                break;
            case 63:
                key = 243;
                break;
            case 64:
                key = 9;
                break;
            case 65:
                key = 199;
                break;
            case 66:
                key = 77;
                break;
            case 67:
                key = 0;
                break;
            case 68:
                key = 43;
                break;
            case 69:
                key = 96;
                break;
            case 70:
                key = 3;
                break;
            case 71:
                key = 64;
                break;
            case 72:
                key = 36;
                break;
            case 73:
                key = 130;
                break;
            case 74:
                key = 126;
                break;
            case 75:
                key = 210;
                break;
            case 76:
                key = 63;
                break;
            case 77:
                key = 90;
                break;
            case 78:
                key = 83;
                break;
            case 79:
                key = 198;
                break;
            case 80:
                key = 115;
                break;
            case 81:
                key = 66;
                break;
            case 82:
                key = 94;
                break;
            case 83:
                key = 145;
                break;
            case 84:
                key = 5;
                break;
            case 85:
                key = 171;
                break;
            case 86:
                key = 169;
                break;
            case 87:
                key = 106;
                break;
            case 88:
                key = 196;
                break;
            case 89:
                key = 37;
                break;
            case 90:
                key = 11;
                break;
            case 91:
                key = 165;
                break;
            case 92:
                key = 87;
                break;
            case 93:
                key = 234;
                break;
            case 94:
                key = 114;
                break;
            case 95:
                key = 153;
                break;
            case 96:
                key = 22;
                break;
            case 97:
                key = 48;
                break;
            case 98:
                key = 79;
                break;
            case 99:
                key = 224;
                break;
            case 100:
                key = 26;
                break;
            case 101:
                key = 51;
                break;
            case 102:
                key = 241;
                break;
            case 103:
                key = 50;
                break;
            case 104:
                key = 239;
                break;
            case 105:
                key = 56;
                break;
            case 106:
                key = 30;
                break;
            case 107:
                key = 242;
                break;
            case 108:
                key = 206;
                break;
            case 109:
                key = 71;
                break;
            case 110:
                key = 59;
                break;
            case 111:
                key = 254;
                break;
            case 112:
                key = 105;
                break;
            case 113:
                key = 61;
                break;
            case 114:
                key = 23;
                break;
            case 115:
                key = 225;
                break;
            case 116:
                key = 162;
                break;
            case 117:
                key = 152;
                break;
            case 118:
                key = 133;
                break;
            case 119:
                key = 72;
                break;
            case 120:
                key = 218;
                break;
            case 121:
                key = 172;
                break;
            case 122:
                key = 127;
                break;
            case 123:
                key = 81;
                break;
            case 124:
                key = 67;
                break;
            case 125:
                key = 181;
                break;
            case 126:
                key = 215;
                break;
            case 127:
                key = 149;
                break;
            case 128:
                key = 214;
                break;
            case 129:
                key = 52;
                break;
            case 130:
                key = 24;
                break;
            case 131:
                key = 104;
                break;
            case 132:
                key = 217;
                break;
            case 133:
                key = 7;
                break;
            case 134:
                key = 33;
                break;
            case 135:
                key = 164;
                break;
            case 136:
                key = 240;
                break;
            case 137:
                key = 251;
                break;
            case 138:
                key = 14;
                break;
            case 139:
                key = 135;
                break;
            case 140:
                key = 183;
                break;
            case 141:
                key = 40;
                break;
            case 142:
                key = 178;
                break;
            case 143:
                key = 197;
                break;
            case 144:
                key = 120;
                break;
            case 145:
                key = 252;
                break;
            case 146:
                key = 195;
                break;
            case 147:
                key = 73;
                break;
            case 148:
                key = 176;
                break;
            case 149:
                key = 113;
                break;
            case 150:
                key = 250;
                break;
            case 151:
                key = 189;
                break;
            case 152:
                key = 155;
                break;
            case 153:
                key = 138;
                break;
            case 154:
                key = 180;
                break;
            case 155:
                key = 194;
                break;
            case 156:
                key = 236;
                break;
            case 157:
                key = 161;
                break;
            case 158:
                key = 4;
                break;
            case 159:
                key = 235;
                break;
            case 160:
                key = 117;
                break;
            case 161:
                key = 238;
                break;
            case 162:
                key = 190;
                break;
            case 163:
                key = 125;
                break;
            case 164:
                key = 140;
                break;
            case 165:
                key = 99;
                break;
            case 166:
                key = 91;
                break;
            case 167:
                key = 188;
                break;
            case 168:
                key = 159;
                break;
            case 169:
                key = 219;
                break;
            case 170:
                key = 28;
                break;
            case 171:
                key = 80;
                break;
            case 172:
                key = 98;
                break;
            case 173:
                key = 255;
                break;
            case 174:
                key = 205;
                break;
            case 175:
                key = 216;
                break;
            case 176:
                key = 193;
                break;
            case 177:
                key = 184;
                break;
            case 178:
                key = 237;
                break;
            case 179:
                key = 86;
                break;
            case 180:
                key = 156;
                break;
            case 181:
                key = 95;
                break;
            case 182:
                key = 89;
                break;
            case 183:
                key = 131;
                break;
            case 184:
                key = 221;
                break;
            case 185:
                key = 108;
                break;
            case 186:
                key = 16;
                break;
            case 187:
                key = 207;
                break;
            case 188:
                key = 101;
                break;
            case 189:
                key = 54;
                break;
            case 190:
                key = 39;
                break;
            case 191:
                key = 57;
                break;
            case 192:
                key = 249;
                break;
            case 193:
                key = 78;
                break;
            case 194:
                key = 137;
                break;
            case 195:
                key = 65;
                break;
            case 196:
                key = 38;
                break;
            case 197:
                key = 93;
                break;
            case 198:
                key = 18;
                break;
            case 199:
                key = 69;
                break;
            case 200:
                key = 103;
                break;
            case 201:
                key = 247;
                break;
            case 202:
                key = 109;
                break;
            case 203:
                key = 62;
                break;
            case 204:
                key = 202;
                break;
            case 205:
                key = 148;
                break;
            case 206:
                key = 32;
                break;
            case 207:
                key = 204;
                break;
            case 208:
                key = 15;
                break;
            case 209:
                key = 31;
                break;
            case 210:
                key = 209;
                break;
            case 211:
                key = 12;
                break;
            case 212:
                key = 34;
                break;
            case 213:
                key = 228;
                break;
            case 214:
                key = 220;
                break;
            case 215:
                key = 173;
                break;
            case 216:
                key = 212;
                break;
            case 217:
                key = 231;
                break;
            case 218:
                key = 222;
                break;
            case 219:
                key = 230;
                break;
            case 220:
                key = 118;
                break;
            case 221:
                key = 8;
                break;
            case 222:
                key = 134;
                break;
            case 223:
                key = 200;
                break;
            case 224:
                key = 136;
                break;
            case 225:
                key = 49;
                break;
            case 226:
                key = 119;
                break;
            case 227:
                key = 244;
                break;
            case 228:
                key = 112;
                break;
            case 229:
                key = 213;
                break;
            case 230:
                key = 144;
                break;
            case 231:
                key = 223;
                break;
            case 232:
                key = 142;
                break;
            case 233:
                key = 124;
                break;
            case 234:
                key = 253;
                break;
            case 235:
                key = 157;
                break;
            case 236:
                key = 42;
                break;
            case 237:
                key = 44;
                break;
            case 238:
                key = 100;
                break;
            case 239:
                key = 232;
                break;
            case 240:
                key = 123;
                break;
            case 241:
                key = 192;
                break;
            case 242:
                key = 60;
                break;
            case 243:
                key = 82;
                break;
            case 244:
                key = 27;
                break;
            case 245:
                key = 76;
                break;
            case 246:
                key = 147;
                break;
            case 247:
                key = 191;
                break;
            case 248:
                key = 53;
                break;
            case 249:
                key = 70;
                break;
            case 250:
                key = 158;
                break;
            case 251:
                key = 227;
                break;
            case 252:
                key = 129;
                break;
            case 253:
                key = 170;
                break;
            case 254:
                key = 146;
                break;
            default:
                key = 187;
                break;
            }
            // The low byte of j minus the base key gives the key for even positions, wrapped into
            // 0 to 255. For example, low byte 100 with base key 110 gives -10, which becomes 246.
            int c = (j & 0xff) - key;
            if (c < 0) {
                c += 256;
            }
            // The second byte of j minus the base key gives the key for odd positions, wrapped the
            // same way.
            int x = ((j & 0xffff) >>> 8) - key;
            if (x < 0) {
                x += 256;
            }
            // Even and odd positions each use their own running key. After a character is XORed,
            // that key is rotated right by three bits within eight bits and XORed with the new
            // character, so each result depends on everything before it at the same parity.
            for (int k = 0; k < chars.length; k++) {
                switch (k % 2) {
                case 0:
                    chars[k] ^= c;
                    // The rotation turns 0x01 into 0x20, because c << 5 is 32 and c >>> 3 is 0.
                    // The & 0xff keeps the key within one byte.
                    c = (((c >>> 3 | c << 5) ^ chars[k]) & 0xff);
                    break;
                case 1:
                    chars[k] ^= x;
                    x = (((x >>> 3 | x << 5) ^ chars[k]) & 0xff);
                    break;
                }
            }
            // The result is interned and stored at the same index, so equal strings share one
            // instance.
            decodedStrings[i] = new String(chars).intern();
        }
        return decodedStrings[i];
    }
    /**
     * Raw table entries, one per index produced by decodeString. They are filled once by the
     * static initializer below.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings. A null slot means the entry has not been looked up yet.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table read by decodeString; each table holds length-prefixed parts.
    static {
        // Both tables together fill at most 149 slots, the same size as the cache created after
        // the loop.
        String[] strings = new String[149];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first part's length comes from this initial value, the char 'A', which is 65. Every
        // later part's length is read from the character just before that part.
        char partLength = 'A';
        int position = -1;
        int key = 177;
        boolean lastTable = false;
        // The loop reads parts until the current table is exhausted, then either switches to the
        // second table or stops.
        while (true) {
            position++;
            // position was advanced past the length character, so the part starts right after it
            // and spans partLength characters.
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position in the part, so index 7 uses
                // the same mask as index 0.
                switch (index % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 167;
                    break;
                case 2:
                    mask = 173;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 195;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 194;
                    break;
                }
                // Each character is XORed with the table key combined with the position mask. With
                // key 177 at index 0 that is 177 ^ 87 = 230.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // Moves the cursor to the end of the part. If data remains, the character there gives
            // the next part's length and the next iteration skips it.
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // The second table has been read, so the loop ends.
            if (lastTable) {
                break;
            }
            // Sets up the second table: resets the cursor, uses a new key and an initial part
            // length of 18, and marks it as the last table.
            data = "";
            dataLength = data.length();
            partLength = 18;
            position = -1;
            key = 70;
            lastTable = true;
        }
        // The tables are published before the constants below are read, because decodeString
        // indexes both arrays and would fail if they were unset.
        encodedStrings = strings;
        decodedStrings = new String[149];
        // The static constants are assigned only here, after both arrays exist. FORM_NAME reads
        // the same entry that renderContent uses for the form's ID and name.
        FORM_NAME = decodeString(2705, -4933);
        RESERVED_TEXT = decodeString(2800, -31313);
        ALTERNATE_TEXT = decodeString(2691, -25983);
        INNER_DIV_CLASS = decodeString(2603, -20120);
    }
}
