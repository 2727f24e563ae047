package com.lorlator.view.schedule;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lorlator.config.ListEntry;
import com.lorlator.config.ScheduleItem;
import com.lorlator.config.SearchItem;
import com.lorlator.config.TargetListPanel;
import com.lorlator.config.ListItem;
import com.lorlator.config.ButtonLayout;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.ah.schedule.ScheduleType2;
import com.lorlator.appl.ah.schedule.ResourceKind;
import com.lorlator.appl.ah.schedule.ResourceStatus;
import com.lorlator.appl.ah.schedule.ActionKind;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.resource.ResourceType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchCriteria;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.notification.mode.Registry;
import com.lorlator.dao.appl.catalog.SearchFilterFactory;
import com.lorlator.tx.catalog.session.SessionDetails;
import com.lorlator.tx.catalog.session.SessionRecord;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.CollectionStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DateFilter;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.DateRange;
import com.lorlator.util.calendar.DateRangeFields;
import com.lorlator.util.calendar.ScheduleCalendar;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.AccessibleRow;
import com.lorlator.view.form.CheckBox;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.form.LabeledControl;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.ActionGroup;
import com.lorlator.view.component.button.IconType;
import com.lorlator.view.component.popup.PopupSelector;
import com.lorlator.view.component.popup.PopupSize;
import com.lorlator.view.component.popup.ToolbarPanel;
import com.lorlator.view.component.popup.SearchPopup;
import com.lorlator.view.component.popup.EditPopup;
import com.lorlator.view.component.ConditionTerm;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;
import org.joda.time.DateTime;

public class SchedulePanel implements ConditionTerm {

    protected final DateTime dateTime;

    protected final ViewContext context;

    protected final String baseUrl;

    private boolean editable;

    private ResourceType resourceType;

    private ResourceStatus selectedStatus;

    private final boolean readOnly;

    public static final String CONST_I;
    public static final String CONST_J;
    private static final String formName;
    private static final String classAttribute;
    private static final String CONST_M;
    private static final String CONST_N;
    public static final String CONST_O;
    public static final String CONST_P;
    public static final String CONST_Q;
    public static final String CONST_R;
    public static final String CONST_S;
    public static final String CONST_T;
    public static final String CONST_U;
    public static final String CONST_V;
    public static final String CONST_W;
    public static final String CONST_X;
    public static final String CONST_Y;
    public static final String CONST_Z;
    public static final String CONST_A;
    public static final String CONST_B;
    public static final String CONST_C;
    public static final String CONST_D;
    private static final String CONST_E;

