/*
 * Builds the HTML for an enrollment-policy editing form by appending table rows, nested tables and
 * form inputs to a caller-supplied StringBuilder. Callers fill the page through its setters first,
 * then the framework calls addFormFields, appendHeadScript, writeHeader and writeBody. writeBody
 * writes the course settings, then the group settings if the user has editor permission, then a
 * summary row. Lookup controls are registered on the UserSession under small sequence numbers so
 * that later requests can resolve them. All literal markup, field names, script handlers and
 * message keys come from decode, which decodes entries of a static table on first use and caches
 * them.
 */
package com.lorlator.view.catalog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.access.ModuleEntry;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.control.ControlBuilder;
import com.lorlator.control.RecordControlBuilder;
import com.lorlator.control.ToggleControlBuilder;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.html.HtmlHelper;
import com.lorlator.newreports.reportOptionsKey.Organization;
import com.lorlator.objects.ObjectType;
import com.lorlator.screen.FieldRenderer;
import com.lorlator.screen.Layout;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.ChoiceControl;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * Renders the enrollment policy page.
 */
public final class EnrollmentPolicyPage extends CatalogItemPageBase {
    /**
     * Checked state of the summary checkbox written by writeSummaryRow; false until setEditable is
     * called.
     */
    private boolean editable;
    /**
     * Checked state of the approval checkbox near the end of writeGroupSettings.
     */
    private boolean requireApproval;
    /**
     * Checked state of the second checkbox in writeGroupSettings, which is only rendered when
     * showWaitlistOption is true.
     */
    private boolean waitlistEnabled;
    /**
     * Gates whether writeGroupSettings renders the waitlistEnabled checkbox at all.
     */
    private boolean showWaitlistOption;
    /**
     * Read with toString() in writeCourseSettings without a null check, so setNotes must run
     * before writeBody whenever the course settings are written.
     */
    private StringBuilder notes;
    /**
     * Becomes the value of the hidden field added in addFormFields, again through toString() with
     * no null check, so setSelectedIds must run before the form fields are built.
     */
    private StringBuilder selectedIds;
    /**
     * Passed as the code of the filter field row in writeGroupSettings; createFieldRow turns a
     * blank or null value into an empty string.
     */
    private String currentFilter;
    /**
     * Kept as one list for the page's lifetime; each addCustomLabel call appends, and
     * writeCourseSettings hands the whole list to the lookup ControlBuilder, so duplicates are
     * kept.
     */
    private final List<String> customLabels = new ArrayList<>();
    /**
     * Maps an organization code to a user-group id; writeGroupSettings writes one row per entry in
     * the map's iteration order, or one blank row when the map is empty.
     */
    private Map<String, String> organizationCodes = new HashMap<String, String>();
    /**
     * Looked up by organization code (the keys of organizationCodes) to fill each organization
     * row's description.
     */
    private Map<String, String> organizationNames = new HashMap<String, String>();
    /**
     * Looked up by user-group id (the values of organizationCodes), not by organization code.
     */
    private Map<String, String> userGroupNames = new HashMap<String, String>();
    /**
     * The default LinkedHashMap keeps insertion order, which fixes the row numbering 1..n in the
     * module table; a replacement map set through setModules decides its own order.
     */
    private Map<String, ModuleEntry> modules = new LinkedHashMap<String, ModuleEntry>();
    /**
     * Keyed by the module id, the same key as the modules map.
     */
    private Map<String, String> moduleLabels = new HashMap<String, String>();
    /**
     * Keyed by ModuleEntry.getLabel(), not by module id, so a description only appears when its
     * key matches the entry's label.
     */
    private Map<String, String> moduleDescriptions = new HashMap<String, String>();
    /**
     * Chooses which scope radio is checked (case-insensitive match) and which of the two scope
     * tables stays visible (case-sensitive match); a value matching neither hides both tables.
     */
    private String selectedScope;
    /**
     * Keyed by section id; a missing id yields a null UserName, which is passed on to the
     * NameFormat as-is.
     */
    private Map<String, UserName> userNames = new HashMap<String, UserName>();
    /**
     * Rendered through BasePage.appendHelpText only when it is not blank.
     */
    private String helpText;
    /**
     * Raw table entries filled once by the static initializer and indexed by decode.
     */
    private static final String[] ENCODED;
    /**
     * Lazily filled cache of the same size as ENCODED; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] DECODED;

    // Unpacks the encoded string table; entries are decoded on demand by decode(int, int)
    static {
        // The table holds 171 slots and count is the next free slot. Packed data is read as runs,
        // each led by one char that gives the run's length; the first run's length comes from the
        // initial chunkLength instead.
        final String[] values = new String[171];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = ' ';
        int key = 210;
        boolean lastPart = false;
        // Starts at -1 so that the increment at the top of the loop lands on the first char of the
        // run; later passes skip over the length char the same way.
        int offset = -1;
        while (true) {
            offset++;
            // Copies exactly chunkLength chars of the current run, so each stored string has the
            // length its leading char announced.
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the run (position 7
                // reuses the mask of position 0), and every char is XORed with key ^ mask for its
                // position.
                switch (pos % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 144;
                        break;
                    case 2:
                        mask = 179;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 196;
                        break;
                    case 5:
                        mask = 183;
                        break;
                    default:
                        mask = 141;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Stored strings are interned, so equal entries share one instance.
            values[count++] = new String(chars).intern();
            // Moves offset to the char after the run; if that char is still inside the segment, it
            // becomes the next run's length and the loop repeats.
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the second segment is used up the loop ends; the first time the end is
            // reached, it falls through to switch segments.
            if (lastPart) {
                break;
            }
            // Switches once to the second packed segment with its own key (94) and a first run
            // length of 23, and sets lastPart so that this switch cannot happen again.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0017';
            offset = -1;
            key = 94;
            lastPart = true;
        }
        // Both arrays are assigned only here, after every run has been unpacked into values.
        ENCODED = values;
        DECODED = new String[171];
    }

    /**
     * Only passes its arguments to the base page; every setter-backed field keeps its default
     * until the caller sets it.
     */
    public EnrollmentPolicyPage(final String type, final Enrollment enroll, final String layout,
                                final String profile, final boolean editMode) {
        super(type, enroll, layout, profile, editMode);
    }

    /**
     * Set the enrollment policy notes
     *
     * @param buffer the notes
     */
    public final void setNotes(final StringBuilder buffer) {
        // Stores the caller's builder itself, so anything appended to it before rendering still
        // appears in the notes text area.
        this.notes = buffer;
    }

    /**
     * Set the selected IDs
     *
     * @param buffer the IDs to set
     */
    public final void setSelectedIds(final StringBuilder buffer) {
        // Stores the caller's builder itself; its content at the time addFormFields runs becomes
        // the hidden field's value.
        this.selectedIds = buffer;
    }

    /**
     * Set the current filter
     *
     * @param current the current filter
     */
    public final void setCurrentFilter(final String current) {
        this.currentFilter = current;
    }

    /**
     * Adds a custom label to the list
     *
     * @param label the custom label to add
     */
    public final void addCustomLabel(final String label) {
        // Appends rather than replaces, so labels build up across calls in call order.
        customLabels.add(label);
    }

    /**
     * Set the organization codes for the page
     *
     * @param organizations the organization codes
     */
    public final void setOrganizationCodes(final Map<String, String> organizations) {
        // Replaces the default empty map; a null map would fail when writeGroupSettings calls
        // size() on it.
        this.organizationCodes = organizations;
    }

    /**
     * Set the organization names for the page
     *
     * @param organizations the organization names
     */
    public final void setOrganizationNames(final Map<String, String> organizations) {
        // Read only for keys that appear in organizationCodes; other entries are ignored.
        this.organizationNames = organizations;
    }