    private static int pendingFlag;

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    // Unpacks the string table and initialises the constants above.
    static {
        String[] table = new String[241];
        int count = 0;
        setPendingFlag(26);
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0018';
        int position = -1;
        outer:
        while (true) {
            int seed = 114;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean decoded = charCount > 1;
                while (true) {
                    if (decoded) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    table[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    encodedStrings = table;
                                    decodedStrings = new String[241];
                                    CONST_R = decodeString(-3621, 24674);
                                    CONST_A = decodeString(-3764, -14653);
                                    formName = decodeString(-3619, 17555);
                                    CONST_Z = decodeString(-3808, 7961);
                                    CONST_T = decodeString(-3661, -27183);
                                    CONST_E = decodeString(-3787, -21053);
                                    CONST_M = decodeString(-3689, 22491);
                                    CONST_P = decodeString(-3822, -10706);
                                    classAttribute = decodeString(-3593, 25500);
                                    CONST_O = decodeString(-3604, -20865);
                                    CONST_B = decodeString(-3618, -8005);
                                    CONST_S = decodeString(-3595, 9605);
                                    CONST_Y = decodeString(-3652, -30701);
                                    CONST_W = decodeString(-3666, -9877);
                                    CONST_U = decodeString(-3629, -3706);
                                    CONST_X = decodeString(-3592, 6121);
                                    CONST_N = decodeString(-3683, -6608);
                                    CONST_V = decodeString(-3774, -18339);
                                    CONST_J = decodeString(-3596, -12211);
                                    CONST_C = decodeString(-3677, -30070);
                                    CONST_D = decodeString(-3797, -17888);
                                    CONST_Q = decodeString(-3681, 16618);
                                    CONST_I = decodeString(-3741, 23184);
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0012';
                                    position = -1;
                                    break;
                            }
                            seed = 217;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoded = false;
                        continue;
                    }
                    int xorKey = key;
                    int target = index;
                    while (true) {
                        char current = chars[target];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 182;
                                break;
                            case 1:
                                mask = 71;
                                break;
                            case 2:
                                mask = 91;
                                break;
                            case 3:
                                mask = 66;
                                break;
                            case 4:
                                mask = 101;
                                break;
                            case 5:
                                mask = 77;
                                break;
                            default:
                                mask = 72;
                                break;
                        }
                        chars[target] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (key != 0) {
                            decoded = true;
                            break;
                        }
                        xorKey = key;
                        target = key;
                    }
                }
            }
        }
    }

    /**
     * Constructs a SchedulePanel with the specified context information.
     *
     * @param context The view context
     * @param baseUrl The base URL
     * @param startDate The start date for the schedule
     * @param editable Whether the schedule is editable
     * @param resourceType The resource type
     * @param status The resource status
     * @param readOnly Whether the panel is read-only
     */
    public SchedulePanel(
            final ViewContext context,
            final String baseUrl,
            final DateTime startDate,
            final boolean editable,
            final ResourceType resourceType,
            final ResourceStatus status,
            final boolean readOnly) {
        this.dateTime = startDate;
        this.context = context;
        this.baseUrl = baseUrl;
        this.editable = editable;
        this.resourceType = resourceType;
        this.selectedStatus = status;
        this.readOnly = readOnly;
    }

    /**
     * Builds the main header container for the schedule panel.
     *
     * @return The top-level header div element
     */
    protected Div buildHeader() {
        Div headerDiv = FormFields.newDiv(decodeString(-3718, 23550));
        headerDiv.addElement(createEmptyDiv());

        return headerDiv;
    }

    /**
     * Creates an empty styled div element.
     *
     * @return Empty div
     */
    private Div createEmptyDiv() {
        return FormFields.newDiv(decodeString(-3645, -13562));
    }

    /**
     * Creates an empty div for the top section.
     *
     * @return Div for the top section
     */
    private Div createTopDiv() {
        Div topDiv = FormFields.newDiv(decodeString(-3781, -11814));
        topDiv.setID(decodeString(-3799, -6962));
        return topDiv;
    }

    /**
     * Builds the action tabs section containing schedule actions and type tabs.
     *
     * @return The complete div containing action tabs and type tabs
     */
    protected Div buildActionTabs() {
        Div scheduleActionTabDiv = FormFields.newDiv(decodeString(-3781, -11814));
        scheduleActionTabDiv.setID(decodeString(-3783, 18013));

        Div actionTabsDiv = new Div();
        int flag = getPendingFlag();
        actionTabsDiv.setID(decodeString(-3653, 17259));
        actionTabsDiv.setClass(decodeString(-3649, -15339));

        UL actionList = new UL();
        actionList.setClass(decodeString(-3708, 27102));
        actionTabsDiv.addElement(actionList);
        ActionKind[] kindArray = ActionKind.values();
        int arrayLength = kindArray.length;
        int i = 0;

        while (i < arrayLength) {

            ActionKind kind = kindArray[i];

            LI listItem = new LI();
            listItem.addAttribute(decodeString(-3663, 8097), kind.name());

            Span span = new Span();
            span.addElement(kind.getLabel(context.getBundle()));

            listItem.addElement(span);

            if (kind == ActionKind.SELECT_EVENT_TYPE) {
                listItem.setClass(decodeString(-3728, -24435));
            }

            actionList.addElement(listItem);
            ++i;
            if (flag == 0) {
                break;
            }
        }

        Div typeTabsDiv = new Div();
        typeTabsDiv.setID(decodeString(-3757, -11263));
        typeTabsDiv.addElement(buildTypeTabs(context, ScheduleType2.SCHEDULE_CLASS));

        Div errorDiv = new Div();
        errorDiv.setID(decodeString(-3773, -6881));

        typeTabsDiv.addElement(errorDiv);
        scheduleActionTabDiv.addElement(actionTabsDiv);
        scheduleActionTabDiv.addElement(typeTabsDiv);

        scheduleActionTabDiv.addAttribute(decodeString(-3784, 23241), BooleanStrings.valueOf(editable));

        return scheduleActionTabDiv;
    }

    /**
     * Builds the form for adding a new schedule.
     *
     * @param context The view context
     * @param targetCandidates Map of target candidates
     * @param creatorCandidates Map of creator candidates
     * @param selectedTargets Map of selected targets
     * @param providerSelected Flag written inverted into a hidden field
     * @return Generated Form object
     */
    public static Form buildEntryForm(
        final ViewContext context,
        final Map<String, SearchCriteria> targetCandidates,
        final Map<String, UserName> creatorCandidates,
        final Map<String, SearchCriteria> selectedTargets,
        final boolean providerSelected) {
        final Div container = new Div();
        container.setID(decodeString(-3821, 22622));
        container.addElement(buildEntryDiv(context, targetCandidates, creatorCandidates, selectedTargets, providerSelected));

        final Form scheduleEntryForm = new Form();
        scheduleEntryForm.setName(formName);
        scheduleEntryForm.setClass(decodeString(-3662, 27789));
        scheduleEntryForm.addElement(container);

        return scheduleEntryForm;
    }

    /**
     * Builds the form for displaying session details.
     *
     * @param resourceBundle The resource bundle
     * @param context The view context
     * @param sessionDetails The session details to display
     * @return Generated Form object
     */
    public static Form buildSessionForm(
            final ResourceBundle resourceBundle,
            final ViewContext context,
            final SessionDetails sessionDetails) {
        final Div detailsDiv = new Div();
        detailsDiv.setID(decodeString(-3821, 22622));
        detailsDiv.addElement(buildSessionFields(resourceBundle, context, sessionDetails));

        final Form detailForm = new Form();
        detailForm.setName(formName);
        detailForm.setClass(decodeString(-3662, 27789));
        detailForm.addElement(detailsDiv);

        return detailForm;
    }

    /**
     * Builds the form for displaying session details with permission pool.
     *
     * @param resourceBundle The resource bundle
     * @param context The view context
     * @param sessionDetails The session details to display
     * @param permissionPool The permission pool
     * @return Generated Form object
     */
    public static Form buildSessionFormWithPool(
            final ResourceBundle resourceBundle,
            final ViewContext context,
            final SessionDetails sessionDetails,
            final PermittedObjectPool permissionPool) {
        final Div detailsDiv = new Div();
        detailsDiv.setID(decodeString(-3821, 22622));

        detailsDiv.addElement(buildSessionDivWithPool(resourceBundle, context, sessionDetails, permissionPool));

        final Form detailForm = new Form();
        detailForm.setName(formName);
        detailForm.setClass(decodeString(-3662, 27789));
        detailForm.addElement(detailsDiv);

        return detailForm;
    }

    /**
     * Builds the main entry div for the schedule form.
     *
     * @param context The view context
     * @param targetCandidates Map of target candidates
     * @param creatorCandidates Map of creator candidates
     * @param selectedTargets Map of selected targets
     * @param providerSelected Flag written inverted into a hidden field
     * @return Generated Div element
     */
    protected static Div buildEntryDiv(
            final ViewContext context,
            final Map<String, SearchCriteria> targetCandidates,
            final Map<String, UserName> creatorCandidates,
            final Map<String, SearchCriteria> selectedTargets,
            final boolean providerSelected) {
        final Div scheduleEntryHeader = new Div();
        scheduleEntryHeader.setID(decodeString(-3640, 23519));
        scheduleEntryHeader.setClass(decodeString(-3600, 23174));
        scheduleEntryHeader.addElement(buildPopupSelector(context, formName, targetCandidates, false));
        scheduleEntryHeader.addElement(buildPopupEditor(context, formName, creatorCandidates, false));
        scheduleEntryHeader.addElement(buildSearchPopupElement(context, formName, selectedTargets, false));

        final Element assignProviderRadio = FormFields.hiddenField(decodeString(-3833, -15612),
            BooleanStrings.valueOf(!providerSelected));
        scheduleEntryHeader.addElement(assignProviderRadio);

        return scheduleEntryHeader;
    }

    /**
     * Builds the session fields div with details.
     *
     * @param bundle The resource bundle
     * @param context The view context
     * @param sessionDetails The session details to display
     * @return Generated Div element
     */
    public static Div buildSessionFields(
            final ResourceBundle bundle,
            final ViewContext context,
            final SessionDetails sessionDetails) {
        final Div detailsContainer = new Div();
        detailsContainer.setID(decodeString(-3651, 24073));
        detailsContainer.setClass(decodeString(-3810, -19816));

        final Map<String, String> timeOptions = buildTimeOptions();

        addPairSelect(timeOptions, decodeString(-3734, 21207),
                bundle.getString(decodeString(-3738, -26461)), sessionDetails.getTime(true), detailsContainer);
        addPairSelect(timeOptions, decodeString(-3747, -4076),
                bundle.getString(decodeString(-3695, -24813)), sessionDetails.getTime(false), detailsContainer);

        addLabeledField(bundle, decodeString(-3714, -25521), bundle.getString(decodeString(-3721, -2580)), sessionDetails.getMinimumCount(), detailsContainer);

        addLabeledField(bundle, decodeString(-3639, -4666), bundle.getString(decodeString(-3656, 31282)), sessionDetails.getMaximumCount(), detailsContainer);

        return detailsContainer;
    }

    /**
     * Adds a resource section to the session div.
     *
     * @param parentDiv The parent div to add the resource section to
     * @param sectionType The type of resource section
     * @param resources The collection of session records
     * @param bundle The resource bundle
     * @param context The view context
     * @param permissionPool The permission pool
     * @param formId The name and ID of the hidden field listing the shown records
     */
    public static void addResourceSection(
            final Div parentDiv,
            final ResourceKind sectionType,
            final List<SessionRecord> resources,
            final ResourceBundle bundle,
            final ViewContext context,
            final PermittedObjectPool permissionPool,
            final String formId) {
        final List<String> accessibleIds = new ArrayList<>();

        final Div resourceSectionDiv = new Div();
        resourceSectionDiv.setClass(decodeString(-3636, -28544) + sectionType.name().toLowerCase()
                + decodeString(-3767, 23824));
        resourceSectionDiv.setID(sectionType.code + decodeString(-3660, -18297));

        int flag = getDefaultOffset();

        final H3 sectionHeading = new H3();
        sectionHeading.addElement(
                MessageFormat.format(bundle.getString(decodeString(-3827, 13729)), bundle.getString(sectionType.label)));
        resourceSectionDiv.addElement(sectionHeading);

        final Table resourceTable = new Table();
        resourceTable.setClass(decodeString(-3798, 18278));
        resourceTable.addAttribute(decodeString(-3692, -21466), decodeString(-3703, -23551));
        resourceTable.addAttribute(decodeString(-3634, 20862), 0);

        final TBody tableBody = new TBody();
        resourceTable.addElement(tableBody);

        resourceSectionDiv.addElement(resourceTable);
        for(SessionRecord record : resources) {
            if (record.isPermitted(context.getContextManager().getCurrentUser(), permissionPool)) {
                final TR row = new TR();
                row.setStyle(decodeString(-3685, -14396));
                final TD cell = new TD();
                cell.addElement(
                    new AccessibleRow(record.getId(),
                        BooleanStrings.valueOf(record.isChecked()), record.isChecked(),
                        bundle.getString(record.getLabelKey()))
                        .toElement());
            row.addElement(cell);
            tableBody.addElement(row);
            accessibleIds.add(record.getId());
            }

            if (flag != 0){
                break;
            }
        }
        parentDiv.addElement(resourceSectionDiv);
        final String fieldSetFormName = formId;
        parentDiv.addElement(FormFields.hiddenInput(fieldSetFormName,
                fieldSetFormName, CollectionStrings.join(accessibleIds)));
    }

    /**
     * Builds the session div with permission pool.
     *
     * @param bundle The resource bundle
     * @param context The view context
     * @param sessionDetails The session details to display
     * @param permissionPool The permission pool
     * @return Generated Div element
     */
    public static Div buildSessionDivWithPool(
            final ResourceBundle bundle,
            final ViewContext context,
            final SessionDetails sessionDetails,
            final PermittedObjectPool permissionPool) {
        final Div sessionDetailsDiv = new Div();
        sessionDetailsDiv.setID(decodeString(-3694, -19664));
        sessionDetailsDiv.setClass(decodeString(-3810, -19816));

        final Div resourceSection = FormFields.newDiv(decodeString(-3623, -13232));

        // Add facility section
        addResourceSection(resourceSection, ResourceKind.FACILITY,
            sessionDetails.getFacilities(), bundle, context, permissionPool,
            decodeString(-3834, 13644));

        // Add instructor section
        addResourceSection(resourceSection, ResourceKind.INSTRUCTOR,
            sessionDetails.getInstructors(), bundle, context, permissionPool,
            decodeString(-3766, -687));

        // Add training resource section
        addResourceSection(resourceSection, ResourceKind.TRAINING_RESOURCE,
            sessionDetails.getTrainingResources(), bundle, context, permissionPool,
            decodeString(-3750, -23368));

        sessionDetailsDiv.addElement(resourceSection);

        return sessionDetailsDiv;
    }

    /**
     * Builds an element for target selection with radio choices.
     *
     * @param context The view context
     * @param formName The form name
     * @param targetCandidates Map of target candidates
     * @param selectedTarget The currently selected target
     * @return Generated Element
     */
    public static Element buildSelectorElement(
            final ViewContext context, final String formName,
            final Map<String, SearchCriteria> targetCandidates,
            final CourseEntry selectedTarget) {
        final String nameField = formName + decodeString(-3707, -1300);

        final ScheduleItem popupSelectorItem = new ScheduleItem(
                nameField, formName, decodeString(-3723, -17800),
                decodeString(-3723, -17800), null, false, true);
        popupSelectorItem.setHidden(true);
        int flag = getPendingFlag();
        context.getUserSession().registerByName(popupSelectorItem, nameField);

        final PopupSelector selector =
        new PopupSelector(context.getContextManager().getCurrentUser(),
            context.getUserSession(),
            context.getBundle(), popupSelectorItem,
            targetCandidates);

        final boolean hasCandidates = targetCandidates != null && !targetCandidates.isEmpty();
        selector.setHasSelection(hasCandidates);
        final ResourceBundle bundle = context.getBundle();

        final Div selectorElement = new Div().addElement(
        selector.buildSelector().setStyle(decodeString(-3769, -2729)));

        final Div editRadio = new Div();
        editRadio.setClass(decodeString(-3671, -8054));
        editRadio.addElement(FormFields.radio(decodeString(-3631, -16713),
                decodeString(-3632, -9689), decodeString(-3731, -13245),
                !hasCandidates,
                bundle.getString(decodeString(-3732, -6527))).toElement());

        final Div buildRadio = new Div();
        buildRadio.setClass(decodeString(-3671, -8054));
        buildRadio.addElement(FormFields.radio(decodeString(-3780, -29089),
                decodeString(-3632, -9689),
                decodeString(-3723, -17800), hasCandidates,
                bundle.getString(decodeString(-3832, -12288))).toElement());

        final Div copyRadio = new Div();
        copyRadio.setClass(decodeString(-3671, -8054));
        final boolean isCopySelected = selectedTarget != null
                && decodeString(-3707, -1300)
                        .equals(selectedTarget.getMode());
        copyRadio.addElement(FormFields.radio(decodeString(-3665, 5541),
                decodeString(-3632, -9689), decodeString(-3727, -31102), isCopySelected,
                bundle.getString(decodeString(-3785, 3505))).toElement());

        final Div dropdownDiv = new Div();

        dropdownDiv.setClass(decodeString(-3671, -8054));
        final String selectedId = isCopySelected && selectedTarget != null
                ? selectedTarget.getSourceId() : "";
        final String selectedName = isCopySelected && selectedTarget != null
                ? selectedTarget.getSourceName()
                : "";

        addReadOnlyField(dropdownDiv, decodeString(-3693, -14373), bundle.getString(decodeString(-3807, 26484)), selectedId);
        addReadOnlyField(dropdownDiv, decodeString(-3818, 29326), bundle.getString(decodeString(-3720, 24361)), selectedName);

        final Element resultDiv = new Div()
                .addElement(
                new Label()
                .setTagText(
                bundle.getString(decodeString(-3591, 28601))))
                .addElement(editRadio)
                .addElement(
                        buildRadio.addElement(selectorElement.setClass(decodeString(-3617, -26663))))
                .addElement(
                        copyRadio.addElement(dropdownDiv.setClass(decodeString(-3617, -26663))))
                .setClass(decodeString(-3625, -31184));
        if (flag == 0) {
            ViewContext.setGuardArgs(new String[5]);
        }
        return resultDiv;
    }

    /**
     * Adds a disabled, labelled input field.
     * @param input The div to add the field to
     * @param name The field name and ID
     * @param label The label text
     * @param value The value, if any
     *
     **/
    private static void addReadOnlyField(Div input, String name, String label, String value){
        final Input inputElement = new Input(decodeString(-3637, -31330), name);
        inputElement.setClass(decodeString(-3794, -9104));
        inputElement.setDisabled(true);
        if (value != null) {
            inputElement.setValue(value);
        }
        inputElement.setID(name);
        input.addElement(new Label(name).setTagText(label)).addElement(inputElement);
    }

    /**
     * Builds a map selector with popup.
     *
     * @param context The view context
     * @param formName The form name
     * @param targetCandidates Map of target candidates
     * @param attendanceCounts Map of attendance counts
     * @param locked Not used
     * @return Generated HTML string
     */
    public static String buildMapSelector(
        final ViewContext context, final String formName,
        final Map<String, SearchCriteria> targetCandidates,
        final Map<String, Integer> attendanceCounts,
        final boolean locked) {

        final Div popupContainer = new Div();
        popupContainer.setClass(decodeString(-3671, -8054));

        final ResourceBundle bundle = context.getBundle();
        final SearchItem popupItem = createDefaultOption(context, formName);
        popupItem.setSelected(targetCandidates);
        popupItem.setHidden(true);

        final SearchPopup searchPopup = new SearchPopup(context.getContextManager().getCurrentUser(), context.getUserSession(),
                context.getBundle(), popupItem)
                .setSize(PopupSize.MEDIUM);

        searchPopup.setTitle(bundle.getString(decodeString(-3589, -3235)));
        popupContainer.addElement(searchPopup.generate());
        popupContainer.addElement(
                buildMapTable(context, targetCandidates, attendanceCounts));

        return popupContainer.toString();
    }

    /**
     * Builds the map table with target names and quantity information.
     *
     * @param context The view context
     * @param targetCandidates Map of target candidates
     * @param attendanceCounts Map of attendance counts
     * @return Generated HTML string
     */
    protected static String buildMapTable(
        final ViewContext context,
        final Map<String, SearchCriteria> targetCandidates,
        final Map<String, Integer> attendanceCounts) {

        int flag = getDefaultOffset();

        final Div containerDiv = new Div();
        containerDiv.setID(decodeString(-3838, 15564));
        containerDiv.setStyle(decodeString(-3759, 1930));
        containerDiv.setClass(decodeString(-3671, -8054));

        final Table selectedTargetsTable = new Table();
        selectedTargetsTable.setClass(decodeString(-3829, -3119));

        final THead tableHead = new THead();
        final TBody tableBody = new TBody();

        selectedTargetsTable.addElement(tableHead);
        selectedTargetsTable.addElement(tableBody);

        final TR headerRow = new TR();
        final TH typeHeader = new TH();
        typeHeader.setClass(decodeString(-3705, 32332));
        final TH nameHeader = new TH();
        nameHeader.setClass(decodeString(-3699, 28415));
        final TH quantityHeader = new TH();
        quantityHeader.setClass(decodeString(-3699, 28415));
        final TH quantityLabelHeader = new TH();
        quantityLabelHeader.setClass(decodeString(-3705, 32332));

        headerRow.addElement(new TH());
        headerRow.addElement(
                typeHeader.addElement(
                        context.getBundle().getString(decodeString(-3817, 18461))));
        headerRow.addElement(
                nameHeader.addElement(
                        context.getBundle().getString(decodeString(-3682, 656))));
        headerRow.addElement(
                quantityHeader.addElement(
                        context.getBundle().getString(decodeString(-3712, 15352))));
        headerRow.addElement(
                quantityLabelHeader.addElement(
                        context.getBundle().getString(decodeString(-3761, -28765))));

        tableHead.addElement(headerRow);

        containerDiv.addElement(selectedTargetsTable);

        if (targetCandidates != null) {
            for (String key : targetCandidates.keySet()) {
                final Integer quantity = attendanceCounts.isEmpty() ? Integer.valueOf(1) : attendanceCounts.get(key);
                final Input quantityInput = FormFields.hiddenInput(key, key,
                        quantity.toString());
                quantityInput.addAttribute(decodeString(-3752, 10891),
                        targetCandidates.get(key)
                                .getType());
                containerDiv.addElement(quantityInput);
                if (flag != 0){
                    break;
                }

            }
        }

        return containerDiv.toString();
    }

    /**
     * Creates a new SearchItem with default settings.
     *
     * @param context The view context
     * @param index Item index
     * @param formName Form name
     * @return Configured SearchItem
     */
    protected static SearchItem createOptionObject(
        final ViewContext context, final int index, final String formName) {
        final SearchItem popupItem = new SearchItem(index);
        popupItem.setFormName(formName);
        popupItem.setFieldName(formName + decodeString(-3643, -31090));
        popupItem.setFieldId(formName + decodeString(-3643, -31090));
        popupItem.setMultiSelect(true);
        popupItem.setShowClear(true);
        popupItem.setRemovable(true);
        final ResourceBundle bundle = context.getBundle();
        popupItem.setEmptyText(bundle.getString(decodeString(-3802, -10144)));
        context.getUserSession().registerById(popupItem, index);
        return popupItem;
    }

    /**
     * Builds a popup editor element with the default label.
     *
     * @param context The view context
     * @param formName The form name
     * @param creatorCandidates Map of creator candidates
     * @param locked Passed to the popup editor
     * @return Generated HTML string
     */
    public static String buildPopupEditor(final ViewContext context,
        final String formName,
        final Map<String, UserName> creatorCandidates, final boolean locked) {
        return buildPopupEditorWithLabel(context, formName,
            creatorCandidates, locked, true, null);
    }

    /**
     * Builds a popup editor element with a custom label.
     *
     * @param context The view context
     * @param formName The form name
     * @param creatorCandidates Map of creator candidates
     * @param locked Passed to the popup editor
     * @param multiSelect Passed to the button layout
     * @param labelOverride Custom label key; the default key is used when blank
     * @return Generated HTML string
     */
    public static String buildPopupEditorWithLabel(final ViewContext context,
        final String formName,
        final Map<String, UserName> creatorCandidates, final boolean locked,
        final boolean multiSelect, final String labelOverride) {
        final Random random = new Random();
        final ButtonLayout buttonLayout = buildButtonLayout(context,
            random.nextInt(), formName, multiSelect);

        final EditPopup popupEditor = new EditPopup(context.getContextManager().getCurrentUser(),
        context.getUserSession(), context.getBundle(), buttonLayout,
        context.getContextManager().getUserNameFormat(),
        creatorCandidates);
        popupEditor.setTitle(context.getBundle().getString(
        StringUtils.isNotBlank(labelOverride)
                    ? labelOverride
        : decodeString(-3755, -32739)));
        popupEditor.setLocked(locked);

        return popupEditor.generate();
    }

    /**
     * Creates a default SearchItem.
     *
     * @param context The view context
     * @param formName The form name
     * @return Configured SearchItem
     */
    private static SearchItem createDefaultOption(final ViewContext context,
        final String formName) {
        final ResourceBundle bundle = context.getBundle();
        return new SearchItem(new Random().nextInt(), formName,
                formName + decodeString(-3701, -2840), formName + decodeString(-3701, -2840),
                bundle.getString(decodeString(-3589, -3235)), true, true);
    }

    /**
     * Builds a search popup element.
     *
     * @param context The view context
     * @param formName The form name
     * @param targetCandidates Map of target candidates
     * @param locked Passed to the search popup
     * @return Generated Element
     */
    public static Element buildSearchPopupElement(final ViewContext context,
            final String formName, final Map<String, SearchCriteria> targetCandidates,
            final boolean locked) {

        final ResourceBundle bundle = context.getBundle();

        final ElementContainer container = new ElementContainer();

        final SearchItem popupItem = createDefaultOption(context, formName);
        popupItem.setSelected(targetCandidates);

        final SearchPopup searchPopup = new SearchPopup(context.getContextManager().getCurrentUser(), context.getUserSession(),
                context.getBundle(), popupItem)
                .setSize(PopupSize.MEDIUM);

        searchPopup.setTitle(bundle.getString(decodeString(-3589, -3235)));
        searchPopup.setLocked(locked);
        container.addElement(searchPopup.generate());

        return container;
    }

    /**
     * Builds a popup selector element.
     *
     * @param context The view context
     * @param formName The form name
     * @param targetCandidates Map of target candidates
     * @param locked Passed to the popup selector
     * @return Generated HTML string
     */
    public static String buildPopupSelector(final ViewContext context,
        final String formName,
            final Map<String, SearchCriteria> targetCandidates,
        final boolean locked) {
        final ScheduleItem scheduleSession = createSession(context, new Random().nextInt(),
        formName);

        PopupSelector popupSelector = new PopupSelector(context.getContextManager().getCurrentUser(),
            context.getUserSession(),
                context.getBundle(), scheduleSession,
            targetCandidates);
        popupSelector
        .setTitle(context.getBundle().getString(decodeString(-3655, -4995)));
        popupSelector.setLocked(locked);

        return popupSelector.generate();
    }

    /**
     * Builds the type tabs for the schedule panel.
     *
     * @param context The view context
     * @param defaultType The default schedule type
     * @return Generated Div containing type tabs
     */
    public static Div buildTypeTabs(final ViewContext context, final ScheduleType2 defaultType) {
        final Div linkContainer = new Div();
        int flag = getDefaultOffset();
        linkContainer.setClass(decodeString(-3791, 28239));
        linkContainer.setID(decodeString(-3635, -20116));

        // Add type tab links
        for (final ScheduleType2 currentType : ScheduleType2.values()) {
            final LabeledControl typeRadio = FormFields.radio(currentType.name(), decodeString(-3683, -6608),
                    currentType.name(),
                    defaultType == currentType,
                    currentType.getLabel(context.getBundle()));
            typeRadio.getLabel().setStyle(decodeString(-3669, -10588));
            linkContainer.addElement(typeRadio.toElement());
            if (flag != 0){
                break;
            }
        }

        linkContainer.addElement(FormFields.placeholder(decodeString(-3587, -6375)));
        linkContainer.addElement(FormFields.placeholder(decodeString(-3618, -8005)));
        linkContainer.addElement(FormFields.placeholder(decodeString(-3652, -30701)));
        linkContainer.addElement(FormFields.placeholder(decodeString(-3730, -643)));

        return linkContainer;
    }

    /**
     * Builds a detail form for editing or adding schedule items.
     *
     * @param context The view context
     * @param dateFilter The date filter
     * @param sessionCreatorCandidates Map of session creator candidates
     * @param instructorCandidates Map of instructor candidates
     * @param attendeeCounts Map of candidates for the map selector
     * @param linkedWorkflowId Map of counts for the map selector
     * @param startDate The default date
     * @param workflow The course being scheduled
     * @param chargeEntity The charge entity (if any)
     * @param selectedTarget The selected course
     * @param formName Values joined into a hidden field
     * @return A configured form object
     */
    public static Form buildDetailForm(final ViewContext context, final DateFilter dateFilter,
        final Map<String, SearchCriteria> sessionCreatorCandidates,
        final Map<String, UserName> instructorCandidates,
        final Map<String, SearchCriteria> attendeeCounts,
        final Map<String, Integer> linkedWorkflowId,
        final Date startDate,
        final Course workflow, final ChargeRecord chargeEntity,
        final CourseEntry selectedTarget,
        final List<String> formName) {
        int flag = getDefaultOffset();
        final ResourceBundle bundle = context.getBundle();

        final Form workflowForm = new Form();
        workflowForm.setName(decodeString(-3593, 25500));
        workflowForm.setMethod(decodeString(-3668, -10907));

        workflowForm.addElement(FormFields.contextFields((ViewContext) context));

        // Add hidden fields
        workflowForm.addElement(FormFields.hiddenField(decodeString(-3604, -20865),
                workflow == null ? "" : workflow.getId()));
        workflowForm.addElement(FormFields.hiddenField(decodeString(-3595, 9605),
                workflow == null ? "" : Joiner.on("").skipNulls().join(formName)));

        workflowForm.setClass(decodeString(-3716, -20206));

        final FieldSet detailSection = new FieldSet();
        detailSection.addElement(new Legend(bundle.getString(decodeString(-3768, -7527))));

        // Add workflow title field
        detailSection.addElement(buildWorkflowElement(context, workflow));
        detailSection.addElement(buildNameField(bundle, chargeEntity));
        detailSection.addElement(buildCodeField(bundle, chargeEntity));

        final DateRange<Date> dateRange = computeDateRange(startDate, chargeEntity,
                selectedTarget);
        detailSection.addElement(buildDateRangeElement(context,
        dateRange.start.orNull(),
            dateRange.end.orNull()));

        detailSection.addElement(buildOwnerField(context, dateFilter, chargeEntity));
        detailSection.addElement(buildLocaleField(bundle, context.getLocale(), chargeEntity));

        workflowForm.addElement(detailSection);

        final FieldSet schedulingSection = new FieldSet();
        schedulingSection.addElement(new Legend(bundle.getString(decodeString(-3777, -22001))));

        schedulingSection.addElement(buildSelectorElement(context, decodeString(-3593, 25500),
                sessionCreatorCandidates, selectedTarget));
        schedulingSection.addElement(buildPopupEditor(context, decodeString(-3593, 25500),
                instructorCandidates, false));
        schedulingSection.addElement(buildMapSelector(context,
        decodeString(-3593, 25500), attendeeCounts, linkedWorkflowId, false));

        workflowForm.addElement(schedulingSection);

        if (ViewContext.getGuardArgs() == null) {
            flag++;
            setPendingFlag(flag);
        }

        return workflowForm;
    }

    /**
     * Computes the date range for the schedule.
     *
     * @param startDate The start date
     * @param chargeEntity The charge entity
     * @param selectedTarget The selected course
     * @return A date range
     */
    private static DateRange<Date> computeDateRange(final Date startDate, final CourseFilter chargeEntity,
            final CourseEntry selectedTarget) {
        Date computedStartDate, computedEndDate;

        computedStartDate = computedEndDate = startDate;

        if (selectedTarget != null) {
            final DateRange dateRange = Clock.convertRange(
                new DateRange<Timestamp>(selectedTarget
                            .getStartTime(), selectedTarget.getEndTime()),
                    chargeEntity.getTimeZone());

            computedStartDate = (Date) dateRange.start.orNull();
            computedEndDate = (Date) dateRange.end.orNull();
        }

        return new DateRange<Date>(computedStartDate, computedEndDate);
    }

    /**
     * Builds a pair form with various input elements.
     *
     * @param context The view context
     * @param dateFilter The date filter
     * @param sessionCreatorCandidates Map of session creator candidates
     * @param ownerDetails The owner details (ID and name)
     * @param startDate The start date
     * @return A configured element
     */
    public static Element buildPairForm(final ViewContext context, final DateFilter dateFilter,
            final Map<String, SearchCriteria> sessionCreatorCandidates,
            final Pair<String, UserName> ownerDetails,
            final Date startDate) {
        final Form pairForm = context.newFormWithCsrfToken(context.getBaseUrl());
        pairForm.setName(decodeString(-3593, 25500));
        pairForm.setClass(decodeString(-3716, -20206));
        pairForm.addElement(buildSizedInput(context, decodeString(-3593, 25500), "", 40, 85, true));
        pairForm.addElement(buildPopupEditorWithLabel(context, decodeString(-3593, 25500),
                ImmutableMap.of(ownerDetails.first,
                        ownerDetails.second),
                true, false,
                decodeString(-3650, 7038)));
        pairForm.addElement(buildPopupSelector(context, decodeString(-3593, 25500),
                sessionCreatorCandidates, true));
        pairForm.addElement(buildDateElement(context, startDate));
        pairForm.addElement(buildSelectInput(context, decodeString(-3593, 25500), ""));

        return pairForm;
    }

    /**
     * Builds a pair form with map and search popup elements.
     *
     * @param context The view context
     * @param dateFilter The date filter
     * @param targetCandidates Map of target candidates
     * @param attendanceCounts Map of attendance counts
     * @param ownerDetails The owner details (ID and name)
     * @param startDate The start date
     * @return A configured element
     */
    public static Element buildPairFormWithMap(final ViewContext context, final DateFilter dateFilter,
            final Map<String, SearchCriteria> targetCandidates,
            final Map<String, Integer> attendanceCounts,
            final Pair<String, UserName> ownerDetails,
            final Date startDate) {

        final Form pairForm = context.newFormWithCsrfToken(context.getBaseUrl());
        pairForm.setName(decodeString(-3593, 25500));
        pairForm.setClass(decodeString(-3716, -20206));
        pairForm.addElement(buildSizedInput(context, decodeString(-3593, 25500), "", 40, 85, true));
        pairForm.addElement(buildPopupEditorWithLabel(context, decodeString(-3593, 25500),
                ImmutableMap.of(ownerDetails.first,
                        ownerDetails.second),
                true, false,
                decodeString(-3650, 7038)));
        pairForm.addElement(buildSearchPopupElement(context, decodeString(-3593, 25500),
                targetCandidates, true));
        pairForm.addElement(buildMapTable(context,
                targetCandidates, attendanceCounts));
        pairForm.addElement(buildDateElement(context, startDate));
        pairForm.addElement(buildSelectInput(context, decodeString(-3593, 25500), ""));

        return pairForm;
    }

    /**
     * Builds a list of links, one per schedule type, marking the active type.
     *
     * @param access The user's access rights (not used)
     * @param resourceBundle The resource bundle
     * @param userGroupExternalKeys Set of user group external keys
     * @param startDate The start date
     * @param activeType The currently active schedule type
     * @param linkedId Passed to each link
     * @param extraParameter Passed to each link
     * @return The div holding the list of links
     */
    public static Div buildTypeList(final AccessRights access, final ResourceBundle resourceBundle,
            final Set<String> userGroupExternalKeys,
            final Date startDate,
            final ScheduleType2 activeType,
            final String linkedId,
            final String extraParameter) {
        final Div mainContainer = new Div();
        mainContainer.setClass(decodeString(-3642, 32570));

        final UL typeList = new UL();
        int flag = getPendingFlag();

        for (final ScheduleType2 currentType : ScheduleType2.values()) {
            final A linkTag = currentType.toLink(resourceBundle,
                    userGroupExternalKeys, startDate,
                    linkedId, extraParameter);
            if (currentType == activeType) {
                linkTag.setClass(decodeString(-3837, -14604));
            }
            typeList.addElement(new LI().addElement(linkTag));
            if (flag == 0){
                break;
            }
        }
        mainContainer.addElement(typeList);

        return mainContainer;
    }

    /**
     * Builds the workflow title element for the schedule entry detail form.
     *
     * @param context The view context
     * @param workflow The course being scheduled
     * @return A configured element
     */
    protected static Element buildWorkflowElement(final ViewContext context, final Course workflow) {
        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        fieldContainer.addElement(buildTitledElement(context, decodeString(-3604, -20865),
                decodeString(-3620, 10900),
                decodeString(-3593, 25500),
                decodeString(-3593, 25500),
                decodeString(-3739, -16025), decodeString(-3737, -31800),
                decodeString(-3739, -16025), workflow));

        return fieldContainer;
    }

    /**
     * Builds a titled element for the schedule entry detail form and registers
     * its target list when no workflow is given.
     *
     * @param context The view context
     * @param formId The field name of the target list
     * @param fieldName The title field name
     * @param popupName The name under which the target list is registered
     * @param popupFormName The form name of the target list
     * @param linkText Not used
     * @param labelKey The label key of the title field
     * @param actionName The action attribute of the browse button
     * @param workflow The workflow being edited
     * @return A configured element
     */
    protected static Element buildTitledElement(final ViewContext context, final String formId,
            final String fieldName,
            final String popupName,
            final String popupFormName,
            final String linkText,
            final String labelKey,
            final String actionName,
            final Course workflow) {
        final List<NavItem> navigationItems = Lists.newArrayList(NavItem.ADMIN,
        NavItem.SUPPORT, NavItem.GUEST);
        if (workflow == null) {
            final TargetListPanel targetListItem = new TargetListPanel(
                    popupName);
            targetListItem.setTypes(navigationItems);
            targetListItem.setFormName(popupFormName);
            targetListItem.setFieldName(formId);
            targetListItem.setFieldId(fieldName);
            targetListItem.setMultiSelect(false);
            targetListItem.setShowClear(true);
            targetListItem.setSearchable(true);
            targetListItem.initialize();
            targetListItem
            .setCallback(decodeString(-3815, 20019));

            context.getUserSession().registerByName(targetListItem, popupName);
        }

        return buildTitleInput(context, formId, fieldName, popupName,
                labelKey, actionName, workflow);
    }

    /**
     * Builds the title input for the schedule.
     *
     * @param context The view context
     * @param formId Not used
     * @param fieldName The field name
     * @param popupName The popup name set on the browse button
     * @param labelKey The label key
     * @param actionName The action attribute of the browse button
     * @param workflow The course being scheduled
     * @return A configured element
     */
    protected static Element buildTitleInput(final ViewContext context, final String formId,
            final String fieldName,
            final String popupName,
            final String labelKey,
            final String actionName,
            final Course workflow) {
        final ResourceBundle bundle = context.getBundle();

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3675, -23537));
        final CheckBox titleCheckbox = FormFields.textField(fieldName, "", 500, 40,
                context.getResourceString(labelKey)).setMandatory(true).addValidation(bundle);
        if (workflow != null) {
            final String titleAndId = context.getTitleAndIdFormat().format(
            new TitleAndId(workflow.getPrimaryBundle().getTitle(),
                        workflow.getCourseCode()));

            titleCheckbox.getInput().setValue(titleAndId);
            titleCheckbox.getInput().setDisabled(true);
        }
        fieldContainer.addElement(titleCheckbox.toElement());

        if (workflow == null) {
            final Button browseButton = FormFields.button(
                    bundle.getString(decodeString(-3729, 14069)),
                    true, CONST_E);
            browseButton
                    .addAttribute(decodeString(-3664, -374), actionName);
            browseButton.addAttribute(decodeString(-3823, -4469),
                    popupName);
            fieldContainer.addElement(browseButton);
        }

        return fieldContainer;
    }

    /**
     * Builds the name field for the schedule entry detail form.
     *
     * @param bundle The resource bundle
     * @param charge The charge entity
     * @return The HTML string for the name field
     */
    protected static String buildNameField(final ResourceBundle bundle, final CourseFilter charge) {
        final String titleValue = charge == null ? "" : charge.getName();

        final CheckBox nameField = FormFields.textInput(decodeString(-3782, 15507),
        titleValue, bundle.getString(decodeString(-3696, -18432)));
        nameField.getInput().setSize(40);
        nameField.getInput().setMaxlength(255);

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        fieldContainer.addElement(nameField.toElement());

        return fieldContainer.toString();
    }

    /**
     * Builds the code field for the schedule entry detail form.
     *
     * @param bundle The resource bundle
     * @param charge The charge entity
     * @return The HTML string for the code field
     */
    protected static String buildCodeField(final ResourceBundle bundle, final CourseFilter charge) {
        final String codeValue = charge == null ? "" : charge.getCode();

        final CheckBox codeField = FormFields.textInput(CONST_Q, codeValue,
        bundle.getString(decodeString(-3816, 19309)));
        codeField.getInput().setSize(40);
        codeField.getInput().setMaxlength(85);
        codeField.addValidation(bundle);

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        fieldContainer.addElement(codeField.toElement());

        return fieldContainer.toString();
    }

    /**
     * Builds the owner field for the schedule entry detail form.
     *
     * @param context The view context
     * @param dateFilter The date filter
     * @param charge The charge entity
     * @return The HTML string for the owner field
     */
    protected static String buildOwnerField(final ViewContext context, final DateFilter dateFilter,
            final CourseFilter charge) {
        final String ownerValue = charge == null ? "" : charge.getDescription();

        final FormField ownerField = FormFields.textArea(decodeString(-3648, 25479),
            ownerValue, 10, 45,
        context.getBundle().getString(decodeString(-3691, 1232)),
                dateFilter);
        if (dateFilter != null) {
            ownerField.getField().setClass(decodeString(-3598, -29707));
        }

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        fieldContainer.addElement(ownerField.toElement());

        return fieldContainer.toString();
    }

    /**
     * Builds the locale field for the schedule entry detail form.
     *
     * @param bundle The resource bundle
     * @param locale The user's locale
     * @param charge The course filter entity
     * @return The HTML string for the locale field
     */
    protected static String buildLocaleField(final ResourceBundle bundle,
        final Locale locale,
            final CourseFilter charge) {
        final List localeOptions = FormFields
                .localeOptions(charge == null ? null : charge.getLanguage(),
                        locale, NavItem.ADMIN, false);

        final SelectField localeField = new SelectField(CONST_T,
        bundle.getString(decodeString(-3597, 4050)),
                CONST_T, localeOptions, locale);

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        fieldContainer.addElement(localeField.toElement());

        return fieldContainer.toString();
    }

    /**
     * Builds the date range element with the same start and end date.
     *
     * @param context The view context
     * @param date The date
     * @return The date range element
     */
    protected static Element buildDateElement(final ViewContext context, final Date date) {
        return buildDateRangeElement(context, date, date);
    }

    /**
     * Builds the date range element for the schedule entry detail form.
     *
     * @param context The view context
     * @param date The start date
     * @param endDate The end date
     * @return The date range element
     */
    protected static Element buildDateRangeElement(final ViewContext context, final Date date,
            final Date endDate) {
        return DateRangeFields.create(context,
                decodeString(-3593, 25500), decodeString(-3814, -24641), decodeString(-3814, -24641), date,
                endDate, true);
    }

    /**
     * Builds a sized input for the schedule entry detail form.
     *
     * @param context The view context
     * @param labelKey The prefix of the field name
     * @param linkedWorkflowName The initial value
     * @param formLength The field size
     * @param maxLength The maximum input length
     * @param required Whether validation is added
     * @return The HTML string for the sized input
     */
    protected static String buildSizedInput(final ViewContext context, final String labelKey,
            final String linkedWorkflowName,
            final int formLength,
            final int maxLength,
        final boolean required) {
        final CheckBox sizedInput = FormFields.textInput(labelKey + "" + CONST_C,
                linkedWorkflowName,
                context.getResourceString(decodeString(-3789, -23195)));
        sizedInput.getInput().setSize(formLength);
        sizedInput.getInput().setMaxlength(maxLength);
        if (required) {
            sizedInput.addValidation(context.getBundle());
        }
        return FormFields.rowDiv().addElement(sizedInput.toElement()).toString();
    }

    /**
     * Builds a small text area for the schedule entry detail form.
     *
     * @param context The view context
     * @param labelKey The prefix of the field name
     * @param linkedWorkflowName The initial value
     * @return The HTML string for the text area
     */
    protected static String buildSelectInput(final ViewContext context, final String labelKey,
            final String linkedWorkflowName) {
        final FormField selectInput = FormFields.simpleTextArea(labelKey + "" + decodeString(-3776, -5),
                linkedWorkflowName, 3, 30, context.getResourceString(decodeString(-3788, 1821)));

        return FormFields.rowDiv().addElement(selectInput.toElement())
                .toString();
    }

    /**
     * Builds the error message div.
     *
     * @return Generated Div
     */
    protected Div buildErrorDiv() {
        final Div mainDiv = FormFields.newDiv(decodeString(-3781, -11814));
        mainDiv.setID(decodeString(-3676, -28262));
        mainDiv.addElement(context.getBundle().getString(decodeString(-3751, 30149)));
        return mainDiv;
    }

    /**
     * Builds a map of time options for the day.
     *
     * @return A map of times as string representations.
     */
    protected static Map<String, String> buildTimeOptions() {
        final Map<String, String> results = new LinkedHashMap<>();
        int flag = getDefaultOffset();
        int index = 0;
        while (index < 24) {
            StringBuilder key = new StringBuilder();
            if (index < 10) {
                key.append("" + String.valueOf(index));
                if(flag != 0) {
                    key.append(String.valueOf(index));
                }
            } else {
                key.append(String.valueOf(index));
            }

            String firstOption = key.toString()
                    + decodeString(-3654, -21702);
            results.put(firstOption, firstOption);

            String secondOption = key.toString()
                    + decodeString(-3667, -17648);
            results.put(secondOption, secondOption);

            if(flag != 0){
                break;
            }

            ++index;
        }

        return results;
    }

    /**
     * Adds a labelled select to the given container.
     *
     * @param options The options for the select
     * @param name The name of the select
     * @param title The title of the select
     * @param selectedValue The selected value
     * @param container The container to add the select to
     */
    protected static void addPairSelect(final Map<String, String> options,
        final String name,
        final String title, final String selectedValue, final Div container) {

        Div selectContainer = new Div();
        selectContainer.setClass(decodeString(-3671, -8054));
        final SelectField selectField = new SelectField(name, title, name,
                options, selectedValue);
        selectContainer.addElement(selectField.getLabel());
        selectContainer.addElement(selectField.getSelect());
        container.addElement(selectContainer);
    }

    /**
     * Adds a labelled integer field to the given container.
     *
     * @param bundle The resource bundle
     * @param labelKey The field name
     * @param title The title of the field
     * @param count The current value
     * @param container The container to add the field to
     */
    protected static void addLabeledField(final ResourceBundle bundle, final String labelKey,
            final String title,
            final int count, final Div container) {

        final Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(-3671, -8054));
        final Label label = new Label(labelKey).addElement(title);
        final Element integerField =
             FormFields.integerField(bundle,
                labelKey, count, 1, 7, null, true);
        fieldContainer.addElement(label);
        fieldContainer.addElement(integerField);
        container.addElement(fieldContainer);
    }

    /**
     * Builds the footer of the schedule body.
     *
     * @return The footer div
     */
    protected Div buildFooter() {
        final Div mainDiv = FormFields.newDiv(decodeString(-3585, 17537));
        final Div footerDiv = FormFields.newDiv(decodeString(-3790, -18847));
        mainDiv.addElement(footerDiv);
        return mainDiv;
    }

    /**
     * Builds the navigation section.
     *
     * @return Generated Div
     */
    protected Div buildNavigation() {
        final Div mainDiv = FormFields.newDiv(decodeString(-3711, -16546));
        final Div datePickerRow = FormFields.newDiv(decodeString(-3684, 19285));
        mainDiv.addElement(datePickerRow);
        datePickerRow.addElement(buildDatePicker());
        final Div rangeDiv = FormFields.newDiv(decodeString(-3804, 19171));
        datePickerRow.addElement(rangeDiv);
        rangeDiv.addElement(buildIconLink(IconType.ARROW_LEFT,
            prefixed(decodeString(-3756, -16845)), decodeString(-3801, -8918)));
        final Span currentDateSpan = new Span();
        currentDateSpan.setClass(decodeString(-3688, 23600));
        currentDateSpan.setID(prefixed(decodeString(-3805, -30751)));
        rangeDiv.addElement(currentDateSpan);
        rangeDiv.addElement(
                buildIconLink(IconType.ARROW_RIGHT,
                prefixed(decodeString(-3735, -18125)),
                decodeString(-3748, 15455)));

        Div rightDiv = FormFields.newDiv(decodeString(-3690, -28900));

        if (ResourceType.INTEGRATED_INSTRUCTOR.equals(resourceType)) {

            List<ComponentActionItem> actions = Lists.newArrayList();
            final ComponentActionItem savedIntegrationParameters = new ComponentActionItem(
                    context.getResourceString(decodeString(-3839, 12400)),
                    decodeString(-3633, -22364));
            actions.add(savedIntegrationParameters);

            final ComponentActionItem preIntegrationParameters = new ComponentActionItem(
                    context.getResourceString(decodeString(-3724, -9078)),
                    decodeString(-3825, 21430));
            preIntegrationParameters.setDisplayHrUnderAction(true);
            actions.add(preIntegrationParameters);

            final ComponentActionItem addParameters = new ComponentActionItem(
                    context.getResourceString(decodeString(-3800, -17970)),
                    decodeString(-3745, 9916));
            actions.add(addParameters);

            final ComponentActionItem loadParameters = new ComponentActionItem(
                    context.getResourceString(decodeString(-3680, 19372)),
                    decodeString(-3806, 4296));
            actions.add(loadParameters);

            final ActionGroup actionGroup = ActionGroup.of(
                    decodeString(-3746, -14741),
                    actions.toArray(new ComponentActionItem[actions.size()]));

            actionGroup.setAlignRight(true);
            rightDiv.addElement(actionGroup.generate());
            rightDiv.addElement(new Div().setID(decodeString(-3706, -2813)));
            rightDiv.addElement(SearchFilterFactory.generateSaveDiv(context, SearchFilterFactory.RESOURCE_PLANNER_SETTING_PARAMETERS
                    , null));
        }

        datePickerRow.addElement(rightDiv);

        if(resourceType.isIntegrated() && selectedStatus!=null){
            mainDiv.addElement(FormFields.hiddenField(decodeString(-3715, 16478), selectedStatus.name()));
        }

        return mainDiv;
    }

    /**
     * Builds the date picker section.
     *
     * @return Generated Div
     */
    protected Div buildDatePicker() {
        final Div mainDiv = FormFields.newDiv(decodeString(-3594, 21849));
        final Div mainRow = FormFields.newDiv(decodeString(-3626, -2452));
        mainDiv.addElement(mainRow);
        final Div dateCol = FormFields.newDiv(decodeString(-3796, 18449));
        dateCol.addElement(
                EKPDate.dateSelectorAllowClearWithCallback(context.getBundle(),
                decodeString(-3659, -26167),
                "", 20,
                new Timestamp(dateTime.getMillis()), context.getContextManager().getSettings()
                .getDateFormat(), context.calendarFactory(),
                true,
                decodeString(-3710, -3621), context.timeZone()));

        mainRow.addElement(dateCol);
        final Div buttonCol = FormFields.newDiv(decodeString(-3820, -9825));
        mainRow.addElement(buttonCol);
        final Div buttonSpan = FormFields.newDiv(decodeString(-3744, -4265));
        mainDiv.addElement(buttonSpan);

        buttonSpan.addElement(ActionButton
                .of(prefixed(decodeString(-3679, -6718)),
                        context.getResourceString(decodeString(-3622, -13271)))
                .setStyleClass(decodeString(-3840, -3006)).generate());

        return mainDiv;
    }

    /**
     * Gets the given value prefixed with the base URL.
     *
     * @param candidate The value to prefix
     * @return The prefixed value
     */
    protected String prefixed(final String candidate) {
        return baseUrl + candidate;
    }

    /**
     * Builds an icon link.
     *
     * @param iconType The icon type
     * @param linkId The link ID
     * @param labelKey The label key
     * @return The icon link
     */
    protected A buildIconLink(final IconType iconType,
        final String linkId, final String labelKey) {
        final A iconLink = new A();
        iconLink.addAttribute(decodeString(-3813, 25266), decodeString(-3733, -31084));
        iconLink.setHref(decodeString(-3709, 24561));
        iconLink.setID(linkId);
        iconLink.addElement(iconType.getIcon());
        iconLink.addAttribute(decodeString(-3762, -17604),
                context.getResourceString(labelKey));

        return iconLink;
    }

    /**
     * Builds a button layout and registers it in the user session.
     *
     * @param context The view context
     * @param index The index
     * @param name The name
     * @param multiSelect Passed to the button layout
     * @return The button layout
     */
    protected static ButtonLayout buildButtonLayout(
        final ViewContext context,
        final int index, final String name, final boolean multiSelect) {
        final ButtonLayout buttonLayout = new ButtonLayout(index);
        buttonLayout.setFormName(name);
        buttonLayout.setFieldName(name + decodeString(-3760, -9539));
        buttonLayout.setFieldId(name + decodeString(-3760, -9539));
        buttonLayout.setMultiSelect(multiSelect);
        buttonLayout.setRemovable(true);
        buttonLayout.setShowClear(true);

        context.getUserSession().registerById(buttonLayout, index);

        return buttonLayout;
    }

    /**
     * Creates a session item and registers it in the user session.
     *
     * @param context The view context
     * @param index The index
     * @param name The name
     * @return The session item
     */
    protected static ScheduleItem createSession(final ViewContext context, final int index,
            final String name) {
        final ScheduleItem sessionItem = new ScheduleItem(index,
        name, name + decodeString(-3795, 4051),
            name + decodeString(-3795, 4051), null, true, true);
        sessionItem.setRemovable(true);
        context.getUserSession().registerById(sessionItem, index);
        return sessionItem;
    }

    /** {@inheritDoc} */
    @Override
    public String generate() {
        Div container = FormFields.classDiv(resourceType.isIntegrated() ? decodeString(-3836, 29825) : decodeString(-3644, -10147));
        if(!resourceType.isIntegrated()) {
            container.addElement(FormFields.newDiv(decodeString(-3771, -13943)));
        }
        container.addElement(buildContentArea());
        container.addElement(buildScheduleBody());
        return container.toString();
    }

    /**
     * Builds the content area of the schedule panel.
     *
     * @return A div object representing the content area
     */
    protected Div buildContentArea() {
        final Div resourcesSection = FormFields.newDiv(decodeString(-3624, 25064));
        resourcesSection.addAttribute(decodeString(-3779, -11450), decodeString(-3719, 2477));
        resourcesSection.addAttribute(decodeString(-3713, -25427), decodeString(-3819, 17187));

        final Div panelDiv = FormFields.newDiv(decodeString(-3742, 20974));
        resourcesSection.addElement(panelDiv);

        if(resourceType.hasToolbar()) {
            panelDiv.addElement(buildToolbar());
        }


        panelDiv.addElement(buildMainSection());

        return resourcesSection;
    }

    /**
     * Builds the main section of the schedule panel.
     *
     * @return A div object representing the main section
     */
    protected Div buildMainSection() {
        final Div panelDiv = FormFields.newDiv(decodeString(-3765, -21193));
        panelDiv.addElement(buildTopSection());
        panelDiv.addElement(buildDetailSection());
        return panelDiv;
    }

    /**
     * Builds the detail section of the schedule panel.
     *
     * @return A div object representing the detail section
     */
    protected Div buildDetailSection() {
        final Div detailSection = FormFields.newDiv(decodeString(-3586, -21075));

        final Div panelRight = FormFields.newDiv(decodeString(-3658, -19358));
        detailSection.addElement(buildNavigation());
        detailSection.addElement(panelRight);
        return detailSection;
    }

    /**
     * Builds the top section of the schedule panel.
     *
     * @return A div object representing the top section
     */
    protected Div buildTopSection() {
        final Div topSection = FormFields.newDiv(decodeString(-3672, -28576));

        if(resourceType.isIntegrated()){
            topSection.addElement(buildInstructorTable());
        }

        topSection.addElement(createTopDiv());
        topSection.addElement(buildActionTabs());
        topSection.addElement(buildErrorDiv());

        return topSection;
    }

    /**
     * Builds the instructor toolbar for the schedule panel.
     *
     * @return A div object representing the instructor toolbar
     */
    protected Div buildInstructorTable() {
        final Div instructorToolbarCard = FormFields.newDiv(decodeString(-3590, -9011));

        final List<ListEntry> searchItems = buildSearchItems();
        final ListItem listItem = new ListItem(decodeString(-3775, 28859), formName,
                decodeString(-3775, 28859), decodeString(-3775, 28859), null, searchItems, false, true);

        final ToolbarPanel toolbar = new ToolbarPanel(context.getContextManager().getCurrentUser(), context.getUserSession(),
                context.getBundle(), listItem);

        toolbar.setShowToolbar(true);
        toolbar.setLabelKey(decodeString(-3777, -22001));
        toolbar.setCallback(decodeString(-3630, 22666));
        toolbar.setFormName(decodeString(-3725, -25463));
        listItem.register(context.getUserSession());

        instructorToolbarCard.addElement(toolbar.generate());

        return instructorToolbarCard;

    }

    /**
     * Builds the search items for instructor-related fields.
     *
     * @return A list of list entries
     */
    private List<ListEntry> buildSearchItems() {
        final List<ListEntry> searchItems = Lists.newArrayList();

        final ScheduleItem instructorName = new ScheduleItem(
                decodeString(-3686, 4786), formName,
                decodeString(-3686, 4786),
                decodeString(-3686, 4786), null, false, true);

        final ButtonLayout subject = new ButtonLayout(
                decodeString(-3736, 720), formName,
                decodeString(-3736, 720),
                decodeString(-3736, 720), "", false, true);

        final SearchItem instructorSearchDefaults = new SearchItem(
                decodeString(-3812, 32327), formName,
                decodeString(-3812, 32327),
                decodeString(-3812, 32327), "", false,
                true);

        searchItems.add(instructorName);
        searchItems.add(subject);
        searchItems.add(instructorSearchDefaults);

        return searchItems;

    }

    /**
     * Builds the toolbar for the schedule panel.
     *
     * @return A div object representing the toolbar
     */
    protected Div buildToolbar() {
        int flag = getDefaultOffset();
        final Div toolbarDiv = FormFields.newDiv(decodeString(-3684, 19285));

        if (ResourceType.INTEGRATED_INSTRUCTOR.equals(resourceType)) {
            toolbarDiv.addElement(ActionButton.withIcon(decodeString(-3704, 5689),
                    context.getResourceString(decodeString(-3588, 2913)),
                    IconType.REFRESH).setStyleClass(decodeString(-3772, 27053)).generate());

            if (editable) {
                toolbarDiv.addElement(ActionButton.withIcon(
                        prefixed(decodeString(-3763, 3192)),
                        context.getResourceString(decodeString(-3830, 12738)),
                        IconType.PLUS).setStyleClass(decodeString(-3772, 27053)).generate());
            }
            toolbarDiv
                    .addElement(ActionButton
                            .iconOnly(prefixed(
                            decodeString(-3698, 11133)), "",
                            IconType.RESIZE_SMALL)
                    .setBordered(false)
                            .setTooltip(context.getResourceString(
                                    decodeString(-3722, 7674)))
                            .setStyleClass(decodeString(-3772, 27053))
                            .generate());
            toolbarDiv.addElement(FormFields.hiddenInput(decodeString(-3670, 17628),
                    decodeString(-3670, 17628),
                    BooleanStrings.valueOf(readOnly)));
            final Span group3 = new Span();
            group3.setClass(decodeString(-3749, -25675));
            final LabeledControl reuseCheckbox = FormFields.radio(
                    decodeString(-3702, -10668),
                    decodeString(-3674, -14069), null, false,
                    context.getResourceString(decodeString(-3770, 10878)));
            group3.addElement(reuseCheckbox.getInput());
            group3.addElement(reuseCheckbox.getLabel());

            final Span group4 = new Span();
            group4.setClass(decodeString(-3749, -25675));
            final LabeledControl smartListCheckbox = FormFields.radio(
                    decodeString(-3628, 4441),
                    decodeString(-3674, -14069), null, false,
                    context.getResourceString(decodeString(-3793, -3476)));
            group4.addElement(smartListCheckbox.getInput());
            group4.addElement(smartListCheckbox.getLabel());

            final Span group5 = new Span();
            group5.setClass(decodeString(-3749, -25675));
            final LabeledControl headerCheckbox = FormFields.radio(
                    decodeString(-3826, -8111),
                    decodeString(-3674, -14069), null, false,
                    context.getResourceString(decodeString(-3627, -19875)));
            group5.addElement(headerCheckbox.getInput());
            group5.addElement(headerCheckbox.getLabel());

            final Span controlGroup = new Span();
            controlGroup.setClass(decodeString(-3674, -14069));
            controlGroup.addElement(group3);
            controlGroup.addElement(group4);
            controlGroup.addElement(group5);

            toolbarDiv.addElement(controlGroup);
            if(flag == 0){
                return toolbarDiv;
            }
        }

        if (ResourceType.FACILITY.equals(resourceType)
            || ResourceType.TRAINING_RESOURCE.equals(resourceType)) {
            if (editable) {
                toolbarDiv.addElement(ActionButton.withIcon(
                        decodeString(-3726, 6214),
                        context.getResourceString(decodeString(-3830, 12738)),
                        IconType.PLUS).setStyleClass(decodeString(-3772, 27053)).generate());
            } else {
                return toolbarDiv;
            }
            if(flag == 0){
                return toolbarDiv;
            }
        }

        if (ResourceType.INSTRUCTOR.equals(resourceType)
            && editable) {
            toolbarDiv.addElement(ActionButton.withIcon(
                    prefixed(decodeString(-3763, 3192)),
                    context.getResourceString(decodeString(-3830, 12738)),
                    IconType.PLUS).setStyleClass(decodeString(-3772, 27053)).generate());
        }

        return toolbarDiv;

    }

    /**
     * Builds the body of the schedule panel.
     *
     * @return A div object representing the body
     */
    protected Div buildScheduleBody() {
        final Div bodyDiv = new Div();
        int flag = getPendingFlag();
        bodyDiv.setID(baseUrl);
        if (resourceType.isIntegrated() ) {
            bodyDiv.setClass(decodeString(-3700, 13503));
            bodyDiv.addElement(FormFields.newDiv(decodeString(-3771, -13943)));
            if (flag == 0){
                bodyDiv.setClass(decodeString(-3828, -4783));
            }
        } else {
            bodyDiv.setClass(decodeString(-3828, -4783));
        }

        bodyDiv.addElement(buildHeader());
        bodyDiv.addElement(buildFooter());

        final ScheduleCalendar scheduleView =
            new ScheduleCalendar(context, decodeString(-3778, -12152));
        scheduleView.setCompact(false).setEditable(editable);
        bodyDiv.addElement(scheduleView.render(true,
            dateTime.toDate()));

        return bodyDiv;
    }

    /**
     * Builds the status section with the optional checkbox and notification options.
     *
     * @param bundle The resource bundle
     * @param availableInstructors Whether the checkbox is checked
     * @param availableFacilities Whether the notification options are shown
     * @param availableTrainingResources Whether the class-specific texts are shown
     * @param scheduleType The schedule type
     * @return A div object containing the status information
     */
    public static Div buildStatusSection(
            final ResourceBundle bundle,
            final boolean availableInstructors,
            final boolean availableFacilities,
            final boolean availableTrainingResources,
            final ScheduleType2 scheduleType) {
        int flag = getDefaultOffset();
        final Div container = new Div();

        if (availableTrainingResources && ScheduleType2.SCHEDULE_CLASS.equals(scheduleType)) {
            container.addElement(FormFields.checkbox(decodeString(-3717, 31500), null,
                availableInstructors, bundle.getString(decodeString(-3646, 9424))).toElement());
        }
        if (availableFacilities) {
            Div confirmationDiv = new Div();
            confirmationDiv.setID(decodeString(-3678, -1750));

            // Add descriptive text
            if (availableTrainingResources) {
                confirmationDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(-3792, 8643))));
                if(flag != 0){
                    confirmationDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(-3803, 21871))));
                }
            } else {
                confirmationDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(-3803, 21871))));
            }

            Div subcontainerDiv = new Div();
            subcontainerDiv.setClass(decodeString(-3671, -8054));

            // Send per session and do-not-send options
            final CheckBox sendPerSessionCheckbox = FormFields.radio(
                    decodeString(-3638, -17806),
                    decodeString(-3599, -16793),
                Registry.SEND_PER_SESSION.name(),
                Registry.DEFAULT == Registry.SEND_PER_SESSION,
                    bundle.getString(decodeString(-3758, 8730)));
            final CheckBox noMessageCheckbox = FormFields.radio(
                    decodeString(-3641, 15740),
                    decodeString(-3599, -16793),
                Registry.NOT_SEND.name(),
                Registry.DEFAULT == Registry.NOT_SEND,
                    bundle.getString(decodeString(-3743, -12017)));
            subcontainerDiv.addElement(sendPerSessionCheckbox.toElement());
            subcontainerDiv.addElement(noMessageCheckbox.toElement());
            confirmationDiv.addElement(subcontainerDiv);

            container.addElement(confirmationDiv);

        }
        if(container.isEmpty()){
            container.setStyle(decodeString(-3647, 32730));
            container.setClass(decodeString(-3754, -24127));
            container.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(-3687, 22919))));
        }
        return container;
    }

    public static void setPendingFlag(int pendingFlag) {
        SchedulePanel.pendingFlag = pendingFlag;
    }

    public static int getPendingFlag() {
        return pendingFlag;
    }

    public static int getDefaultOffset(){
        int flag = getPendingFlag();
        if(flag == 0){
            return 58;
        } else {
            return 0;
        }
    }

/**
 * Decodes and caches an entry of the string table.
 */
private static String decodeString(int index, int salt) {
    int cacheIndex = ((index ^ 0xfffff11c) & 0xffff);
    if (decodedStrings[cacheIndex] == null) {
        char[] chars = encodedStrings[cacheIndex].toCharArray();
        int key;
        switch (chars[0] & 0xff) {
            case 0: key = 0xf1; break;
            case 1: key = 0x93; break;
            case 2: key = 0x39; break;
            case 3: key = 0xac; break;
            case 4: key = 0x3c; break;
            case 5: key = 0x48; break;
            case 6: key = 0xc5; break;
            case 7: key = 0x3a; break;
            case 8: key = 0xde; break;
            case 9: key = 0xc3; break;
            case 10: key = 0xfa; break;
            case 11: key = 0x5e; break;
            case 12: key = 0x70; break;
            case 13: key = 0x4b; break;
            case 14: key = 0xd6; break;
            case 15: key = 0x5b; break;
            case 16: key = 0xa7; break;
            case 17: key = 0x9; break;
            case 18: key = 0x74; break;
            case 19: key = 0x9d; break;
            case 20: key = 0xb3; break;
            case 21: key = 0xb0; break;
            case 22: key = 0x56; break;
            case 23: key = 0xa9; break;
            case 24: key = 0xe5; break;
            case 25: key = 0x62; break;
            case 26: key = 0xee; break;
            case 27: key = 0xff; break;
            case 28: key = 0x52; break;
            case 29: key = 0x22; break;
            case 30: key = 0x2e; break;
            case 31: key = 0x41; break;
            case 32: key = 0x9b; break;
            case 33: key = 0xd0; break;
            case 34: key = 0x87; break;
            case 35: key = 0x3d; break;
            case 36: key = 0xc0; break;
            case 37: key = 0x32; break;
            case 38: key = 0xbe; break;
            case 39: key = 0x6; break;
            case 40: key = 0x58; break;
            case 41: key = 0x7; break;
            case 42: key = 0x6a; break;
            case 43: key = 0x27; break;
            case 44: key = 0xbb; break;
            case 45: key = 0x45; break;
            case 46: key = 0x77; break;
            case 47: key = 0xec; break;
            case 48: key = 0x24; break;
            case 49: key = 0xaf; break;
            case 50: key = 0xc7; break;
            case 51: key = 0x99; break;
            case 52: key = 0xfe; break;
            case 53: key = 0x5c; break;
            case 54: key = 0x19; break;
            case 55: key = 0xca; break;
            case 56: key = 0xeb; break;
            case 57: key = 0x4a; break;
            case 58: key = 0x7b; break;
            case 59: key = 0x59; break;
            case 60: key = 0x4c; break;
            case 61: key = 0x5a; break;
            case 62: key = 0x9f; break;
            case 63: key = 0x2f; break;
            case 64: key = 0x6d; break;
            case 65: key = 0x73; break;
            case 66: key = 0x65; break;
            case 67: key = 0x61; break;
            case 68: key = 0x1f; break;
            case 69: key = 0x33; break;
            case 70: key = 0x1b; break;
            case 71: key = 0xab; break;
            case 72: key = 0x30; break;
            case 73: key = 0x3f; break;
            case 74: key = 0x86; break;
            case 75: key = 0xe9; break;
            case 76: key = 0xa1; break;
            case 77: key = 0xf9; break;
            case 78: key = 0xfb; break;
            case 79: key = 0x71; break;
            case 80: key = 0x5d; break;
            case 81: key = 0x7f; break;
            case 82: key = 0xda; break;
            case 83: key = 0x63; break;
            case 84: key = 0xdb; break;
            case 85: key = 0x26; break;
            case 86: key = 0x7e; break;
            case 87: key = 0xf4; break;
            case 88: key = 0x47; break;
            case 89: key = 0xb; break;
            case 90: key = 0xf2; break;
            case 91: key = 0x55; break;
            case 92: key = 0xbc; break;
            case 93: key = 0x57; break;
            case 94: key = 0xb9; break;
            case 95: key = 0xb7; break;
            case 96: key = 0x3e; break;
            case 97: key = 0x43; break;
            case 98: key = 0x80; break;
            case 99: key = 0x2; break;
            case 100: key = 0x46; break;
            case 101: key = 0x7d; break;
            case 102: key = 0x18; break;
            case 103: key = 0x5f; break;
            case 104: key = 0x1a; break;
            case 105: key = 0x4d; break;
            case 106: key = 0x4e; break;
            case 107: key = 0x91; break;
            case 108: key = 0xc8; break;
            case 109: key = 0x28; break;
            case 110: key = 0xbf; break;
            case 111: key = 0x94; break;
            case 112: key = 0xfd; break;
            case 113: key = 0xc6; break;
            case 114: key = 0x6b; break;
            case 115: key = 0x1d; break;
            case 116: key = 0x20; break;
            case 117: key = 0xa4; break;
            case 118: key = 0x25; break;
            case 119: key = 0x76; break;
            case 120: key = 0x51; break;
            case 121: key = 0x8e; break;
            case 122: key = 0x13; break;
            case 123: key = 0xef; break;
            case 124: key = 0xcd; break;
            case 125: key = 0x54; break;
            case 126: key = 0xe8; break;
            case 127: key = 0xaa; break;
            case 128: key = 0x6e; break;
            case 129: key = 0xe3; break;
            case 130: key = 0xa8; break;
            case 131: key = 0xd3; break;
            case 132: key = 0x42; break;
            case 133: key = 0xe4; break;
            case 134: key = 0x9a; break;
            case 135: key = 0x98; break;
            case 136: key = 0x79; break;
            case 137: key = 0x92; break;
            case 138: key = 0x29; break;
            case 139: key = 0x89; break;
            case 140: key = 0x90; break;
            case 141: key = 0xcc; break;
            case 142: key = 0xd1; break;
            case 143: key = 0xdf; break;
            case 144: key = 0x9c; break;
            case 145: key = 0x97; break;
            case 146: key = 0x2a; break;
            case 147: key = 0x10; break;
            case 148: key = 0x17; break;
            case 149: key = 0xae; break;
            case 150: key = 0x44; break;
            case 151: key = 0xe7; break;
            case 152: key = 0xfc; break;
            case 153: key = 0x96; break;
            case 154: key = 0xba; break;
            case 155: key = 0xbd; break;
            case 156: key = 0x95; break;
            case 157: key = 0x60; break;
            case 158: key = 0x9e; break;
            case 159: key = 0x12; break;
            case 160: key = 0xb5; break;
            case 161: key = 0xa0; break;
            case 162: key = 0x88; break;
            case 163: key = 0x64; break;
            case 164: key = 0xc; break;
            case 165: key = 0xa3; break;
            case 166: key = 0xc4; break;
            case 167: key = 0x31; break;
            case 168: key = 0xf5; break;
            case 169: key = 0xb4; break;
            case 170: key = 0xd; break;
            case 171: key = 0x8a; break;
            case 172: key = 0x53; break;
            case 173: key = 0x8f; break;
            case 174: key = 0x3; break;
            case 175: key = 0x8c; break;
            case 176: key = 0x21; break;
            case 177: key = 0xa2; break;
            case 178: key = 0x81; break;
            case 179: key = 0x7c; break;
            case 180: key = 0xe; break;
            case 181: key = 0xce; break;
            case 182: key = 0xea; break;
            case 183: key = 0xe2; break;
            case 184: key = 0xed; break;
            case 185: key = 0xf8; break;
            case 186: key = 0xf3; break;
            case 187: key = 0x37; break;
            case 188: key = 0xc9; break;
            case 189: key = 0xad; break;
            case 190: key = 0x0; break;
            case 191: key = 0x50; break;
            case 192: key = 0x1e; break;
            case 193: key = 0x7a; break;
            case 194: key = 0x2c; break;
            case 195: key = 0x67; break;
            case 196: key = 0x68; break;
            case 197: key = 0x66; break;
            case 198: key = 0x72; break;
            case 199: key = 0xf6; break;
            case 200: key = 0x16; break;
            case 201: key = 0xc1; break;
            case 202: key = 0x3b; break;
            case 203: key = 0xe0; break;
            case 204: key = 0x82; break;
            case 205: key = 0xcb; break;
            case 206: key = 0x40; break;
            case 207: key = 0x2b; break;
            case 208: key = 0x6c; break;
            case 209: key = 0xb8; break;
            case 210: key = 0x2d; break;
            case 211: key = 0x4; break;
            case 212: key = 0x5; break;
            case 213: key = 0xb6; break;
            case 214: key = 0x78; break;
            case 215: key = 0xdd; break;
            case 216: key = 0x8; break;
            case 217: key = 0xd5; break;
            case 218: key = 0x11; break;
            case 219: key = 0xd7; break;
            case 220: key = 0x14; break;
            case 221: key = 0xd2; break;
            case 222: key = 0xb2; break;
            case 223: key = 0x69; break;
            case 224: key = 0xe1; break;
            case 225: key = 0x49; break;
            case 226: key = 0x38; break;
            case 227: key = 0x1c; break;
            case 228: key = 0x8d; break;
            case 229: key = 0xa; break;
            case 230: key = 0xa5; break;
            case 231: key = 0xf7; break;
            case 232: key = 0xe6; break;
            case 233: key = 0xd8; break;
            case 234: key = 0xd9; break;
            case 235: key = 0xb1; break;
            case 236: key = 0x34; break;
            case 237: key = 0xdc; break;
            case 238: key = 0x85; break;
            case 239: key = 0x84; break;
            case 240: key = 0xd4; break;
            case 241: key = 0x75; break;
            case 242: key = 0xf; break;
            case 243: key = 0x1; break;
            case 244: key = 0xc2; break;
            case 245: key = 0x23; break;
            case 246: key = 0x35; break;
            case 247: key = 0x8b; break;
            case 248: key = 0x83; break;
            case 249: key = 0x15; break;
            case 250: key = 0x36; break;
            case 251: key = 0x4f; break;
            case 252: key = 0xcf; break;
            case 253: key = 0xa6; break;
            case 254: key = 0x6f; break;
            default: key = 0xf0; break;
        }
        int evenKey = (salt & 0xff) - key;
        if (evenKey < 0) evenKey += 256;
        int oddKey = ((salt & 0xffff) >>> 8) - key;
        if (oddKey < 0) oddKey += 256;
        for (int i = 0; i < chars.length; i++) {
            if ((i % 2) == 0) {
                chars[i] ^= evenKey;
                evenKey = ((evenKey << 5 | evenKey >>> 3) ^ chars[i]) & 0xff;
            }
            else {
                chars[i] ^= oddKey;
                oddKey = ((oddKey << 5 | oddKey >>> 3) ^ chars[i]) & 0xff;
            }
        }
        decodedStrings[cacheIndex] = new String(chars).intern();
    }
    return decodedStrings[cacheIndex];
}

}