    /**
     * Set the user group names for the page
     *
     * @param groups the user group names
     */
    public final void setUserGroupNames(final Map<String, String> groups) {
        // Read only for ids that appear as values in organizationCodes.
        this.userGroupNames = groups;
    }

    /**
     * Sets the approval flag
     *
     * @param value the approval flag
     */
    public void setRequireApproval(final boolean value) {
        this.requireApproval = value;
    }

    /**
     * Sets the flag to enable the waitlist
     *
     * @param value the waitlist flag
     */
    public void setWaitlistEnabled(final boolean value) {
        this.waitlistEnabled = value;
    }

    /**
     * Sets the flag to show the waitlist choice
     *
     * @param value the waitlist flag
     */
    public void setShowWaitlistOption(final boolean value) {
        this.showWaitlistOption = value;
    }

    /**
     * Set the associated modules in the policy
     *
     * @param modules the policy modules
     */
    public final void setModules(final Map<String, ModuleEntry> modules) {
        // Replaces the insertion-ordered default, so row order follows the iteration order of the
        // map passed in.
        this.modules = modules;
    }

    /**
     * Set the module labels
     *
     * @param moduleLabels the module labels
     */
    public final void setModuleLabels(final Map<String, String> moduleLabels) {
        this.moduleLabels = moduleLabels;
    }

    /**
     * Set the module descriptions
     *
     * @param descriptions the descriptions
     */
    public final void setModuleDescriptions(final Map<String, String> descriptions) {
        this.moduleDescriptions = descriptions;
    }

    /**
     * Set the selected scope
     *
     * @param scope the selected scope
     */
    public final void setSelectedScope(final String scope) {
        this.selectedScope = scope;
    }

    /**
     * Add the hidden fields of this page
     *
     * @param context the view context
     * @param form the form collecting the fields
     */
    @Override
    protected void addFormFields(final ViewContext context, final Form form) {
        // The base class's fields come first; this page's fields are appended after them.
        super.addFormFields(context, form);

        // Adds three fixed form elements whose names come from the decoded table.
        form.addElement(FormFields.createElement(decode(21596, -29087)));
        form.addElement(FormFields.createElement(decode(21620, 27729)));
        form.addElement(FormFields.createElement(decode(21659, -18338)));
        // The hidden field's name is Organization.PREFIX plus the same decoded suffix that
        // writeCourseSettings gives the lookup ControlBuilder as its field name, so both refer to
        // one request parameter.
        form.addElement(FormFields.createHiddenField(Organization.PREFIX + decode(21543, -5820), selectedIds.toString()));
    }

    /**
     * Appends the script block for the page
     *
     * @param buffer the target buffer
     * @param messages the message bundle
     */
    @Override
    public final void appendHeadScript(final StringBuilder buffer, final ResourceBundle messages) {
        // Writes the script as decoded fragments; each localized message is placed between an
        // opening fragment and the shared closing fragment decode(21594, 9002).
        buffer.append(decode(21591, -1888));
        // escapeEcmaScript escapes quotes and backslashes in the translated text, so a message
        // containing them cannot end the JavaScript string literal early.
        buffer.append(decode(21518, -31501) + StringEscapeUtils.escapeEcmaScript(messages.getString(decode(21676, 28774)))
                + decode(21594, 9002));
        buffer.append(decode(21644, -22134));
        buffer.append(decode(21568, -24989) + StringEscapeUtils.escapeEcmaScript(messages.getString(decode(21582, -21193)))
                + decode(21594, 9002));
        buffer.append("");
        // Closing fragment of the script block.
        buffer.append(decode(21605, -8811));
    }

    /**
     * Write the HTML header of the page
     */
    @Override
    public final void writeHeader(ViewContext context) {
        // The page buffer comes from the context rather than from a parameter, unlike writeBody.
        StringBuilder buffer = context.getPageBuffer();
        final Info info = context.getContextManager().getInfo();
        final MessageBundle messages = context.getBundle();

        // HtmlBuffer.write fills a decoded header template using the bundle and the context Info.
        HtmlBuffer.write(buffer, decode(21604, -24270), messages, info);
    }

    /**
     * Write the required HTML elements to the target buffer
     *
     * The setters should be called prior to invoking this method
     *
     * @param context the view context
     * @param buffer the target buffer
     */
    @Override
    public final void writeBody(ViewContext context, StringBuilder buffer) {
        // An opening fragment is written first and a closing fragment last (decode(21508, 662)),
        // whichever sections are written in between.
        buffer.append(decode(21662, 13600));
        // When the enrollment's module resolves to a disabled Module, both the course and the
        // group settings are skipped and only the summary row is written.
        if (!Module.fromLabel(enrollment.getModule().getCode()).isDisabled()) {
            // Starts control sequence numbers at 1; writeCourseSettings uses 1 for the lookup and
            // 2 for the toggle.
            writeCourseSettings(buffer, context.getBundle(), 1, context.getBaseUrl(), context.getUserSession(), context);
            // Group settings need the ENROLLMENT_POLICY_EDITOR permission on top of an enabled
            // module.
            if (context.getUserSession().getAccessRights().hasPermission(Permission.ENROLLMENT_POLICY_EDITOR)) {
                writeGroupSettings(buffer, context.getBundle(), context.getBaseUrl(), context.getUserSession());
            }
        }
        // The summary row is written in every case, even when the module is disabled.
        writeSummaryRow(context.getBundle(), buffer);
        buffer.append(decode(21508, 662));
    }

    /**
     * Write the availability and seat settings for the course or composite item
     *
     * @param buffer the target buffer
     * @param messages the message bundle
     * @param seq the sequence number used to track multiple table entries
     * @param url the base URL for the application
     * @param user the user's session information
     * @param context the view context
     */
    private void writeCourseSettings(final StringBuilder buffer, final ResourceBundle messages, int seq,
                                     final String url, final UserSession user, ViewContext context) {
        // The module code picks the learning-path branch below; other codes take the else branch.
        final String module = this.enrollment.getModule().getCode();

        // Section heading spanning both columns of the outer layout.
        buffer.append(new TR(new TD(messages.getString(decode(21533, 31027))).setColSpan(2).setClass(decode(21637, 13735))));

        // A nested table collects the checkbox rows and is wrapped into one two-column row at the
        // end of the block.
        final Table table = new Table();
        table.addElement(new TR(new TD(new Em(messages.getString(decode(21538, 19051))))));
        table.addElement(new TR(new TD(new BR())));
        // The public checkbox is written for every enrollment type.
        CellWidget checkWidget = FormFields.createWidget(decode(21645, -12306), "", enrollment.isPublic(), messages.getString(decode(21621, 18946)));
        table.addElement(new TR(new TD(checkWidget.getCell())));

        // A composite enrollment also gets an open checkbox. When the feature flag is on,
        // addCheckboxRow adds a click handler and an access-control row beneath it; otherwise the
        // checkbox stands alone.
        if (enrollment.getModule().isComposite()) {
            final CompositeEnrollment composite = (CompositeEnrollment) this.enrollment;

            checkWidget = FormFields.createWidget(decode(21553, -504), "", composite.isOpen(), messages.getString(decode(21614, -836)).replace("", ""));
            if (context.getContextManager().getConfig().isFeatureEnabled()) {
                addCheckboxRow(messages, table, checkWidget);
            } else {
                table.addElement(new TR(new TD(checkWidget.getCell())));
            }
        }

        // Precondition: when the module code is the learning-path code, the enrollment must be a
        // CourseContainer, or this cast throws ClassCastException.
        if (module.equals(Module.LEARNING_PATH.getCode())) {
            final CourseContainer container = (CourseContainer) this.enrollment;

            checkWidget = FormFields.createWidget(decode(21553, -504), "", container.getOpen(), messages.getString(decode(21614, -836)));
            if (context.getContextManager().getConfig().isFeatureEnabled()) {
                addCheckboxRow(messages, table, checkWidget);
            } else {
                table.addElement(new TR(new TD(checkWidget.getCell())));
            }

            // Schedule checkbox; in this branch its click handler is attached whether or not
            // config settings are enabled.
            checkWidget = FormFields.createWidget(decode(21546, -7760), "", container.getSchedule().isEnabled(), messages.getString(decode(21506, -25963)));
            checkWidget.getInput().setOnClick(decode(21665, 27339));
            table.addElement(new TR(new TD(checkWidget.getCell())));

            // The seats checkbox is disabled unless both the schedule and the global config
            // settings are enabled; for example, schedule on but settings off leaves it disabled.
            checkWidget = FormFields.createWidget(decode(21636, 16489), "", container.getSeatsAvailable(), messages.getString(decode(21608, 20762)));
            checkWidget.getInput().setDisabled(!container.getSchedule().isEnabled() || !context.getContextManager().getConfig().getConfigSettings().isEnabled());
            // A decoded fragment is placed before the seats cell, so the cell is written as a
            // string instead of a bare element.
            table.addElement(new TR(new TD(decode(21646, 5730) + checkWidget.getCell())));

            // The approval checkbox receives its second message only when the user's access rights
            // are enabled; otherwise null is passed.
            boolean checked = container.getSchedule().isApproved();
            CellWidget approveCheckbox = FormFields.createCheckboxWidget(decode(21619, -21743), "", checked,
                    messages.getString(decode(21516, 21639)),
                    context.getUserSession().getAccessRights().isEnabled() ? messages.getString(decode(21672, 14350)) : null);
            table.addElement(new TR(new TD(approveCheckbox.getCell())));

            // A text area widget preloaded with the schedule's note.
            CellWidget textAreaWidget = FormFields.createWidget(decode(21656, 28753), "", container.getSchedule().getNote(), messages.getString(decode(21540, -28595)));
            table.addElement(new TR(new TD(textAreaWidget.getCell())));
        } else {
            // Precondition: every enrollment outside the learning-path branch must be a
            // CompositeEnrollment, because each field here casts to it.
            checkWidget = FormFields.createWidget(decode(21546, -7760), "", ((CompositeEnrollment) enrollment).getGroupStatus().isEnabled(), messages.getString(decode(21506, -25963)));
            // Unlike the learning-path branch, the schedule click handler is attached only when
            // config settings are enabled.
            if (context.getContextManager().getConfig().getConfigSettings().isEnabled()) {
                checkWidget.getInput().setOnClick(decode(21665, 27339));
            }
            table.addElement(new TR(new TD(checkWidget.getCell())));

            checkWidget = FormFields.createWidget(decode(21636, 16489), "", ((CompositeEnrollment) enrollment).getSeatsAvailable(), messages.getString(decode(21608, 20762)));
            // Same enabling rule as the learning-path seats checkbox, but based on the group
            // status instead of the schedule.
            checkWidget.getInput().setDisabled(!((CompositeEnrollment) enrollment).getGroupStatus().isEnabled() || !context.getContextManager().getConfig().getConfigSettings().isEnabled());
            table.addElement(new TR(new TD(decode(21646, 5730) + checkWidget.getCell())));

            // The approval checkbox is left out for the DEFAULT module; every other module in this
            // branch gets it.
            if (enrollment.getModule() != Module.DEFAULT) {
                boolean checked = ((CompositeEnrollment) enrollment).getGroupStatus().isApproved();
                CellWidget approveCheckbox = FormFields.createCheckboxWidget(decode(21619, -21743), "", checked,
                        messages.getString(decode(21516, 21639)),
                        context.getUserSession().getAccessRights().isEnabled() ? messages.getString(decode(21672, 14350)) : null);
                table.addElement(new TR(new TD(approveCheckbox.getCell())));
            }

            CellWidget textAreaWidget = FormFields.createWidget(decode(21656, 28753), "", ((CompositeEnrollment) enrollment).getGroupStatus().getNote(), messages.getString(decode(21540, -28595)));
            table.addElement(new TR(new TD(textAreaWidget.getCell())));

            // Only modules that Module.isSecondaryPair accepts get a description field; its label
            // is followed by an info icon whose tooltip is localized for the context locale.
            if (Module.isSecondaryPair(enrollment.getModule())) {
                CellWidget desWidget = FormFields.createWidget(decode(21618, 17123), "", ((CompositeEnrollment) enrollment).getDescription(),
                        messages.getString(decode(21520, -21653)) + " " +
                                createInfoIcon(Messages.getMessage(decode(21560, 17920), context.getLocale())));
                table.addElement(new TR(new TD(desWidget.getCell())));
            }
        }

        // The nested checkbox table becomes one row spanning both columns.
        buffer.append(new TR(new TD(table).setColSpan(2)));

        buffer.append(decode(21525, 21623));
        buffer.append(decode(21562, -3554)).append(messages.getString(decode(21629, -29824))).append(decode(21513, -9200));
        buffer.append(decode(21666, 28371));

        // Two radios share one group name, so exactly one is checked: this one when the policy is
        // disabled, the next one when it is enabled.
        ChoiceControl ctrlChoice = FormFields.createRadioChoice(decode(21599, -12678), decode(21567, -23371), "", !enrollment.getPolicy().isEnabled(), messages.getString(decode(21558, -22728)));
        Input choiceInput = ctrlChoice.getInput();
        choiceInput.setOnClick(decode(21569, 20356));
        buffer.append(choiceInput);
        buffer.append(ctrlChoice.getLabel()).append(decode(21527, -9259));
        buffer.append(decode(21666, 28371));

        // The seat count field allows up to 5 characters and is disabled whenever the first radio
        // is the checked one.
        CellPair field = FormFields.createTextField(decode(21611, -22972), Integer.toString(enrollment.getSeats()), "");
        field.getInput().setMaxlength(5).setSize(5).setDisabled(!enrollment.getPolicy().isEnabled());
        // MessageFormat places the rendered seat input at the pattern's {0} placeholder, so the
        // text field sits inside the second radio's label.
        String template = MessageFormat.format(messages.getString(decode(21617, -17622)), field.getInput());

        ctrlChoice = FormFields.createRadioChoice(decode(21592, 13007), decode(21567, -23371), "", enrollment.getPolicy().isEnabled(), template);
        choiceInput = ctrlChoice.getInput();
        choiceInput.setOnClick(decode(21563, -25610));
        buffer.append(choiceInput);
        buffer.append(ctrlChoice.getLabel()).append(decode(21527, -9259));

        buffer.append(decode(21525, 21623));

        // Register the lookup control with the user's session
        ControlBuilder builder = new ControlBuilder(seq);
        // The lookup allows multiple required selections in 4 rows, and uses customLabels as its
        // labels.
        builder.setCategory(decode(21537, 26164));
        builder.setFieldName(Organization.PREFIX + decode(21543, -5820));
        // The description field name is the name of the notes text area written further down,
        // which links the lookup to that area.
        builder.setDescriptionField(Organization.PREFIX + decode(21627, 25539));
        builder.setMultiple(true);
        builder.setRequired(true);
        builder.setRows(4);
        builder.setLabels(customLabels);

        // Registered under seq (1 when called from writeBody), so this control's sequence number
        // must not be reused within the same session page.
        user.addControl(builder, seq);
        // Only learning paths get the status explanation and the waitlist radios.
        if (module.equals(Module.LEARNING_PATH.getCode())) {
            buffer.append(decode(21562, -3554)).append(messages.getString(decode(21577, -16345)));
            // ImmutableSet.copyOf drops repeated active statuses and keeps first-seen order; the
            // full status list is joined as given. The two joined lists fill the message's first
            // and second placeholders.
            buffer.append(FormFields.createLabel(MessageFormat.format(context.getBundle().getString(decode(21542, -20261)),
                    joinCourseNames(ImmutableSet.copyOf(CourseStatus.getActiveStatuses()), context.getLocale()),
                    joinCourseNames(CourseStatus.getAllStatuses(), context.getLocale())))).append(decode(21513, -9200));

            buffer.append(decode(21562, -3554)).append(messages.getString(decode(21657, 32387))).append(decode(21513, -9200));

            buffer.append(decode(21666, 28371));
            // The waitlist radios share a second group name: the first is checked when the policy
            // is approved, the second when it is not.
            ChoiceControl waitlistChoice = FormFields.createRadioChoice(decode(21677, 24246), decode(21624, -13353), "", enrollment.getPolicy().isApproved(), messages.getString(decode(21625, -24560)));
            Input waitlistInput = waitlistChoice.getInput();
            waitlistInput.setOnClick(decode(21602, 14005));
            buffer.append(waitlistInput);
            buffer.append(waitlistChoice.getLabel()).append(decode(21527, -9259));

            buffer.append(decode(21666, 28371));
            waitlistChoice = FormFields.createRadioChoice(decode(21529, -27408), decode(21624, -13353), "", !enrollment.getPolicy().isApproved(), messages.getString(decode(21526, 14215)));
            waitlistInput = waitlistChoice.getInput();
            waitlistInput.setOnClick(decode(21574, -1502));
            buffer.append(waitlistInput);
            // The max-waitlist field is disabled while the policy is approved, which matches the
            // first waitlist radio being checked.
            field = FormFields.createTextField(decode(21565, 5645), Integer.toString(enrollment.getMaxWaitlist()), "");
            field.getInput().setMaxlength(5).setSize(5).setDisabled(enrollment.getPolicy().isApproved());
            buffer.append(waitlistChoice.getLabel()).append(decode(21527, -9259));

            buffer.append(decode(21666, 28371));
            // Unlike the seat field, the waitlist field is written on its own line after the
            // second radio's label, through a message pattern with {0} as the input.
            buffer.append(MessageFormat.format(messages.getString(decode(21606, 23470)), field.getInput())).append(decode(21527, -9259));
            buffer.append(decode(21598, 205));
            buffer.append(decode(21525, 21623));
        }

        // Builds the lookup link from the base url and the control's seq; the next value from
        // Values.nextSequence() is appended after seq, so that position differs on each call.
        buffer.append(decode(21570, -14320)).append(messages.getString(decode(21652, -3049))).append(decode(21534, 6492));
        buffer.append(decode(21536, 18092)).append(url).append(decode(21566, 20014)).append(seq).append(decode(21642, -2490));
        buffer.append(Values.nextSequence()).append(decode(21579, 25817)).append(decode(21639, -23580))
                .append(messages.getString(decode(21633, 29129))).append(decode(21535, -28788));

        // The text area is 4 rows by 30 columns, prefilled from notes, and named as the lookup's
        // description field.
        TextArea area = FormFields.createTextArea(Organization.PREFIX + decode(21627, 25539), notes.toString(), 4, 30, "").getInput();
        area.setStyle(decode(21549, 11630));
        buffer.append(decode(21622, 16984)).append(area).append(decode(21527, -9259));

        // Pre-incrementing seq gives the toggle the next number (2 when writeBody passed 1); the
        // toggle is registered under that same number, and the link below uses it too.
        ToggleControlBuilder toggle = new ToggleControlBuilder(++seq, decode(21537, 26164), decode(21528, 17036), decode(21528, 17036), null, true, true);
        toggle.setRequired(true);
        user.addControl(toggle, seq);
        buffer.append(decode(21651, 25792)).append(messages.getString(decode(21585, -7024))).append(decode(21534, 6492));
        buffer.append(decode(21578, -9812));
        buffer.append(url).append(decode(21658, -14360)).append(seq).append(decode(21642, -2490)).append(Values.nextSequence())
                .append(decode(21579, 25817)).append(decode(21639, -23580)).append(messages.getString(decode(21507, 32114)))
                .append(decode(21535, -28788));

        // One option per associated user, labelled with the formatted name
        final List<Option> options = new ArrayList<>();
        // One option per section id, in the order getSectionIds returns them.
        for (final String id : this.enrollment.getSectionIds()) {
            final UserName name = this.userNames.get(id);
            final NameFormat format = context.getContextManager().getNameFormat();

            final String label = format.formatNameAndPid(name);
            final String toolTip = format.formatForTooltip(name, messages);

            // When the formatter returns no label, a localized placeholder text is shown; the
            // option's value is still the raw id.
            final Option option = new Option().setValue(id).addElement(label != null ? label : messages.getString(decode(21555, -5946)));
            option.setTitle(toolTip);
            options.add(option);
        }

        // A five-row multi-select of the options built above, with its style shared with the notes
        // text area.
        final SelectField select = new SelectField(decode(21664, 21368), "", decode(21664, 21368), options, context.getLocale());
        select.getSelect().setSize(5).setMultiple(true).setID(decode(21673, -9165));
        select.getSelect().setStyle(decode(21549, 11630));

        buffer.append(decode(21550, 5971));
        buffer.append(select.getElement());
        // Closes the section with a localized message between two decoded fragments.
        buffer.append(decode(21593, 30773)).append(messages.getString(decode(21547, -26601))).append(decode(21640, 4405));
    }

    /**
     * Builds an italic icon element whose title, class and two extra attributes are decoded
     * constants; the caller's message goes into one of those attributes.
     */
    private static org.apache.ecs.html.I createInfoIcon(final String message) {
        final org.apache.ecs.html.I icon = new org.apache.ecs.html.I();
        icon.setTitle(decode(21643, -7408));
        icon.setClass(decode(21561, -13199));
        icon.addAttribute(decode(21509, 30556), message);
        icon.addAttribute(decode(21597, -2227), decode(21576, -11236));
        return icon;
    }

    /**
     * Set the user names for the associated users
     *
     * @param names the user names
     */
    public final void setUserNames(final Map<String, UserName> names) {
        this.userNames = names;
    }

    /**
     * Set the help text
     *
     * @param text the help text to display
     */
    public final void setHelpText(final String text) {
        this.helpText = text;
    }

    /**
     * Write the required HTML elements for group selection to the target buffer
     *
     * The setters should be called prior to invoking this method
     *
     * @param buffer the target buffer
     * @param messages the message bundle
     * @param url the base URL for the application
     * @param user the user's session information
     */
    private void writeGroupSettings(final StringBuilder buffer, final ResourceBundle messages,
                                    final String url, final UserSession user) {
        buffer.append(decode(21531, 5531)).append(decode(21637, 13735)).append(decode(21580, 22889))
                .append(messages.getString(decode(21523, -2431))).append(decode(21527, -9259));
        buffer.append(decode(21626, 26993)).append(messages.getString(decode(21552, 14688))).append(decode(21513, -9200));
        buffer.append(decode(21584, 26404));
        if (!Validate.isBlank(helpText)) {
            buffer.append(decode(21678, -25038));
            BasePage.appendHelpText(buffer, helpText);
            buffer.append(decode(21517, 22992));
        }

        // Lookup fields are marked required only when the user both holds MODULE_EDITOR and is
        // allowed ENROLLMENT_POLICY_EDITOR; the flag is passed on as the required argument of
        // every field row below.
        final boolean show = user.getAccessRights().contains(Permission.MODULE_EDITOR)
                && user.getAccessRights().allows(Permission.ENROLLMENT_POLICY_EDITOR);
        // The filter row is 50 wide and holds currentFilter as its code and the enrollment's
        // policy id as its description value.
        buffer.append(new TR(new TD(messages.getString(decode(21575, 6112)) + decode(21514, 9556) +
                createFieldRow(messages, user.getLayout(), url, decode(21537, 26164), decode(21559, 611), this.currentFilter,
                        decode(21634, 3274), this.enrollment.getPolicyId(), show, 50)).setColSpan(2)));

        buffer.append(new TR(new TD(new BR()).setColSpan(2)));
        final TR top = new TR();
        top.addElement(new TD(new Em(messages.getString(decode(21653, 8348)))).setColSpan(2));
        buffer.append(top);

        buffer.append(new TR(new TD().setColSpan(2)));
        // Both scope radios share one group name and one change handler; each is checked by a
        // case-insensitive match of selectedScope against its ObjectType value.
        ChoiceControl organizationChoice = FormFields.createRadioChoice(decode(21530, 24704), decode(21572, -6136),
                ObjectType.ORGANIZATION.getValue(), ObjectType.ORGANIZATION.getValue().equalsIgnoreCase(this.selectedScope),
                messages.getString(decode(21663, -32166)));
        organizationChoice.getInput().setOnChange(decode(21541, 14142));

        ChoiceControl groupChoice = FormFields.createRadioChoice(decode(21623, -26526), decode(21572, -6136),
                ObjectType.USER_GROUP.getValue(), ObjectType.USER_GROUP.getValue().equalsIgnoreCase(this.selectedScope),
                messages.getString(decode(21532, -17333)));
        groupChoice.getInput().setOnChange(decode(21541, 14142));
        buffer.append(decode(21512, -18180));
        buffer.append(organizationChoice.getInput());
        // Only the organization label gets extra styling, which separates it from the group radio
        // that follows.
        buffer.append(organizationChoice.getLabel().setStyle(decode(21630, -30513)));
        buffer.append(groupChoice.getInput());
        buffer.append(groupChoice.getLabel());
        buffer.append(decode(21660, 6843));

        buffer.append(new TR(new TD(new BR()).setColSpan(2)));
        // The module table has four header cells: group, filter-style field, seats and an empty
        // column for the remove button.
        final Table table = new Table().setWidth(decode(21600, 14402));
        table.setID(decode(21524, -28054));
        table.addElement(new TR()
                .addElement(new HeaderCell(messages.getString(decode(21532, -17333))))
                .addElement(new HeaderCell(messages.getString(decode(21575, 6112))))
                .addElement(new HeaderCell(messages.getString(decode(21551, 24228))))
                .addElement(new HeaderCell("")));

        // The count is never below 1, because an empty map still renders one blank row; for
        // example, 0 modules gives 1 and 3 modules give 3.
        final int moduleCount = modules.size() > 0 ? modules.size() : 1;
        table.addElement(new TR(new TD(FormFields.createCountRow(decode(21505, -14094), moduleCount)).setColSpan(3)));
        table.addElement(new TR(new TD(FormFields.createCountRow(decode(21586, -16420), moduleCount)).setColSpan(3)));
        // Row 0 is a hidden template whose ID uses a different prefix from the data rows, and
        // whose field names end in 0.
        table.addElement(createRowTemplate(messages, url, user, show, 0, decode(21564, -2786)).setStyle(decode(21612, 31616)));

        int count = 1;
        if (modules.isEmpty()) {
            // With no modules, one blank row numbered 1 is written, so the visible row numbers
            // start at 1 either way.
            table.addElement(createRowTemplate(messages, url, user, show, count, decode(21679, -9320)));
        }

        // Rows are numbered from 1 in map order; the row ID, seat field, remove handler and lookup
        // names all carry that number, e.g. the third entry gets suffix 3.
        for (final Map.Entry<String, ModuleEntry> entry : modules.entrySet()) {
            final String id = entry.getKey();
            final ModuleEntry moduleEntry = entry.getValue();
            final String entryAnchor = moduleEntry.getLabel();
            final int entrySeats = moduleEntry.getSeats();

            final TR row = new TR();
            row.setID(decode(21679, -9320) + count);

            // The seat field gets the entry's seat count as both its value and its default.
            CellPair seatField = FormFields.createTextField(decode(21628, -25057) + count, String.valueOf(entrySeats), String.valueOf(entrySeats));
            seatField.getCell().setID(decode(21628, -25057) + count);

            // The remove button's handler name is built from the row number, so it acts on the row
            // with the same suffix.
            final Input input = HtmlHelper.createOnClickInput(decode(21504, 153) + count + decode(21556, 1051), messages.getString(decode(21632, 22358)));
            // The record lookup is keyed by module id with its text from moduleLabels, while the
            // filter field uses the entry's label as its value and for the moduleDescriptions
            // lookup.
            table.addElement(row.addElement(new TD(createRecordRow(messages, user.getLayout(), url, user, decode(21655, -23989) + count,
                    id, decode(21571, -11449) + count, moduleLabels.get(id), count)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(createFieldRow(messages, user.getLayout(), url, decode(21537, 26164), decode(21511, -639) + count,
                            moduleDescriptions.get(entryAnchor), decode(21521, 9606) + count, entryAnchor, show,
                            20)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(seatField.getCell().setStyle(decode(21674, -27532))).setAlign(decode(21613, -2746)))
                    .addElement(new TD(input)));
            count++;
        }

        final TR rows = new TR();
        rows.setClass(decode(21554, 5137));
        rows.addElement(new TD(table).setColSpan(2));
        // The module table stays visible only when selectedScope equals the user-group value
        // exactly; unlike the radio check, case matters here.
        if (!ObjectType.USER_GROUP.getValue().equals(this.selectedScope)) {
            rows.setStyle(decode(21612, 31616));
        }
        buffer.append(rows);

        // The add button row shares the wrapper's class and hiding rule, so it shows and hides
        // together with the module table.
        final Input more = HtmlHelper.createOnClickInput(decode(21548, -22069), messages.getString(decode(21654, 638)));
        final TR row = new TR();
        row.setClass(decode(21554, 5137));
        if (!ObjectType.USER_GROUP.getValue().equals(this.selectedScope)) {
            row.setStyle(decode(21612, 31616));
        }
        row.addElement(new TD(more).setColSpan(3));
        buffer.append(row);

        final Table otherTable = new Table().setWidth(decode(21600, 14402));
        otherTable.setID(decode(21603, -1159));
        otherTable.addElement(new TR()
                .addElement(new HeaderCell(messages.getString(decode(21663, -32166))))
                .addElement(new HeaderCell(messages.getString(decode(21575, 6112))))
                .addElement(new HeaderCell("")));

        // Same lower bound of 1 as the module count, matching the blank row written when there are
        // no organizations.
        final int orgs = organizationCodes.size() > 0 ? organizationCodes.size() : 1;
        otherTable.addElement(new TR(new TD(FormFields.createCountRow(decode(21589, 15303), orgs)).setColSpan(3)));

        count = 1;
        // With no organizations, one blank row numbered 1 is written; its lookup uses sequence 4
        // (count + 3).
        if (organizationCodes.isEmpty()) {
            final TR newRow = new TR();
            newRow.setID(decode(21510, 3338) + count);
            final Input orgInput = HtmlHelper.createOnClickInput(decode(21648, -11620) + count + decode(21556, 1051), messages.getString(decode(21632, 22358)));
            otherTable.addElement(newRow.addElement(new TD(createLookupRow(messages, user.getLayout(), url, user, decode(21638, 30415) + count,
                    "", decode(21675, 8702) + count, "", count)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(createFieldRow(messages, user.getLayout(), url, decode(21537, 26164), decode(21631, 10361) + count,
                            "", decode(21616, -5371) + count, "", show, 20)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(orgInput)));
        }

        // Each entry gives an organization code (key) and a group id (value); names come from
        // organizationNames by code and from userGroupNames by group id.
        for (Map.Entry<String, String> entry : organizationCodes.entrySet()) {
            String code = entry.getKey();
            final String groupId = entry.getValue();

            TR newRow = new TR();
            newRow.setID(decode(21510, 3338) + count);
            Input orgInput = HtmlHelper.createOnClickInput(decode(21648, -11620) + count + decode(21556, 1051), messages.getString(decode(21632, 22358)));
            otherTable.addElement(newRow.addElement(new TD(createLookupRow(messages, user.getLayout(), url, user, decode(21638, 30415) + count,
                    code, decode(21675, 8702) + count, this.organizationNames.get(code), count)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(createFieldRow(messages, user.getLayout(), url, decode(21537, 26164), decode(21631, 10361) + count,
                            userGroupNames.get(groupId), decode(21616, -5371) + count, groupId, show, 20)).setAlign(decode(21613, -2746)))
                    .addElement(new TD(orgInput)));
            // Numbering continues from 1 for organization rows on their own, independent of the
            // module rows.
            count++;
        }

        final TR org = new TR();
        org.setClass(decode(21583, 10514));
        org.addElement(new TD(otherTable).setColSpan(2));
        // Visible only when selectedScope equals the organization value exactly; any other scope
        // hides this table and its add row.
        if (!ObjectType.ORGANIZATION.getValue().equals(this.selectedScope)) {
            org.setStyle(decode(21612, 31616));
        }
        buffer.append(org);

        final Input orgAdd = HtmlHelper.createOnClickInput(decode(21544, 5139), messages.getString(decode(21649, -25074)));
        final TR orgAddRow = new TR();
        orgAddRow.setClass(decode(21583, 10514));
        if (!ObjectType.ORGANIZATION.getValue().equals(this.selectedScope)) {
            orgAddRow.setStyle(decode(21612, 31616));
        }
        orgAddRow.addElement(new TD(orgAdd).setColSpan(3));
        buffer.append(orgAddRow);
        buffer.append(new TR(new TD(new BR()).setColSpan(2)));

        // The approval checkbox is written after both scope tables, whichever scope is selected.
        final CellWidget checkWidget = FormFields.checkbox(decode(21650, -25635), "", this.requireApproval, messages.getString(decode(21641, 22590)));
        buffer.append(decode(21601, 5));
        buffer.append(checkWidget.getInput() + decode(21615, -18099));
        buffer.append(checkWidget.getLabel());
        buffer.append(decode(21527, -9259));

        // The waitlist checkbox is written only when showWaitlistOption is true, and is then
        // checked according to waitlistEnabled.
        if (this.showWaitlistOption) {
            final CellWidget notesWidget = FormFields.checkbox(decode(21573, 18833), "", this.waitlistEnabled, messages.getString(decode(21545, 604)));
            buffer.append(decode(21601, 5)).append(notesWidget.getInput() + decode(21615, -18099));
            buffer.append(notesWidget.getLabel());
            buffer.append(decode(21527, -9259));
        }
    }

    /**
     * Create an empty row of the module table
     *
     * @param messages the message bundle
     * @param url the base URL
     * @param user the user session
     * @param editMode optional edit flag
     * @param count the sequence
     * @param phrase the prefix of the row ID
     *
     * @return the row instance
     */
    private TR createRowTemplate(final ResourceBundle messages, final String url, final UserSession user, final boolean editMode,
                                 final int count, final String phrase) {
        // The row ID is phrase + count, so the caller's phrase separates the hidden template
        // (count 0) from a blank data row (count 1).
        TR row = new TR();
        row.setID(phrase + count);

        // Field IDs and names carry count, so template row 0 and data row 1 never share input
        // names.
        CellPair seatField = FormFields.createTextField(decode(21628, -25057) + count, "", "");
        seatField.getCell().setID(decode(21628, -25057) + count);

        final Input input = HtmlHelper.createOnClickInput(decode(21504, 153) + count + decode(21556, 1051), messages.getString(decode(21632, 22358)));

        // Builds the same four cells as a data row from writeGroupSettings, but empty; editMode is
        // passed as the required flag of the field row.
        row.addElement(new TD(createRecordRow(messages, user.getLayout(), url, user,
                decode(21655, -23989) + count, "", decode(21571, -11449) + count, "", count)).setAlign(decode(21613, -2746)))
                .addElement(new TD(createFieldRow(messages, user.getLayout(), url, decode(21537, 26164), decode(21511, -639) + count,
                        "", decode(21521, 9606) + count, "", editMode, 20)).setAlign(decode(21613, -2746)))
                .addElement(new TD(seatField.getCell().setStyle(decode(21674, -27532))).setAlign(decode(21613, -2746)))
                .addElement(new TD(input));

        return row;
    }

    /**
     * Create a read-only field together with its description and lookup elements
     *
     * @param messages the message bundle
     * @param layout the user's layout
     * @param url the base URL
     * @param profile the profile passed to the field renderer
     * @param name the input field name
     * @param code the field value
     * @param descriptionId the ID for the description element
     * @param value the description value
     * @param required the required flag
     * @param size the input field size
     *
     * @return the container with the elements
     */
    private ElementContainer createFieldRow(final ResourceBundle messages, final Layout layout, final String url,
                                            final String profile, final String name, final String code, final String descriptionId,
                                            final String value, final boolean required, int size) {
        final ElementContainer container = new ElementContainer();
        // A blank or null code is replaced by an empty string; the input takes a localized text as
        // its third argument.
        final CellPair input = FormFields.createTextField(name, Validate.isBlank(code) ? "" : code, messages.getString(decode(21575, 6112)));

        // The description label uses descriptionId as both its id and its name and shows value.
        container.addElement(FormFields.createDescriptionLabel(descriptionId, descriptionId, value));
        // The input is read-only, so the value can only change through the lookup link added
        // below.
        container.addElement(input.getInput().setSize(size).setReadOnly(true));

        // FieldRenderer builds the lookup target from the url, profile, description id, field name
        // and current value.
        final String readOnly = FieldRenderer.render(url, profile, descriptionId, name, value, decode(21647, -30771), null);
        // The decoded prefix plus descriptionId becomes the extra argument for the lookup link.
        final String added = decode(21515, -4566) + descriptionId;

        container.addElement(FormFields.createLookupLink(readOnly, messages.getString(decode(21557, -8155)), required, added));
        // A radio widget is bound to the same description id and field name, and takes the same
        // required flag.
        container.addElement(FormFields.createRadioWidget(descriptionId, name, messages.getString(decode(21539, -17026)), required));

        return container;
    }

    /**
     * Create the lookup elements of an organization row
     *
     * @param messages the message bundle
     * @param layout the user's layout
     * @param url the base URL
     * @param user the user session
     * @param domain the field name
     * @param value the default value
     * @param descriptionId the ID for the description element
     * @param descriptionText the descriptive text
     * @param count the sequence number
     *
     * @return the elements for the table cell
     */
    private ElementContainer createLookupRow(final ResourceBundle messages, final Layout layout, final String url,
                                             final UserSession user, final String domain, final String value, final String descriptionId,
                                             final String descriptionText, final int count) {
        final StringBuilder buffer = new StringBuilder();
        // Organization row n uses control sequence n + 3 (row 1 → 4, row 2 → 5), which keeps it
        // above 1 and 2, the numbers used by writeCourseSettings.
        final int seq = count + 3;
        ControlBuilder builder = new ControlBuilder(seq);

        builder.setCategory(decode(21537, 26164));
        builder.setFieldName(domain);
        builder.setDescriptionField(descriptionId);
        // Single-selection lookup, registered in the session before its markup is written.
        builder.setMultiple(false);
        user.addControl(builder, seq);

        // The field id is a decoded prefix plus seq, and the control id, description field and
        // control type come from the registered builder; fieldOptions comes from the page.
        FormFields.appendField(buffer, messages, layout, url, builder.getControlId(), decode(21587, -8032) + seq, builder.getDescriptionField(), value,
                builder.getControlType(), descriptionText, decode(21590, -26898), fieldOptions, "", 20, "");

        // The generated markup is wrapped as a string element in a container.
        return new ElementContainer().addElement(buffer.toString());
    }

    /**
     * Create a set of elements for the given row
     *
     * @param messages the message bundle
     * @param layout the user's layout
     * @param url the base URL
     * @param user the user session
     * @param domain the field name
     * @param value the default value
     * @param descriptionId the ID for the description element
     * @param descriptionText the descriptive text
     * @param count the sequence number
     *
     * @return the data row suitable for incorporation with a table
     */
    private ElementContainer createRecordRow(final ResourceBundle messages, final  Layout layout, final String url,
                                             final UserSession user, final String domain, final String value, final String descriptionId,
                                             final String descriptionText, final int count) {
        final StringBuilder buffer = new StringBuilder();
        // Module record rows use count + 10 as their sequence: template row 0 → 10, row 1 → 11.
        RecordControlBuilder builder = new RecordControlBuilder(count + 10);

        builder.setCategory(decode(21537, 26164));
        builder.setFieldName(domain);
        builder.setDescriptionField(descriptionId);
        builder.setMultiple(false);
        // Registered under the same count + 10 that the builder was created with.
        user.addControl(builder, count + 10);

        // The label embeds the same sequence number between two decoded fragments.
        final String templateLabel = decode(21610, 31622) + (count + 10) + decode(21519, 6672);
        FormFields.appendField(buffer, messages, layout, url, builder.getControlId(), templateLabel, builder.getDescriptionField(), value,
                builder.getControlType(), descriptionText, decode(21590, -26898), fieldOptions, "", 20, "");

        return new ElementContainer().addElement(buffer.toString());
    }

    /**
     * Sets the flag shown by the summary checkbox
     *
     * @param value the flag
     */
    public final void setEditable(final boolean value) {
        this.editable = value;
    }

    /**
     * Writes the summary section with its checkbox
     *
     * @param messages the message bundle
     * @param buffer the target buffer
     */
    private void writeSummaryRow(final ResourceBundle messages, StringBuilder buffer) {
        // Section heading spanning both columns, styled with the same class as the course settings
        // heading.
        buffer.append(new TR(new TD(messages.getString(decode(21635, -22045))).setColSpan(2).setClass(decode(21637, 13735))));

        final Table table = new Table();
        // A nested table with a note, a spacer and the summary checkbox; the checkbox's label
        // reuses the heading message.
        table.addElement(new TR(new TD(new Em(messages.getString(decode(21588, -16468))))));
        table.addElement(new TR(new TD(new BR())));
        CellWidget checkWidget = FormFields.checkbox(decode(21595, -22991), "", this.editable, messages.getString(decode(21635, -22045)));
        table.addElement(new TR(new TD(checkWidget.getCell())));
        // The nested table is appended directly, without the TR/TD wrapper the course section
        // uses.
        buffer.append(table);
    }

    /**
     * Returns the page title
     *
     * @param context the view context
     *
     * @return the page title string
     */
    @Override
    public String getPageTitle(ViewContext context) {
        // The title is a bundle lookup under a decoded key; a missing key ends in the bundle's
        // MissingResourceException.
        return context.getBundle().getString(decode(21609, 15771));
    }

    private static String joinCourseNames(Collection<CourseStatus> statuses, Locale locale) {
        // Lists.transform maps each status through LocalizedCourseName for the given locale as a
        // lazy view, which StringUtils.join walks once with a decoded separator.
        return StringUtils.join(Lists.transform(Lists.newArrayList(statuses), new LocalizedCourseName(locale)), decode(21581, -27295));
    }

    /**
     * Builds the access control checkbox, enabled only for open items
     *
     * @param item the course item instance
     * @param messages the message bundle
     *
     * @return the configured cell
     */
    private Element buildAccessControl(final Enrollment item, final ResourceBundle messages) {
        // The checkbox value comes from item.getValue(); the rest of the method only decides
        // whether the checkbox is disabled.
        CellWidget checkWidget = FormFields.createWidget(decode(21661, 23459), "", item.getValue(), messages.getString(decode(21607, -29114)));
        boolean checked = false;
        // Composite items are checked first and return straight away, disabled unless isOpen() is
        // true.
        if (item instanceof CompositeEnrollment) {
            checked = ((CompositeEnrollment) item).isOpen();
            checkWidget.getInput().setDisabled(!checked);
            return checkWidget.getCell();
        }

        // CourseContainer items follow the same rule through getOpen(); any other type leaves
        // checked false, so its checkbox is disabled.
        if (item instanceof CourseContainer) {
            checked = ((CourseContainer) item).getOpen();
        }
        checkWidget.getInput().setDisabled(!checked);

        return checkWidget.getCell();
    }

    /**
     * Adds the checkbox row together with the access control row
     *
     * @param messages the message bundle
     * @param table the table instance
     * @param checkWidget the widget for processing
     */
    protected void addCheckboxRow(final ResourceBundle messages, final Table table, CellWidget checkWidget) {
        // Attaches a decoded click handler to the caller's widget before writing it, then adds the
        // access-control row indented by a decoded prefix.
        checkWidget.getInput().setOnClick(decode(21522, 32026));
        table.addElement(new TR(new TD(checkWidget.getCell())));
        table.addElement(new TR(new TD(decode(21646, 5730) + buildAccessControl(enrollment, messages))));
    }

    /**
     * Decodes and caches the string with the given id
     */
    private static String decode(int id, int seed) {
        // The id is XORed with 0x5408 to get the table index; for example, 21596 is 0x545C, and
        // 0x545C ^ 0x5408 = 0x54 = 84. The result must be below 171, or the array access throws.
        final int index = (id ^ 0x5408) & 0xffff;
        // Each entry is decoded once; later calls return the cached string, so the cost is paid
        // only on first use.
        if (DECODED[index] == null) {
            final char[] chars = ENCODED[index].toCharArray();
            int shift;
            // The starting shift is chosen by the low byte of the entry's first stored char, from
            // a fixed 256-way table; the default branch covers 255.
            switch (chars[0] & 0xff) {
                case 0: shift = 35; break;
                case 1: shift = 59; break;
                case 2: shift = 43; break;
                case 3: shift = 186; break;
                case 4: shift = 36; break;
                case 5: shift = 81; break;
                case 6: shift = 204; break;
                case 7: shift = 203; break;
                case 8: shift = 150; break;
                case 9: shift = 137; break;
                case 10: shift = 133; break;
                case 11: shift = 84; break;
                case 12: shift = 5; break;
                case 13: shift = 10; break;
                case 14: shift = 22; break;
                case 15: shift = 173; break;
                case 16: shift = 246; break;
                case 17: shift = 205; break;
                case 18: shift = 184; break;
                case 19: shift = 92; break;
                case 20: shift = 185; break;
                case 21: shift = 82; break;
                case 22: shift = 171; break;
                case 23: shift = 136; break;
                case 24: shift = 175; break;
                case 25: shift = 46; break;
                case 26: shift = 234; break;
                case 27: shift = 51; break;
                case 28: shift = 199; break;
                case 29: shift = 155; break;
                case 30: shift = 219; break;
                case 31: shift = 114; break;
                case 32: shift = 119; break;
                case 33: shift = 27; break;
                case 34: shift = 39; break;
                case 35: shift = 24; break;
                case 36: shift = 85; break;
                case 37: shift = 192; break;
                case 38: shift = 202; break;
                case 39: shift = 29; break;
                case 40: shift = 90; break;
                case 41: shift = 110; break;
                case 42: shift = 78; break;
                case 43: shift = 216; break;
                case 44: shift = 143; break;
                case 45: shift = 61; break;
                case 46: shift = 69; break;
                case 47: shift = 30; break;
                case 48: shift = 194; break;
                case 49: shift = 207; break;
                case 50: shift = 190; break;
                case 51: shift = 106; break;
                case 52: shift = 254; break;
                case 53: shift = 55; break;
                case 54: shift = 77; break;
                case 55: shift = 91; break;
                case 56: shift = 142; break;
                case 57: shift = 50; break;
                case 58: shift = 26; break;
                case 59: shift = 87; break;
                case 60: shift = 25; break;
                case 61: shift = 212; break;
                case 62: shift = 134; break;
                case 63: shift = 249; break;
                case 64: shift = 210; break;
                case 65: shift = 67; break;
                case 66: shift = 187; break;
                case 67: shift = 251; break;
                case 68: shift = 58; break;
                case 69: shift = 176; break;
                case 70: shift = 129; break;
                case 71: shift = 88; break;
                case 72: shift = 33; break;
                case 73: shift = 19; break;
                case 74: shift = 232; break;
                case 75: shift = 237; break;
                case 76: shift = 230; break;
                case 77: shift = 244; break;
                case 78: shift = 73; break;
                case 79: shift = 211; break;
                case 80: shift = 38; break;
                case 81: shift = 227; break;
                case 82: shift = 4; break;
                case 83: shift = 214; break;
                case 84: shift = 236; break;
                case 85: shift = 201; break;
                case 86: shift = 122; break;
                case 87: shift = 44; break;
                case 88: shift = 217; break;
                case 89: shift = 223; break;
                case 90: shift = 169; break;
                case 91: shift = 66; break;
                case 92: shift = 182; break;
                case 93: shift = 128; break;
                case 94: shift = 109; break;
                case 95: shift = 197; break;
                case 96: shift = 80; break;
                case 97: shift = 70; break;
                case 98: shift = 209; break;
                case 99: shift = 8; break;
                case 100: shift = 54; break;
                case 101: shift = 98; break;
                case 102: shift = 83; break;
                case 103: shift = 164; break;
                case 104: shift = 65; break;
                case 105: shift = 6; break;
                case 106: shift = 221; break;
                case 107: shift = 148; break;
                case 108: shift = 228; break;
                case 109: shift = 180; break;
                case 110: shift = 215; break;
                case 111: shift = 165; break;
                case 112: shift = 145; break;
                case 113: shift = 57; break;
                case 114: shift = 245; break;
                case 115: shift = 11; break;
                case 116: shift = 64; break;
                case 117: shift = 1; break;
                case 118: shift = 131; break;
                case 119: shift = 235; break;
                case 120: shift = 151; break;
                case 121: shift = 86; break;
                case 122: shift = 139; break;
                case 123: shift = 242; break;
                case 124: shift = 172; break;
                case 125: shift = 93; break;
                case 126: shift = 120; break;
                case 127: shift = 16; break;
                case 128: shift = 195; break;
                case 129: shift = 45; break;
                case 130: shift = 158; break;
                case 131: shift = 60; break;
                case 132: shift = 191; break;
                case 133: shift = 28; break;
                case 134: shift = 250; break;
                case 135: shift = 243; break;
                case 136: shift = 144; break;
                case 137: shift = 74; break;
                case 138: shift = 233; break;
                case 139: shift = 213; break;
                case 140: shift = 188; break;
                case 141: shift = 31; break;
                case 142: shift = 141; break;
                case 143: shift = 23; break;
                case 144: shift = 238; break;
                case 145: shift = 12; break;
                case 146: shift = 79; break;
                case 147: shift = 239; break;
                case 148: shift = 156; break;
                case 149: shift = 178; break;
                case 150: shift = 2; break;
                case 151: shift = 52; break;
                case 152: shift = 68; break;
                case 153: shift = 118; break;
                case 154: shift = 126; break;
                case 155: shift = 121; break;
                case 156: shift = 21; break;
                case 157: shift = 220; break;
                case 158: shift = 159; break;
                case 159: shift = 113; break;
                case 160: shift = 104; break;
                case 161: shift = 112; break;
                case 162: shift = 101; break;
                case 163: shift = 107; break;
                case 164: shift = 95; break;
                case 165: shift = 53; break;
                case 166: shift = 72; break;
                case 167: shift = 115; break;
                case 168: shift = 248; break;
                case 169: shift = 42; break;
                case 170: shift = 105; break;
                case 171: shift = 135; break;
                case 172: shift = 153; break;
                case 173: shift = 163; break;
                case 174: shift = 20; break;
                case 175: shift = 130; break;
                case 176: shift = 9; break;
                case 177: shift = 34; break;
                case 178: shift = 96; break;
                case 179: shift = 196; break;
                case 180: shift = 154; break;
                case 181: shift = 166; break;
                case 182: shift = 229; break;
                case 183: shift = 103; break;
                case 184: shift = 71; break;
                case 185: shift = 157; break;
                case 186: shift = 111; break;
                case 187: shift = 241; break;
                case 188: shift = 247; break;
                case 189: shift = 7; break;
                case 190: shift = 225; break;
                case 191: shift = 127; break;
                case 192: shift = 14; break;
                case 193: shift = 94; break;
                case 194: shift = 174; break;
                case 195: shift = 240; break;
                case 196: shift = 40; break;
                case 197: shift = 162; break;
                case 198: shift = 37; break;
                case 199: shift = 56; break;
                case 200: shift = 116; break;
                case 201: shift = 102; break;
                case 202: shift = 206; break;
                case 203: shift = 149; break;
                case 204: shift = 160; break;
                case 205: shift = 218; break;
                case 206: shift = 179; break;
                case 207: shift = 146; break;
                case 208: shift = 147; break;
                case 209: shift = 63; break;
                case 210: shift = 89; break;
                case 211: shift = 255; break;
                case 212: shift = 168; break;
                case 213: shift = 167; break;
                case 214: shift = 231; break;
                case 215: shift = 198; break;
                case 216: shift = 18; break;
                case 217: shift = 41; break;
                case 218: shift = 100; break;
                case 219: shift = 32; break;
                case 220: shift = 222; break;
                case 221: shift = 252; break;
                case 222: shift = 132; break;
                case 223: shift = 193; break;
                case 224: shift = 224; break;
                case 225: shift = 123; break;
                case 226: shift = 208; break;
                case 227: shift = 181; break;
                case 228: shift = 62; break;
                case 229: shift = 189; break;
                case 230: shift = 226; break;
                case 231: shift = 200; break;
                case 232: shift = 99; break;
                case 233: shift = 75; break;
                case 234: shift = 15; break;
                case 235: shift = 177; break;
                case 236: shift = 161; break;
                case 237: shift = 253; break;
                case 238: shift = 138; break;
                case 239: shift = 3; break;
                case 240: shift = 97; break;
                case 241: shift = 170; break;
                case 242: shift = 47; break;
                case 243: shift = 76; break;
                case 244: shift = 49; break;
                case 245: shift = 48; break;
                case 246: shift = 125; break;
                case 247: shift = 13; break;
                case 248: shift = 124; break;
                case 249: shift = 0; break;
                case 250: shift = 152; break;
                case 251: shift = 108; break;
                case 252: shift = 117; break;
                case 253: shift = 140; break;
                case 254: shift = 183; break;
                default: shift = 17; break;
            }
            // The even-position key is the seed's low byte minus the shift, wrapped into 0..255;
            // for example, low byte 52 with shift 100 gives -48, then 208.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key uses the seed's second byte; a negative seed is first reduced
            // to its low 16 bits, so seed -1 becomes 0xFFFF and the byte is 255 before the shift
            // is taken off.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each char is XORed, its key is
            // rotated right by 3 bits within a byte and XORed with the char just produced, so each
            // char depends on all earlier chars of the same parity; for example, 208 rotates to
            // 26.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The result is interned and cached in the slot for this index, so later calls with
            // the same id return the same instance.
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }
}
