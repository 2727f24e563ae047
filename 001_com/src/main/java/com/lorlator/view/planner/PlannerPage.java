package com.lorlator.view.planner;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lorlator.criteria.AssetCriterion;
import com.lorlator.criteria.CourseEnrollmentForm;
import com.lorlator.criteria.Criterion;
import com.lorlator.criteria.CriterionGroup;
import com.lorlator.criteria.QuantityCriterion;
import com.lorlator.criteria.Report;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.Rule2;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.schedule.planner.template;
import com.lorlator.appl.schedule.planner.objectivesChanged;
import com.lorlator.appl.schedule.planner.OrganizationRequest;
import com.lorlator.appl.schedule.planner.Requirement;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.display.ReportFlags;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchEntry;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.competency.notification.SendMode;
import com.lorlator.dao.appl.catalog.SearchFilterFactory;
import com.lorlator.tx.catalog.session.SessionAsset;
import com.lorlator.tx.catalog.session.SessionSchedule;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.ListStrings;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarConfig;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.DateRange;
import com.lorlator.util.calendar.CalendarView;
import com.lorlator.util.calendar.DateRangeFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.button.ComponentActionMenu;
import com.lorlator.view.component.button.ComponentButton;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.picker.AssetPicker;
import com.lorlator.view.component.picker.PickerPanel;
import com.lorlator.view.component.picker.PickerSize;
import com.lorlator.view.component.picker.QuantityPicker;
import com.lorlator.view.component.picker.UserPicker;
import com.lorlator.view.component.TipComponent;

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

public class PlannerPage
implements TipComponent {

    protected final DateTime dateTime;
    protected final ViewContext pageContext;
    protected final String idPrefix;
    private boolean editable;
    private ReportFlags displayType;
    private OrganizationRequest selection;
    private final boolean showAll;
    public static final String titleKey;
    public static final String idKey;
    private static final String hiddenKey;
    private static final String lastKey;
    private static final String nameKey;
    private static final String numberKey;
    public static final String pageKey;
    public static final String typeKey;
    public static final String statusKey;
    public static final String rowKey;
    public static final String sizeKey;
    public static final String timeKey;
    public static final String unitKey;
    public static final String valueKey;
    public static final String widthKey;
    public static final String xKey;
    public static final String yKey;
    public static final String zKey;
    public static final String actionKey;
    public static final String buttonKey;
    public static final String columnKey;
    public static final String dayKey;
    private static final String encodedKey;
    private static int[] marker;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // the scrambled string table is packed as chunks, each followed by the length of the next one
        String[] strings = new String[242];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        PlannerPage.setMarker(null);
        int position = -1;
        int seed = 48;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 27;
                        break;
                    }
                    case 1: {
                        key = 108;
                        break;
                    }
                    case 2: {
                        key = 61;
                        break;
                    }
                    case 3: {
                        key = 184;
                        break;
                    }
                    case 4: {
                        key = 143;
                        break;
                    }
                    case 5: {
                        key = 91;
                        break;
                    }
                    default: {
                        key = 96;
                        break;
                    }
                }
                chunk[index] = (char) (chunk[index] ^ (seed ^ key));
                index++;
            } while (index < chunk.length);
            strings[count++] = new String(chunk).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the second part of the table uses its own packed text and seed
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0017';
            position = -1;
            seed = 246;
            secondPart = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[242];
        titleKey = decodeString(13228, -22867);
        statusKey = decodeString(13069, -31661);
        nameKey = decodeString(13259, 21074);
        actionKey = decodeString(13231, -10525);
        unitKey = decodeString(13271, 17654);
        idKey = decodeString(13280, 25909);
        timeKey = decodeString(13167, 29369);
        valueKey = decodeString(13304, -11476);
        typeKey = decodeString(13082, 25759);
        buttonKey = decodeString(13212, 10493);
        encodedKey = decodeString(13181, -21709);
        dayKey = decodeString(13130, -28235);
        sizeKey = decodeString(13145, -13248);
        columnKey = decodeString(13198, -22859);
        hiddenKey = decodeString(13128, -32342);
        numberKey = decodeString(13064, -1522);
        yKey = decodeString(13266, 21617);
        pageKey = decodeString(13299, -21807);
        widthKey = decodeString(13063, -21678);
        xKey = decodeString(13151, -23103);
        zKey = decodeString(13164, 27519);
        lastKey = decodeString(13303, -15229);
        rowKey = decodeString(13220, 30604);
    }

    public PlannerPage(ViewContext pageContext, String prefix, DateTime dateTime, boolean editable, ReportFlags displayType, OrganizationRequest selection, boolean showAll) {
        this.dateTime = dateTime;
        this.pageContext = pageContext;
        this.idPrefix = prefix;
        this.editable = editable;
        this.displayType = displayType;
        this.selection = selection;
        this.showAll = showAll;
    }

    protected Div buildContainer() {
        Div div = HtmlUtil.createDiv(decodeString(13080, -14038));
        div.addElement(this.buildPlaceholder());
        return div;
    }

    private Div buildPlaceholder() {
        return HtmlUtil.createDiv(decodeString(13250, 5521));
    }

    private Div buildEmptyDiv() {
        Div div = HtmlUtil.createDiv(decodeString(13059, 15625));
        div.setID(decodeString(13113, -27798));
        return div;
    }

    protected Div buildDetailPanel() {
        Div div = HtmlUtil.createDiv(decodeString(13059, 15625));
        div.setID(decodeString(13258, 3820));
        Div note = new Div();
        int[] markerState = PlannerPage.getMarker();
        note.setID(decodeString(13073, -12296));
        note.setClass(decodeString(13195, -7009));
        UL ul = new UL();
        ul.setClass(decodeString(13163, -10430));
        note.addElement(ul);
        Requirement[] requirements = Requirement.values();
        int count = requirements.length;
        int index = 0;
        while (index < count) {
            Requirement requirement = requirements[index];
            LI li = new LI();
            li.addAttribute(decodeString(13229, 25349), requirement.name());
            li.addElement(new Span().addElement(requirement.getLabel(this.pageContext.getBundle())));
            if (requirement == Requirement.SELECT_EVENT_TYPE) {
                li.setClass(decodeString(13138, -23994));
            }
            ul.addElement(li);
            if (markerState != null) {
                break;
            }
            ++index;
        }
        Div div2 = new Div();
        div2.setID(decodeString(13300, -26684));
        div2.addElement(PlannerPage.buildTypeSelector(this.pageContext, template.SCHEDULE_CLASS));
        Div div3 = new Div();
        div3.setID(decodeString(13114, -3747));
        div2.addElement(div3);
        div.addElement(note);
        div.addElement(div2);
        div.addAttribute(decodeString(13133, 28624), BooleanStrings.of(this.editable));
        return div;
    }

    public static Form buildSearchForm(ViewContext pageContext, Map<String, SearchEntry> searchSessions, Map<String, PersonName> addedUsers, Map<String, SearchEntry> searchOptions, boolean local) {
        Div container = new Div();
        container.setID(decodeString(13281, 4390));
        container.addElement(PlannerPage.buildSearchSection(pageContext, searchSessions, addedUsers, searchOptions, local));
        Form form = new Form();
        form.setName(decodeString(13210, -26854));
        form.setClass(decodeString(13066, 1067));
        form.addElement(container);
        return form;
    }

    public static Form buildSessionForm(ResourceBundle bundle, ViewContext pageContext, SessionSchedule session) {
        Div container = new Div();
        container.setID(decodeString(13281, 4390));
        container.addElement(PlannerPage.buildSessionSection(bundle, pageContext, session));
        Form form = new Form();
        form.setName(decodeString(13210, -26854));
        form.setClass(decodeString(13066, 1067));
        form.addElement(container);
        return form;
    }

    public static Form buildPooledSessionForm(ResourceBundle bundle, ViewContext pageContext, SessionSchedule session, PermittedObjectPool pool) {
        Div container = new Div();
        container.setID(decodeString(13281, 4390));
        container.addElement(PlannerPage.buildPooledSection(bundle, pageContext, session, pool));
        Form form = new Form();
        form.setName(decodeString(13210, -26854));
        form.setClass(decodeString(13066, 1067));
        form.addElement(container);
        return form;
    }

    protected static Div buildSearchSection(ViewContext pageContext, Map<String, SearchEntry> searchSessions, Map<String, PersonName> addedUsers, Map<String, SearchEntry> searchOptions, boolean local) {
        Div div = new Div();
        div.setID(decodeString(13282, -22710));
        div.setClass(decodeString(13201, 16987));
        div.addElement(PlannerPage.renderFilterPicker(pageContext, decodeString(13210, -26854), searchSessions, false));
        div.addElement(PlannerPage.renderUserPicker(pageContext, decodeString(13210, -26854), addedUsers, false));
        div.addElement(PlannerPage.buildSearchContainer(pageContext, decodeString(13210, -26854), searchOptions, false));
        div.addElement(HtmlUtil.hiddenField(decodeString(13165, -12094), BooleanStrings.of(!local)));
        return div;
    }

    public static Div buildSessionSection(ResourceBundle bundle, ViewContext pageContext, SessionSchedule session) {
        Div div = new Div();
        div.setID(decodeString(13263, -46));
        div.setClass(decodeString(13171, -30596));
        Map<String, String> hourOptions = PlannerPage.buildHourOptions();
        PlannerPage.addSelectRow(hourOptions, decodeString(13071, 11570), bundle.getString(decodeString(13261, -27419)), session.getTime(true), div);
        PlannerPage.addSelectRow(hourOptions, decodeString(13188, -15724), bundle.getString(decodeString(13154, 22986)), session.getTime(false), div);
        PlannerPage.addLabeledRow(bundle, decodeString(13306, -7363), bundle.getString(decodeString(13295, -24133)), session.getStartDay(), div);
        PlannerPage.addLabeledRow(bundle, decodeString(13127, 17670), bundle.getString(decodeString(13177, -17529)), session.getEndDay(), div);
        return div;
    }

    public static void fillSchedulePanel(Div container, objectivesChanged type, List<SessionAsset> assets, ResourceBundle bundle, ViewContext pageContext, PermittedObjectPool pool, String reqHiddenId) {
        ArrayList<String> assetIds = new ArrayList<String>();
        Div panel = new Div();
        panel.setClass(decodeString(13200, 27130) + type.name().toLowerCase() + decodeString(13268, 10666));
        panel.setID(type.code + decodeString(13174, -16647));
        H3 header = new H3();
        header.addElement(MessageFormat.format(bundle.getString(decodeString(13230, -2089)), bundle.getString(type.label)));
        panel.addElement(header);
        Table objectiveTable = new Table();
        int[] markerState = PlannerPage.getMarker();
        objectiveTable.setClass(decodeString(13160, 13037));
        objectiveTable.addAttribute(decodeString(13141, 30320), decodeString(13265, 3205));
        objectiveTable.addAttribute(decodeString(13297, -8983), 0);
        TBody tbody = new TBody();
        objectiveTable.addElement(tbody);
        panel.addElement(objectiveTable);
        for (SessionAsset asset : assets) {
            if (asset.isPermitted(pageContext.getContextManager().getSite(), pool)) {
                TR row = new TR();
                row.setStyle(decodeString(13222, 30621));
                TD col = new TD();
                row.addElement(col);
                col.addElement(new CheckboxField(asset.getId(), BooleanStrings.of(asset.isSelected()), asset.isSelected(), bundle.getString(asset.getLabelKey())).toElement());
                tbody.addElement(row);
                assetIds.add(asset.getId());
            }
            if (markerState == null) continue;
            break;
        }
        container.addElement(panel);
        container.addElement(HtmlUtil.hiddenInput(reqHiddenId, reqHiddenId, ListStrings.join(assetIds)));
    }

    public static Div buildPooledSection(ResourceBundle bundle, ViewContext pageContext, SessionSchedule session, PermittedObjectPool pool) {
        Div div = new Div();
        div.setID(decodeString(13256, -8781));
        div.setClass(decodeString(13171, -30596));
        Div facilityDiv = HtmlUtil.createDiv(decodeString(13101, -24912));
        PlannerPage.fillSchedulePanel(facilityDiv, objectivesChanged.FACILITY, session.getFacilities(), bundle, pageContext, pool, decodeString(13142, 1004));
        PlannerPage.fillSchedulePanel(facilityDiv, objectivesChanged.INSTRUCTOR, session.getInstructors(), bundle, pageContext, pool, decodeString(13180, 16453));
        PlannerPage.fillSchedulePanel(facilityDiv, objectivesChanged.TRAINING_RESOURCE, session.getTrainingResources(), bundle, pageContext, pool, decodeString(13286, 23555));
        div.addElement(facilityDiv);
        return div;
    }

    public static Element buildNameField(ViewContext pageContext, String sessionKey, Map<String, SearchEntry> searchOptions, Rule2 rule) {
        int[] markerState = PlannerPage.getMarker();
        String fieldKey = sessionKey + decodeString(13149, -22024);
        AssetCriterion search = new AssetCriterion(fieldKey, sessionKey, decodeString(13107, 4796), decodeString(13107, 4796), null, false, true);
        search.setShowDetails(true);
        pageContext.getUserSession().putCriterion(search, fieldKey);
        AssetPicker picker = new AssetPicker(pageContext.getContextManager().getSite(), pageContext.getUserSession(), pageContext.getBundle(), search, searchOptions);
        boolean searchEnabled = searchOptions != null && !searchOptions.isEmpty();
        picker.setShowResults(searchEnabled);
        ResourceBundle bundle = pageContext.getBundle();
        Div nameType = new Div().addElement(picker.getResults().setStyle(decodeString(13183, -828)));
        Div exactName = new Div();
        exactName.setClass(decodeString(13191, 14032));
        exactName.addElement(HtmlUtil.radioButton(decodeString(13308, 3785), decodeString(13270, -22835), decodeString(13187, -7703), !searchEnabled, bundle.getString(decodeString(13207, -24035))).toElement());
        Div beginsWith = new Div();
        beginsWith.setClass(decodeString(13191, 14032));
        beginsWith.addElement(HtmlUtil.radioButton(decodeString(13262, -17138), decodeString(13270, -22835), decodeString(13107, 4796), searchEnabled, bundle.getString(decodeString(13302, 23255))).toElement());
        Div likeDiv = new Div();
        likeDiv.setClass(decodeString(13191, 14032));
        boolean likeName = rule != null && decodeString(13149, -22024).equals(rule.getMatchType());
        likeDiv.addElement(HtmlUtil.radioButton(decodeString(13169, 28428), decodeString(13270, -22835), decodeString(13189, -25794), likeName, bundle.getString(decodeString(13079, -28442))).toElement());
        Div labelsDiv = new Div();
        labelsDiv.setClass(decodeString(13191, 14032));
        String completionLabel = likeName && rule != null ? rule.getCompletionValue() : "";
        String passFailLabel = likeName && rule != null ? rule.getPassFailValue() : "";
        PlannerPage.addDisabledInput(labelsDiv, decodeString(13058, -23074), bundle.getString(decodeString(13140, -11572)), completionLabel);
        PlannerPage.addDisabledInput(labelsDiv, decodeString(13062, 28782), bundle.getString(decodeString(13092, 8890)), passFailLabel);
        Element element = new Div().addElement(new Label().setTagText(bundle.getString(decodeString(13122, -25158))))
                .addElement(exactName)
                .addElement(beginsWith.addElement(nameType.setClass(decodeString(13078, 1432))))
                .addElement(likeDiv.addElement(labelsDiv.setClass(decodeString(13078, 1432))))
                .setClass(decodeString(13065, -29976));
        if (markerState != null) {
            ViewContext.debug(decodeString(13077, 20506));
        }
        return element;
    }

    private static void addDisabledInput(Div target, String inputId, String labelText, String labelValue) {
        Input input = new Input(decodeString(13106, -15709), inputId);
        input.setClass(decodeString(13129, 26978));
        input.setDisabled(true);
        if (labelValue != null) {
            input.setValue(labelValue);
        }
        input.setID(inputId);
        target.addElement(new Label(inputId).setTagText(labelText)).addElement(input);
    }

    public static String renderPickerDialog(ViewContext pageContext, String pageName, Map<String, SearchEntry> searchOptions, Map<String, Integer> searchSettings, boolean reportPage) {
        Div outerDiv = new Div();
        outerDiv.setClass(decodeString(13191, 14032));
        ResourceBundle bundle = pageContext.getBundle();
        QuantityCriterion search = PlannerPage.createSearchSession(pageContext, pageName);
        search.setSelected(searchOptions);
        search.setShowDetails(true);
        QuantityPicker picker = new QuantityPicker(pageContext.getContextManager().getSite(), pageContext.getUserSession(), pageContext.getBundle(), search).withSize(PickerSize.MEDIUM);
        picker.setTitle(bundle.getString(decodeString(13136, 9293)));
        outerDiv.addElement(picker.generate());
        outerDiv.addElement(PlannerPage.renderResultTable(pageContext, searchOptions, searchSettings));
        return outerDiv.toString();
    }

    protected static String renderResultTable(ViewContext pageContext, Map<String, SearchEntry> searchOptions, Map<String, Integer> searchSettings) {
        Div resultOuter = new Div();
        resultOuter.setID(decodeString(13099, 1502));
        resultOuter.setStyle(decodeString(13249, 26145));
        resultOuter.setClass(decodeString(13191, 14032));
        Table table = new Table();
        table.setClass(decodeString(13150, 27258));
        THead head = new THead();
        int[] markerState = PlannerPage.getMarker();
        TBody body = new TBody();
        table.addElement(head);
        table.addElement(body);
        TR tr = new TR();
        TH firstCol = new TH();
        firstCol.setClass(decodeString(13103, 4465));
        TH secondCol = new TH();
        secondCol.setClass(decodeString(13137, -19458));
        TH thirdCol = new TH();
        thirdCol.setClass(decodeString(13137, -19458));
        TH rowsWrapper = new TH();
        rowsWrapper.setClass(decodeString(13103, 4465));
        tr.addElement(new TH());
        tr.addElement(firstCol.addElement(pageContext.getBundle().getString(decodeString(13205, -2408))));
        tr.addElement(secondCol.addElement(pageContext.getBundle().getString(decodeString(13309, -2121))));
        tr.addElement(thirdCol.addElement(pageContext.getBundle().getString(decodeString(13173, 18863))));
        tr.addElement(rowsWrapper.addElement(pageContext.getBundle().getString(decodeString(13294, -14243))));
        head.addElement(tr);
        resultOuter.addElement(table);
        if (searchOptions != null) {
            for (String key : searchOptions.keySet()) {
                Input hidden = HtmlUtil.hiddenInput(key, key, (searchSettings.isEmpty() ? Integer.valueOf(1) : searchSettings.get(key)).toString());
                hidden.addAttribute(decodeString(13217, -3838), searchOptions.get(key).getName());
                resultOuter.addElement(hidden);
                if (markerState == null) continue;
                break;
            }
        }
        return resultOuter.toString();
    }

    protected static QuantityCriterion createNamedSession(ViewContext pageContext, int nameIndex, String sessionName) {
        QuantityCriterion nameSession = new QuantityCriterion(nameIndex);
        nameSession.setName(sessionName);
        nameSession.setInputId(sessionName + decodeString(13104, 5205));
        nameSession.setInputName(sessionName + decodeString(13104, 5205));
        nameSession.setMultiple(true);
        nameSession.setRemovable(true);
        nameSession.setSearchable(true);
        nameSession.setTitle(pageContext.getBundle().getString(decodeString(13094, -9318)));
        pageContext.getUserSession().putCriterionById(nameSession, nameIndex);
        return nameSession;
    }

    public static String renderUserPicker(ViewContext pageContext, String pageName, Map<String, PersonName> addedUsers, boolean local) {
        return PlannerPage.renderUserPickerWithLabel(pageContext, pageName, addedUsers, local, true, null);
    }

    public static String renderUserPickerWithLabel(ViewContext pageContext, String pageName, Map<String, PersonName> addedUsers, boolean enrollableOnly, boolean multiSelect, String labelKey) {
        CourseEnrollmentForm enrollForm = PlannerPage.createFormSession(pageContext, new Random().nextInt(), pageName, multiSelect);
        UserPicker userPicker = new UserPicker(pageContext.getContextManager().getSite(), pageContext.getUserSession(), pageContext.getBundle(), enrollForm, pageContext.getContextManager().getNameFormatter(), addedUsers);
        userPicker.setTitle(pageContext.getBundle().getString(StringUtils.isNotBlank(labelKey) ? labelKey : decodeString(13086, -21372)));
        userPicker.setCompact(enrollableOnly);
        return userPicker.generate();
    }

    private static QuantityCriterion createSearchSession(ViewContext pageContext, String pageName) {
        ResourceBundle bundle = pageContext.getBundle();
        return new QuantityCriterion(new Random().nextInt(), pageName, pageName + decodeString(13227, -32187), pageName + decodeString(13227, -32187), bundle.getString(decodeString(13136, 9293)), true, true);
    }

    public static Element buildSearchContainer(ViewContext pageContext, String pageName, Map<String, SearchEntry> searchResults, boolean local) {
        ResourceBundle bundle = pageContext.getBundle();
        ElementContainer bundleContainer = new ElementContainer();
        QuantityCriterion bundleSession = PlannerPage.createSearchSession(pageContext, pageName);
        bundleSession.setSelected(searchResults);
        QuantityPicker bundlePicker = new QuantityPicker(pageContext.getContextManager().getSite(), pageContext.getUserSession(), pageContext.getBundle(), bundleSession).withSize(PickerSize.MEDIUM);
        bundlePicker.setTitle(bundle.getString(decodeString(13136, 9293)));
        bundlePicker.setCompact(local);
        bundleContainer.addElement(bundlePicker.generate());
        return bundleContainer;
    }

    public static String renderFilterPicker(ViewContext pageContext, String pageName, Map<String, SearchEntry> searchResults, boolean local) {
        AssetCriterion dataSession = PlannerPage.createDataSession(pageContext, new Random().nextInt(), pageName);
        AssetPicker filterPicker = new AssetPicker(pageContext.getContextManager().getSite(), pageContext.getUserSession(), pageContext.getBundle(), dataSession, searchResults);
        filterPicker.setTitle(pageContext.getBundle().getString(decodeString(13273, 9362)));
        filterPicker.setCompact(local);
        return filterPicker.generate();
    }

    public static Div buildTypeSelector(ViewContext pageContext, template active) {
        Div selector = new Div();
        int[] markerState = PlannerPage.getMarker();
        selector.setClass(decodeString(13090, -29454));
        selector.setID(decodeString(13259, 21074));
        template[] views = template.values();
        int count = views.length;
        int index = 0;
        while (index < count) {
            template view = views[index];
            ActionField action = HtmlUtil.radioButton(view.name(), decodeString(13098, 9671), view.name(), active == view, view.getLabel(pageContext.getBundle()));
            action.getLabel().setStyle(decodeString(13121, -1921));
            selector.addElement(action.toElement());
            if (markerState != null) break;
            ++index;
        }
        selector.addElement(HtmlUtil.hiddenElement(decodeString(13231, -10525)));
        selector.addElement(HtmlUtil.hiddenElement(decodeString(13212, 10493)));
        selector.addElement(HtmlUtil.hiddenElement(decodeString(13266, 21617)));
        selector.addElement(HtmlUtil.hiddenElement(decodeString(13264, -16315)));
        return selector;
    }

    public static Form buildMainForm(ViewContext pageContext, CalendarConfig activeCal, Map<String, SearchEntry> searchSessions, Map<String, PersonName> addedUsers, Map<String, SearchEntry> searchOptions, Map<String, Integer> searchSettings, Date defaultDate, Course item, CourseSection section, Rule2 rule, List<String> signs) {
        ResourceBundle bundle = pageContext.getBundle();
        PlannerPage.getMarker();
        Form dialogContainer = new Form();
        dialogContainer.setName(decodeString(13303, -15229));
        dialogContainer.setMethod(decodeString(13192, -12182));
        dialogContainer.addElement(HtmlUtil.contextFields(pageContext));
        dialogContainer.addElement(HtmlUtil.hiddenField(decodeString(13299, -21807), item == null ? "" : item.getId()));
        dialogContainer.addElement(HtmlUtil.hiddenField(decodeString(13145, -13248), item == null ? "" : Joiner.on("").skipNulls().join(signs)));
        dialogContainer.setClass(decodeString(13272, -27050));
        FieldSet classInfoContainer = new FieldSet();
        classInfoContainer.addElement(new Legend(bundle.getString(decodeString(13093, 28347))));
        classInfoContainer.addElement(PlannerPage.buildUserSection(pageContext, item));
        classInfoContainer.addElement(PlannerPage.renderNameInput(bundle, section));
        classInfoContainer.addElement(PlannerPage.renderTitleInput(bundle, section));
        DateRange<Date> dateRange = PlannerPage.getDateRange(defaultDate, section, rule);
        classInfoContainer.addElement(PlannerPage.buildDateRangeField(pageContext, dateRange.start.orNull(), dateRange.end.orNull()));
        classInfoContainer.addElement(PlannerPage.renderDateInput(pageContext, activeCal, section));
        classInfoContainer.addElement(PlannerPage.renderLocaleInput(bundle, pageContext.getLocale(), section));
        dialogContainer.addElement(classInfoContainer);
        FieldSet dialogInfo = new FieldSet();
        dialogInfo.addElement(new Legend(bundle.getString(decodeString(13089, -24520))));
        dialogInfo.addElement(PlannerPage.buildNameField(pageContext, decodeString(13303, -15229), searchSessions, rule));
        dialogInfo.addElement(PlannerPage.renderUserPicker(pageContext, decodeString(13303, -15229), addedUsers, false));
        dialogInfo.addElement(PlannerPage.renderPickerDialog(pageContext, decodeString(13303, -15229), searchOptions, searchSettings, false));
        dialogContainer.addElement(dialogInfo);
        if (ViewContext.current() != null) {
            PlannerPage.setMarker(new int[2]);
        }
        return dialogContainer;
    }

    private static DateRange<Date> getDateRange(Date defaultDate, CourseItem section, Rule2 rule) {
        Date startTime = defaultDate;
        Date endTime = defaultDate;
        if (rule != null) {
            DateRange converted = Clock.convertRange(new DateRange<Timestamp>(rule.getStartTime(), rule.getEndTime()), section.getTimeZone());
            startTime = (Date) converted.start.orNull();
            endTime = (Date) converted.end.orNull();
        }
        return new DateRange<Date>(startTime, endTime);
    }

    public static Element buildSingleForm(ViewContext pageContext, CalendarConfig activeCal, Map<String, SearchEntry> searchSessions, Pair<String, PersonName> currentUser, Date defaultDate) {
        Form dialogContainer = pageContext.newFormWithCsrfToken(pageContext.getBaseUrl());
        dialogContainer.setName(decodeString(13303, -15229));
        dialogContainer.setClass(decodeString(13272, -27050));
        dialogContainer.addElement(PlannerPage.renderSizedInput(pageContext, decodeString(13303, -15229), "", 40, 85, true));
        dialogContainer.addElement(PlannerPage.renderUserPickerWithLabel(pageContext, decodeString(13303, -15229), ImmutableMap.of(currentUser.first, currentUser.second), true, false, decodeString(13166, 14491)));
        dialogContainer.addElement(PlannerPage.renderFilterPicker(pageContext, decodeString(13303, -15229), searchSessions, true));
        dialogContainer.addElement(PlannerPage.buildDateField(pageContext, defaultDate));
        dialogContainer.addElement(PlannerPage.renderTextArea(pageContext, decodeString(13303, -15229), ""));
        return dialogContainer;
    }

    public static Element buildPairedForm(ViewContext pageContext, CalendarConfig activeCal, Map<String, SearchEntry> filterValues, Map<String, Integer> selectedCals, Pair<String, PersonName> currentUser, Date defaultDate) {
        Form dialogContainer = pageContext.newFormWithCsrfToken(pageContext.getBaseUrl());
        dialogContainer.setName(decodeString(13303, -15229));
        dialogContainer.setClass(decodeString(13272, -27050));
        dialogContainer.addElement(PlannerPage.renderSizedInput(pageContext, decodeString(13303, -15229), "", 40, 85, true));
        dialogContainer.addElement(PlannerPage.renderUserPickerWithLabel(pageContext, decodeString(13303, -15229), ImmutableMap.of(currentUser.first, currentUser.second), true, false, decodeString(13166, 14491)));
        dialogContainer.addElement(PlannerPage.buildSearchContainer(pageContext, decodeString(13303, -15229), filterValues, true));
        dialogContainer.addElement(PlannerPage.renderResultTable(pageContext, filterValues, selectedCals));
        dialogContainer.addElement(PlannerPage.buildDateField(pageContext, defaultDate));
        dialogContainer.addElement(PlannerPage.renderTextArea(pageContext, decodeString(13303, -15229), ""));
        return dialogContainer;
    }

    public static Div buildTypeList(AccessRights rights, ResourceBundle bundle, Set<String> effectePps, Date startDateTime, template active, String preSelected, String batchUserId) {
        int[] markerState = PlannerPage.getMarker();
        Div div = new Div();
        div.setClass(decodeString(13087, 26993));
        UL ul = new UL();
        template[] views = template.values();
        int count = views.length;
        int index = 0;
        while (index < count) {
            template view = views[index];
            A link = view.createLink(bundle, effectePps, startDateTime, preSelected, batchUserId);
            if (view == active) {
                link.setClass(decodeString(13102, 858));
            }
            ul.addElement(new LI().addElement(link));
            if (markerState != null) break;
            ++index;
        }
        div.addElement(ul);
        return div;
    }

    protected static Element buildUserSection(ViewContext pageContext, Course item) {
        Div formRow = new Div();
        formRow.setClass(decodeString(13191, 14032));
        formRow.addElement(PlannerPage.buildUserFormWithDefaults(pageContext, decodeString(13299, -21807), decodeString(13292, -16778), decodeString(13303, -15229), decodeString(13303, -15229), decodeString(13076, 13281), decodeString(13081, 16005), decodeString(13076, 13281), item));
        return formRow;
    }

    protected static Element buildUserFormWithDefaults(ViewContext pageContext, String searchKey, String searchName, String nameLabel, String emailLabel, String addUserAction, String addUserLabel, String removeUserAction, Course item) {
        ArrayList<NavPage> enrollPages = Lists.newArrayList(new NavPage[]{NavPage.homePage, NavPage.catalogPage, NavPage.adminPage});
        if (item == null) {
            Report report = new Report(nameLabel);
            report.setPages(enrollPages);
            report.setName(emailLabel);
            report.setInputId(searchKey);
            report.setInputName(searchName);
            report.setMultiple(false);
            report.setRemovable(true);
            report.setRequired(true);
            report.applyDefaults();
            report.setScope(decodeString(13108, 12411));
            pageContext.getUserSession().putCriterion(report, nameLabel);
        }
        return PlannerPage.buildUserFieldRow(pageContext, searchKey, searchName, nameLabel, addUserLabel, removeUserAction, item);
    }

    protected static Element buildUserFieldRow(ViewContext pageContext, String fieldName, String fieldId, String fieldWrapper, String userName, String removeAction, Course item) {
        ResourceBundle bundle = pageContext.getBundle();
        Div outer = new Div();
        outer.setClass(decodeString(13219, -12356));
        AttributeWidget userField = HtmlUtil.sizedTextField(fieldId, "", 500, 40, pageContext.getResourceString(userName)).setLookup(true).markRequired(bundle);
        if (item != null) {
            String itemNumAndTitle = pageContext.getTitleAndIdFormat().format(new TitleAndId(item.getTitle(), item.getCode()));
            userField.getInput().setValue(itemNumAndTitle);
            userField.getInput().setDisabled(true);
        }
        outer.addElement(userField.toElement());
        if (item == null) {
            Button addButton = HtmlUtil.button(bundle.getString(decodeString(13185, -15998)), true, decodeString(13194, -19388));
            addButton.addAttribute(decodeString(13252, -14003), removeAction);
            addButton.addAttribute(decodeString(13197, 5014), fieldWrapper);
            outer.addElement(addButton);
        }
        return outer;
    }

    protected static String renderNameInput(ResourceBundle bundle, CourseItem section) {
        String nameValue = section == null ? "" : section.getName();
        AttributeWidget eventName = HtmlUtil.textField(decodeString(13082, 25759), nameValue, bundle.getString(decodeString(13060, -16003)));
        eventName.getInput().setSize(40);
        eventName.getInput().setMaxlength(255);
        Div nameContainer = new Div();
        nameContainer.setClass(decodeString(13191, 14032));
        nameContainer.addElement(eventName.toElement());
        return nameContainer.toString();
    }

    protected static String renderTitleInput(ResourceBundle bundle, CourseItem section) {
        String titleValue = section == null ? "" : section.getTitle();
        AttributeWidget eventTitle = HtmlUtil.textField(decodeString(13255, -19586), titleValue, bundle.getString(decodeString(13310, -31873)));
        eventTitle.getInput().setSize(40);
        eventTitle.getInput().setMaxlength(85);
        eventTitle.markRequired(bundle);
        Div titleContainer = new Div();
        titleContainer.setClass(decodeString(13191, 14032));
        titleContainer.addElement(eventTitle.toElement());
        return titleContainer.toString();
    }

    protected static String renderDateInput(ViewContext pageContext, CalendarConfig activeCal, CourseItem section) {
        String sessionDate = section == null ? "" : section.getDetails();
        FormField sessionDateInput = HtmlUtil.calendarTextArea(decodeString(13220, 30604), sessionDate, 10, 45, pageContext.getBundle().getString(decodeString(13111, 9339)), activeCal == null ? null : activeCal.getScript());
        if (activeCal != null) {
            sessionDateInput.getInput().setClass(decodeString(13196, -17087));
        }
        Div fieldContainer = new Div();
        fieldContainer.setClass(decodeString(13191, 14032));
        fieldContainer.addElement(sessionDateInput.toElement());
        return fieldContainer.toString();
    }

    protected static String renderLocaleInput(ResourceBundle bundle, Locale locale, CourseItem section) {
        List localeOptions = HtmlUtil.localeOptions(section == null ? null : section.getLocale(), locale, NavPage.homePage, false);
        SelectField selectField = new SelectField(decodeString(13153, 8111), bundle.getString(decodeString(13157, -20102)), decodeString(13153, 8111), localeOptions, locale);
        Div localeContainer = new Div();
        localeContainer.setClass(decodeString(13191, 14032));
        localeContainer.addElement(selectField.render());
        return localeContainer.toString();
    }

    protected static Element buildDateField(ViewContext pageContext, Date defaultDate) {
        return PlannerPage.buildDateRangeField(pageContext, defaultDate, defaultDate);
    }

    protected static Element buildDateRangeField(ViewContext pageContext, Date startDate, Date endDate) {
        return DateRangeFields.create(pageContext, decodeString(13303, -15229), decodeString(13221, -18297), decodeString(13221, -18297), startDate, endDate, true);
    }

    protected static String renderSizedInput(ViewContext pageContext, String inputName, String inputValue, int size, int maxLength, boolean required) {
        AttributeWidget field = HtmlUtil.textField(inputName + "" + decodeString(13198, -22859), inputValue, pageContext.getResourceString(decodeString(13115, 8603)));
        field.getInput().setSize(size);
        field.getInput().setMaxlength(maxLength);
        if (required) {
            field.markRequired(pageContext.getBundle());
        }
        return HtmlUtil.formRow().addElement(field.toElement()).toString();
    }

    protected static String renderTextArea(ViewContext pageContext, String inputName, String inputValue) {
        FormField field = HtmlUtil.textArea(inputName + "" + decodeString(13156, 10054), inputValue, 3, 30, pageContext.getResourceString(decodeString(13199, 22950)));
        return HtmlUtil.formRow().addElement(field.toElement()).toString();
    }

    protected Div buildFooter() {
        Div div = HtmlUtil.createDiv(decodeString(13059, 15625));
        div.setID(decodeString(13301, 17711));
        div.addElement(this.pageContext.getBundle().getString(decodeString(13143, -23679)));
        return div;
    }

    protected static Map<String, String> buildHourOptions() {
        int[] markerState = PlannerPage.getMarker();
        LinkedHashMap<String, String> hourOptions = new LinkedHashMap<String, String>();
        int hour = 0;
        while (hour < 24) {
            StringBuilder hourText = new StringBuilder();
            if (hour < 10) {
                hourText.append("" + String.valueOf(hour));
                if (markerState != null) {
                    hourText.append(String.valueOf(hour));
                }
            } else {
                hourText.append(String.valueOf(hour));
            }
            String fullHour = hourText.toString() + decodeString(13061, 25318);
            hourOptions.put(fullHour, fullHour);
            String halfHour = hourText.toString() + decodeString(13100, -2538);
            hourOptions.put(halfHour, halfHour);
            hour++;
            if (markerState != null) {
                break;
            }
        }
        return hourOptions;
    }

    protected static void addSelectRow(Map<String, String> options, String labelKey, String labelText, String selectValue, Div parent) {
        Div rowDiv = new Div();
        rowDiv.setClass(decodeString(13191, 14032));
        SelectField selectField = new SelectField(labelKey, labelText, labelKey, options, selectValue);
        rowDiv.addElement(selectField.getLabel());
        rowDiv.addElement(selectField.getSelect());
        parent.addElement(rowDiv);
    }

    protected static void addLabeledRow(ResourceBundle bundle, String fieldName, String labelText, int labelSize, Div parent) {
        Div rowDiv = new Div();
        rowDiv.setClass(decodeString(13191, 14032));
        Label label = new Label(fieldName).addElement(labelText);
        Element numericInput = HtmlUtil.numberSelect(bundle, fieldName, labelSize, 1, 7, null, true);
        rowDiv.addElement(label);
        rowDiv.addElement(numericInput);
        parent.addElement(rowDiv);
    }

    protected Div buildStatusBar() {
        Div div = HtmlUtil.createDiv(decodeString(13120, 9766));
        div.addElement(HtmlUtil.createDiv(decodeString(13119, -28251)));
        return div;
    }

    protected Div buildNavigation() {
        Div div = HtmlUtil.createDiv(decodeString(13134, 28414));
        Div innerDiv = HtmlUtil.createDiv(decodeString(13223, -1564));
        div.addElement(innerDiv);
        innerDiv.addElement(this.buildDatePicker());
        Div btnDiv = HtmlUtil.createDiv(decodeString(13118, -2747));
        innerDiv.addElement(btnDiv);
        btnDiv.addElement(this.buildActionLink(IconType.ARROW_LEFT, this.prefixId(decodeString(13146, 31101)), decodeString(13176, 29316)));
        Span labelSpan = new Span();
        labelSpan.setClass(decodeString(13257, 27499));
        labelSpan.setID(this.prefixId(decodeString(13110, -25816)));
        btnDiv.addElement(labelSpan);
        btnDiv.addElement(this.buildActionLink(IconType.ARROW_RIGHT, this.prefixId(decodeString(13116, -3013)), decodeString(13148, -8724)));
        Div controlDiv = HtmlUtil.createDiv(decodeString(13135, -15729));
        if (ReportFlags.INTEGRATED_INSTRUCTOR.equals(this.displayType)) {
            List<ComponentActionItem> actionItems = Lists.newArrayList();
            actionItems.add(new ComponentActionItem(this.pageContext.getResourceString(decodeString(13267, 17209)), decodeString(13283, 2979)));
            ComponentActionItem hr = new ComponentActionItem(this.pageContext.getResourceString(decodeString(13179, 17723)), decodeString(13162, -5018));
            hr.setDisplayHrUnderAction(true);
            actionItems.add(hr);
            actionItems.add(new ComponentActionItem(this.pageContext.getResourceString(decodeString(13105, -3730)), decodeString(13208, -17082)));
            actionItems.add(new ComponentActionItem(this.pageContext.getResourceString(decodeString(13091, -24801)), decodeString(13126, -30937)));
            ComponentActionMenu monCompMenu = ComponentActionMenu.create(decodeString(13277, 8095), actionItems.toArray(new ComponentActionItem[actionItems.size()]));
            monCompMenu.setAlignRight(true);
            controlDiv.addElement(monCompMenu.generate());
            controlDiv.addElement(new Div().setID(decodeString(13096, 18608)));
            controlDiv.addElement(SearchFilterFactory.generateSaveDiv(this.pageContext, SearchFilterFactory.RESOURCE_PLANNER_SETTING_PARAMETERS, null));
        }
        innerDiv.addElement(controlDiv);
        if (this.displayType.isSearchable() && this.selection != null) {
            div.addElement(HtmlUtil.hiddenField(decodeString(13287, -5785), this.selection.name()));
        }
        return div;
    }

    protected Div buildDatePicker() {
        Div div = HtmlUtil.createDiv(decodeString(13085, -30032));
        Div dateRow = HtmlUtil.createDiv(decodeString(13276, -5128));
        div.addElement(dateRow);
        Div labelDiv = HtmlUtil.createDiv(decodeString(13074, -24464));
        labelDiv.addElement(EKPDate.dateSelectorAllowClearWithCallback(this.pageContext.getBundle(), decodeString(13274, 22865), "", 20, new Timestamp(this.dateTime.getMillis()), this.pageContext.getContextManager().getUserSettings().getDateFormat(), this.pageContext.calendarFactory(), true, decodeString(13124, 31893), this.pageContext.timeZone()));
        dateRow.addElement(labelDiv);
        dateRow.addElement(HtmlUtil.createDiv(decodeString(13284, -19949)));
        Div categoryRow = HtmlUtil.createDiv(decodeString(13088, -6559));
        div.addElement(categoryRow);
        categoryRow.addElement(ComponentButton.create(this.prefixId(decodeString(13070, 7421)), this.pageContext.getResourceString(decodeString(13253, 17216))).setCssClass(decodeString(13254, -10506)).generate());
        return div;
    }

    protected String prefixId(String key) {
        return this.idPrefix + key;
    }

    protected A buildActionLink(IconType icon, String sessionId, String buttonId) {
        A link = new A();
        link.addAttribute(decodeString(13161, -12056), decodeString(13215, 2261));
        link.setHref(decodeString(13216, -28849));
        link.setID(sessionId);
        link.addElement(icon.createIcon());
        link.addAttribute(decodeString(13084, -24924), this.pageContext.getResourceString(buttonId));
        return link;
    }

    protected static CourseEnrollmentForm createFormSession(ViewContext pageContext, int sessionId, String sessionKey, boolean allowMultiple) {
        CourseEnrollmentForm courseEnrollmentForm = new CourseEnrollmentForm(sessionId);
        courseEnrollmentForm.setName(sessionKey);
        courseEnrollmentForm.setInputId(sessionKey + decodeString(13291, -25270));
        courseEnrollmentForm.setInputName(sessionKey + decodeString(13291, -25270));
        courseEnrollmentForm.setMultiple(allowMultiple);
        courseEnrollmentForm.setSearchable(true);
        courseEnrollmentForm.setRemovable(true);
        pageContext.getUserSession().putCriterionById(courseEnrollmentForm, sessionId);
        return courseEnrollmentForm;
    }

    protected static AssetCriterion createDataSession(ViewContext pageContext, int idx, String sessionKey) {
        AssetCriterion dataSession = new AssetCriterion(idx, sessionKey, sessionKey + decodeString(13170, -12905), sessionKey + decodeString(13170, -12905), null, true, true);
        dataSession.setSearchable(true);
        pageContext.getUserSession().putCriterionById(dataSession, idx);
        return dataSession;
    }

    @Override
    public String generate() {
        Div displayClass = HtmlUtil.createDiv(this.displayType.isSearchable() ? decodeString(13226, -5982) : decodeString(13211, 7712));
        if (!this.displayType.isSearchable()) {
            displayClass.addElement(HtmlUtil.createDiv(decodeString(13285, -14967)));
        }
        displayClass.addElement(this.buildHeaderArea());
        displayClass.addElement(this.buildMainArea());
        return displayClass.toString();
    }

    protected Div buildHeaderArea() {
        Div div = HtmlUtil.createDiv(decodeString(13293, 20758));
        div.addAttribute(decodeString(13152, 24999), decodeString(13072, 7904));
        div.addAttribute(decodeString(13296, 14246), decodeString(13112, -13255));
        Div divCol = HtmlUtil.createDiv(decodeString(13278, -7730));
        div.addElement(divCol);
        if (this.displayType.hasToolbar()) {
            divCol.addElement(this.buildToolbar());
        }
        divCol.addElement(this.buildBodyArea());
        return div;
    }

    protected Div buildBodyArea() {
        Div div = HtmlUtil.createDiv(decodeString(13190, 22664));
        div.addElement(this.buildLeftArea());
        div.addElement(this.buildLowerArea());
        return div;
    }

    protected Div buildLowerArea() {
        Div div = HtmlUtil.createDiv(decodeString(13224, 18904));
        Div div2 = HtmlUtil.createDiv(decodeString(13158, -13247));
        div.addElement(this.buildNavigation());
        div.addElement(div2);
        return div;
    }

    protected Div buildLeftArea() {
        Div leftOuter = HtmlUtil.createDiv(decodeString(13178, -23907));
        if (this.displayType.isSearchable()) {
            leftOuter.addElement(this.buildSettingsSection());
        }
        leftOuter.addElement(this.buildEmptyDiv());
        leftOuter.addElement(this.buildDetailPanel());
        leftOuter.addElement(this.buildFooter());
        return leftOuter;
    }

    protected Div buildSettingsSection() {
        Div settingsPanel = HtmlUtil.createDiv(decodeString(13147, 1913));
        List<Criterion> plannerSessions = this.buildSessionSettings();
        CriterionGroup searchFormPanels = new CriterionGroup(decodeString(13057, 2424), decodeString(13210, -26854), decodeString(13057, 2424), decodeString(13057, 2424), null, plannerSessions, false, true);
        PickerPanel plannerSearch = new PickerPanel(this.pageContext.getContextManager().getSite(), this.pageContext.getUserSession(), this.pageContext.getBundle(), searchFormPanels);
        plannerSearch.setCollapsible(true);
        plannerSearch.setTitleKey(decodeString(13089, -24520));
        plannerSearch.setIconClass(decodeString(13125, 26261));
        plannerSearch.setDescriptionKey(decodeString(13260, -3574));
        searchFormPanels.load(this.pageContext.getUserSession());
        settingsPanel.addElement(plannerSearch.generate());
        return settingsPanel;
    }

    private List<Criterion> buildSessionSettings() {
        List<Criterion> settings = Lists.newArrayList();
        AssetCriterion searchSession = new AssetCriterion(decodeString(13067, -8711), decodeString(13210, -26854), decodeString(13067, -8711), decodeString(13067, -8711), null, false, true);
        CourseEnrollmentForm userSession = new CourseEnrollmentForm(decodeString(13168, -17299), decodeString(13210, -26854), decodeString(13168, -17299), decodeString(13168, -17299), "", false, true);
        QuantityCriterion dialogSession = new QuantityCriterion(decodeString(13056, 14357), decodeString(13210, -26854), decodeString(13056, 14357), decodeString(13056, 14357), "", false, true);
        settings.add(searchSession);
        settings.add(userSession);
        settings.add(dialogSession);
        return settings;
    }

    protected Div buildToolbar() {
        int[] markerState = PlannerPage.getMarker();
        Div div = HtmlUtil.createDiv(decodeString(13223, -1564));
        if (ReportFlags.INTEGRATED_INSTRUCTOR.equals(this.displayType)) {
            String removeAllId = decodeString(13204, -337);
            div.addElement(ComponentButton.createWithIcon(removeAllId, this.pageContext.getResourceString(decodeString(13123, 30351)), IconType.REFRESH).setCssClass(decodeString(13288, -8527)).generate());
            if (this.editable) {
                div.addElement(ComponentButton.createWithIcon(this.prefixId(decodeString(13131, -8442)), this.pageContext.getResourceString(decodeString(13117, -20265)), IconType.PLUS).setCssClass(decodeString(13288, -8527)).generate());
            }
            div.addElement(ComponentButton.createIconOnly(this.prefixId(decodeString(13083, -26196)), "", IconType.RESIZE_SMALL).setShowLabel(false).setTooltip(this.pageContext.getResourceString(decodeString(13305, 24807))).setCssClass(decodeString(13288, -8527)).generate());
            div.addElement(HtmlUtil.hiddenInput(decodeString(13097, 25041), decodeString(13097, 25041), BooleanStrings.of(this.showAll)));
            Span normalGroup = new Span();
            normalGroup.setClass(decodeString(13307, -22112));
            ActionField normalButton = HtmlUtil.radioButton(decodeString(13269, 13890), decodeString(13218, -6511), null, false, this.pageContext.getResourceString(decodeString(13159, -4677)));
            normalGroup.addElement(normalButton.getInput());
            normalGroup.addElement(normalButton.getLabel());
            Span scaleGroup = new Span();
            scaleGroup.setClass(decodeString(13307, -22112));
            ActionField scaleButton = HtmlUtil.radioButton(decodeString(13225, -18003), decodeString(13218, -6511), null, false, this.pageContext.getResourceString(decodeString(13202, -22837)));
            scaleGroup.addElement(scaleButton.getInput());
            scaleGroup.addElement(scaleButton.getLabel());
            Span rescaleGroup = new Span();
            rescaleGroup.setClass(decodeString(13307, -22112));
            ActionField rescaleButton = HtmlUtil.radioButton(decodeString(13206, -19925), decodeString(13218, -6511), null, false, this.pageContext.getResourceString(decodeString(13175, 15701)));
            rescaleGroup.addElement(rescaleButton.getInput());
            rescaleGroup.addElement(rescaleButton.getLabel());
            Span fitGroup = new Span();
            fitGroup.setClass(decodeString(13218, -6511));
            fitGroup.addElement(normalGroup);
            fitGroup.addElement(scaleGroup);
            fitGroup.addElement(rescaleGroup);
            div.addElement(fitGroup);
            if (markerState == null) return div;
        }
        if (ReportFlags.FACILITY.equals(this.displayType) || ReportFlags.TRAINING_RESOURCE.equals(this.displayType)) {
            if (!this.editable) return div;
            div.addElement(ComponentButton.createWithIcon(decodeString(13248, -19137), this.pageContext.getResourceString(decodeString(13117, -20265)), IconType.PLUS).setCssClass(decodeString(13288, -8527)).generate());
            if (markerState == null) return div;
        }
        if (ReportFlags.INSTRUCTOR.equals(this.displayType) && this.editable) {
            div.addElement(ComponentButton.createWithIcon(this.prefixId(decodeString(13131, -8442)), this.pageContext.getResourceString(decodeString(13117, -20265)), IconType.PLUS).setCssClass(decodeString(13288, -8527)).generate());
        }
        return div;
    }

    protected Div buildMainArea() {
        int[] markerState = PlannerPage.getMarker();
        Div div = new Div();
        div.setID(this.idPrefix);
        if (this.displayType.isSearchable()) {
            div.setClass(decodeString(13275, 4617));
            div.addElement(HtmlUtil.createDiv(decodeString(13285, -14967)));
            if (markerState != null) {
                div.setClass(decodeString(13242, 30604));
            }
        } else {
            div.setClass(decodeString(13242, 30604));
        }
        div.addElement(this.buildContainer());
        div.addElement(this.buildStatusBar());
        CalendarView jcal = new CalendarView(this.pageContext, decodeString(13298, 9056));
        jcal.setHeaderVisible(false).setEditable(this.editable);
        div.addElement(jcal.render(true, this.dateTime.toDate()));
        return div;
    }

    public static Div buildAlertOptions(ResourceBundle bundle, boolean notifyOnly, boolean alertOption, boolean newTask, template type) {
        int[] markerState = PlannerPage.getMarker();
        Div panel = new Div();
        if (newTask && template.SCHEDULE_CLASS.equals(type)) {
            panel.addElement(HtmlUtil.checkbox(decodeString(13184, -11806), null, notifyOnly, bundle.getString(decodeString(13279, -28479))).toElement());
        }
        if (alertOption) {
            Div recipientPanel = new Div();
            recipientPanel.setID(decodeString(13193, -9487));
            if (newTask) {
                recipientPanel.addElement(HtmlFactory.paragraph(bundle.getString(decodeString(13109, -29451))));
                if (markerState != null) {
                    recipientPanel.addElement(HtmlFactory.paragraph(bundle.getString(decodeString(13213, 5340))));
                }
            } else {
                recipientPanel.addElement(HtmlFactory.paragraph(bundle.getString(decodeString(13213, 5340))));
            }
            Div methodPanel = new Div();
            methodPanel.setClass(decodeString(13191, 14032));
            ActionField sessionAlert = HtmlUtil.radioButton(decodeString(13186, -26017), decodeString(13289, 7162), SendMode.SEND_PER_SESSION.name(), SendMode.DEFAULT == SendMode.SEND_PER_SESSION, bundle.getString(decodeString(13172, 4650)));
            ActionField oneAlert = HtmlUtil.radioButton(decodeString(13243, 20592), decodeString(13289, 7162), SendMode.NOT_SEND.name(), SendMode.DEFAULT == SendMode.NOT_SEND, bundle.getString(decodeString(13251, 6583)));
            methodPanel.addElement(sessionAlert.toElement());
            methodPanel.addElement(oneAlert.toElement());
            recipientPanel.addElement(methodPanel);
            panel.addElement(recipientPanel);
        }
        if (panel.isEmpty()) {
            panel.setStyle(decodeString(13311, -27413));
            panel.setClass(decodeString(13139, 25991));
            panel.addElement(HtmlFactory.paragraph(bundle.getString(decodeString(13290, 25716))));
        }
        return panel;
    }

    public static void setMarker(int[] markerState) {
        marker = markerState;
    }

    public static int[] getMarker() {
        return marker;
    }

    // unscrambles a table entry on first use and caches the result
    private static String decodeString(int id, int seed) {
        int index = (id ^ 13130) & 65535;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            switch (chars[0] & 255) {
                case 0: {
                    shift = 144;
                    break;
                }
                case 1: {
                    shift = 88;
                    break;
                }
                case 2: {
                    shift = 5;
                    break;
                }
                case 3: {
                    shift = 254;
                    break;
                }
                case 4: {
                    shift = 185;
                    break;
                }
                case 5: {
                    shift = 219;
                    break;
                }
                case 6: {
                    shift = 16;
                    break;
                }
                case 7: {
                    shift = 96;
                    break;
                }
                case 8: {
                    shift = 225;
                    break;
                }
                case 9: {
                    shift = 127;
                    break;
                }
                case 10: {
                    shift = 247;
                    break;
                }
                case 11: {
                    shift = 106;
                    break;
                }
                case 12: {
                    shift = 90;
                    break;
                }
                case 13: {
                    shift = 196;
                    break;
                }
                case 14: {
                    shift = 117;
                    break;
                }
                case 15: {
                    shift = 84;
                    break;
                }
                case 16: {
                    shift = 206;
                    break;
                }
                case 17: {
                    shift = 216;
                    break;
                }
                case 18: {
                    shift = 36;
                    break;
                }
                case 19: {
                    shift = 12;
                    break;
                }
                case 20: {
                    shift = 251;
                    break;
                }
                case 21: {
                    shift = 66;
                    break;
                }
                case 22: {
                    shift = 20;
                    break;
                }
                case 23: {
                    shift = 26;
                    break;
                }
                case 24: {
                    shift = 1;
                    break;
                }
                case 25: {
                    shift = 49;
                    break;
                }
                case 26: {
                    shift = 211;
                    break;
                }
                case 27: {
                    shift = 150;
                    break;
                }
                case 28: {
                    shift = 75;
                    break;
                }
                case 29: {
                    shift = 198;
                    break;
                }
                case 30: {
                    shift = 38;
                    break;
                }
                case 31: {
                    shift = 8;
                    break;
                }
                case 32: {
                    shift = 56;
                    break;
                }
                case 33: {
                    shift = 71;
                    break;
                }
                case 34: {
                    shift = 137;
                    break;
                }
                case 35: {
                    shift = 40;
                    break;
                }
                case 36: {
                    shift = 121;
                    break;
                }
                case 37: {
                    shift = 227;
                    break;
                }
                case 38: {
                    shift = 51;
                    break;
                }
                case 39: {
                    shift = 10;
                    break;
                }
                case 40: {
                    shift = 115;
                    break;
                }
                case 41: {
                    shift = 173;
                    break;
                }
                case 42: {
                    shift = 3;
                    break;
                }
                case 43: {
                    shift = 65;
                    break;
                }
                case 44: {
                    shift = 0;
                    break;
                }
                case 45: {
                    shift = 124;
                    break;
                }
                case 46: {
                    shift = 232;
                    break;
                }
                case 47: {
                    shift = 133;
                    break;
                }
                case 48: {
                    shift = 95;
                    break;
                }
                case 49: {
                    shift = 119;
                    break;
                }
                case 50: {
                    shift = 33;
                    break;
                }
                case 51: {
                    shift = 168;
                    break;
                }
                case 52: {
                    shift = 70;
                    break;
                }
                case 53: {
                    shift = 223;
                    break;
                }
                case 54: {
                    shift = 64;
                    break;
                }
                case 55: {
                    shift = 239;
                    break;
                }
                case 56: {
                    shift = 183;
                    break;
                }
                case 57: {
                    shift = 83;
                    break;
                }
                case 58: {
                    shift = 89;
                    break;
                }
                case 59: {
                    shift = 230;
                    break;
                }
                case 60: {
                    shift = 62;
                    break;
                }
                case 61: {
                    shift = 37;
                    break;
                }
                case 62: {
                    shift = 50;
                    break;
                }
                case 63: {
                    shift = 156;
                    break;
                }
                case 64: {
                    shift = 217;
                    break;
                }
                case 65: {
                    shift = 192;
                    break;
                }
                case 66: {
                    shift = 78;
                    break;
                }
                case 67: {
                    shift = 58;
                    break;
                }
                case 68: {
                    shift = 99;
                    break;
                }
                case 69: {
                    shift = 210;
                    break;
                }
                case 70: {
                    shift = 122;
                    break;
                }
                case 71: {
                    shift = 43;
                    break;
                }
                case 72: {
                    shift = 2;
                    break;
                }
                case 73: {
                    shift = 17;
                    break;
                }
                case 74: {
                    shift = 29;
                    break;
                }
                case 75: {
                    shift = 98;
                    break;
                }
                case 76: {
                    shift = 190;
                    break;
                }
                case 77: {
                    shift = 72;
                    break;
                }
                case 78: {
                    shift = 249;
                    break;
                }
                case 79: {
                    shift = 60;
                    break;
                }
                case 80: {
                    shift = 30;
                    break;
                }
                case 81: {
                    shift = 187;
                    break;
                }
                case 82: {
                    shift = 110;
                    break;
                }
                case 83: {
                    shift = 244;
                    break;
                }
                case 84: {
                    shift = 107;
                    break;
                }
                case 85: {
                    shift = 153;
                    break;
                }
                case 86: {
                    shift = 220;
                    break;
                }
                case 87: {
                    shift = 31;
                    break;
                }
                case 88: {
                    shift = 123;
                    break;
                }
                case 89: {
                    shift = 134;
                    break;
                }
                case 90: {
                    shift = 139;
                    break;
                }
                case 91: {
                    shift = 100;
                    break;
                }
                case 92: {
                    shift = 73;
                    break;
                }
                case 93: {
                    shift = 80;
                    break;
                }
                case 94: {
                    shift = 163;
                    break;
                }
                case 95: {
                    shift = 113;
                    break;
                }
                case 96: {
                    shift = 231;
                    break;
                }
                case 97: {
                    shift = 68;
                    break;
                }
                case 98: {
                    shift = 105;
                    break;
                }
                case 99: {
                    shift = 235;
                    break;
                }
                case 100: {
                    shift = 154;
                    break;
                }
                case 101: {
                    shift = 9;
                    break;
                }
                case 102: {
                    shift = 242;
                    break;
                }
                case 103: {
                    shift = 199;
                    break;
                }
                case 104: {
                    shift = 82;
                    break;
                }
                case 105: {
                    shift = 215;
                    break;
                }
                case 106: {
                    shift = 140;
                    break;
                }
                case 107: {
                    shift = 246;
                    break;
                }
                case 108: {
                    shift = 241;
                    break;
                }
                case 109: {
                    shift = 135;
                    break;
                }
                case 110: {
                    shift = 194;
                    break;
                }
                case 111: {
                    shift = 226;
                    break;
                }
                case 112: {
                    shift = 74;
                    break;
                }
                case 113: {
                    shift = 209;
                    break;
                }
                case 114: {
                    shift = 157;
                    break;
                }
                case 115: {
                    shift = 172;
                    break;
                }
                case 116: {
                    shift = 204;
                    break;
                }
                case 117: {
                    shift = 32;
                    break;
                }
                case 118: {
                    shift = 237;
                    break;
                }
                case 119: {
                    shift = 143;
                    break;
                }
                case 120: {
                    shift = 19;
                    break;
                }
                case 121: {
                    shift = 116;
                    break;
                }
                case 122: {
                    shift = 23;
                    break;
                }
                case 123: {
                    shift = 22;
                    break;
                }
                case 124: {
                    shift = 61;
                    break;
                }
                case 125: {
                    shift = 169;
                    break;
                }
                case 126: {
                    shift = 27;
                    break;
                }
                case 127: {
                    shift = 238;
                    break;
                }
                case 128: {
                    shift = 63;
                    break;
                }
                case 129: {
                    shift = 176;
                    break;
                }
                case 130: {
                    shift = 48;
                    break;
                }
                case 131: {
                    shift = 54;
                    break;
                }
                case 132: {
                    shift = 174;
                    break;
                }
                case 133: {
                    shift = 193;
                    break;
                }
                case 134: {
                    shift = 25;
                    break;
                }
                case 135: {
                    shift = 53;
                    break;
                }
                case 136: {
                    shift = 233;
                    break;
                }
                case 137: {
                    shift = 147;
                    break;
                }
                case 138: {
                    shift = 203;
                    break;
                }
                case 139: {
                    shift = 4;
                    break;
                }
                case 140: {
                    shift = 200;
                    break;
                }
                case 141: {
                    shift = 250;
                    break;
                }
                case 142: {
                    shift = 166;
                    break;
                }
                case 143: {
                    shift = 120;
                    break;
                }
                case 144: {
                    shift = 212;
                    break;
                }
                case 145: {
                    shift = 205;
                    break;
                }
                case 146: {
                    shift = 208;
                    break;
                }
                case 147: {
                    shift = 188;
                    break;
                }
                case 148: {
                    shift = 245;
                    break;
                }
                case 149: {
                    shift = 162;
                    break;
                }
                case 150: {
                    shift = 94;
                    break;
                }
                case 151: {
                    shift = 182;
                    break;
                }
                case 152: {
                    shift = 252;
                    break;
                }
                case 153: {
                    shift = 161;
                    break;
                }
                case 154: {
                    shift = 255;
                    break;
                }
                case 155: {
                    shift = 52;
                    break;
                }
                case 156: {
                    shift = 236;
                    break;
                }
                case 157: {
                    shift = 59;
                    break;
                }
                case 158: {
                    shift = 47;
                    break;
                }
                case 159: {
                    shift = 148;
                    break;
                }
                case 160: {
                    shift = 149;
                    break;
                }
                case 161: {
                    shift = 92;
                    break;
                }
                case 162: {
                    shift = 77;
                    break;
                }
                case 163: {
                    shift = 145;
                    break;
                }
                case 164: {
                    shift = 180;
                    break;
                }
                case 165: {
                    shift = 111;
                    break;
                }
                case 166: {
                    shift = 21;
                    break;
                }
                case 167: {
                    shift = 186;
                    break;
                }
                case 168: {
                    shift = 35;
                    break;
                }
                case 169: {
                    shift = 170;
                    break;
                }
                case 170: {
                    shift = 15;
                    break;
                }
                case 171: {
                    shift = 69;
                    break;
                }
                case 172: {
                    shift = 11;
                    break;
                }
                case 173: {
                    shift = 146;
                    break;
                }
                case 174: {
                    shift = 114;
                    break;
                }
                case 175: {
                    shift = 126;
                    break;
                }
                case 176: {
                    shift = 213;
                    break;
                }
                case 177: {
                    shift = 91;
                    break;
                }
                case 178: {
                    shift = 128;
                    break;
                }
                case 179: {
                    shift = 34;
                    break;
                }
                case 180: {
                    shift = 207;
                    break;
                }
                case 181: {
                    shift = 142;
                    break;
                }
                case 182: {
                    shift = 18;
                    break;
                }
                case 183: {
                    shift = 222;
                    break;
                }
                case 184: {
                    shift = 67;
                    break;
                }
                case 185: {
                    shift = 141;
                    break;
                }
                case 186: {
                    shift = 14;
                    break;
                }
                case 187: {
                    shift = 79;
                    break;
                }
                case 188: {
                    shift = 24;
                    break;
                }
                case 189: {
                    shift = 243;
                    break;
                }
                case 190: {
                    shift = 171;
                    break;
                }
                case 191: {
                    shift = 13;
                    break;
                }
                case 192: {
                    shift = 125;
                    break;
                }
                case 193: {
                    shift = 57;
                    break;
                }
                case 194: {
                    shift = 158;
                    break;
                }
                case 195: {
                    shift = 221;
                    break;
                }
                case 196: {
                    shift = 46;
                    break;
                }
                case 197: {
                    shift = 167;
                    break;
                }
                case 198: {
                    shift = 104;
                    break;
                }
                case 199: {
                    shift = 45;
                    break;
                }
                case 200: {
                    shift = 229;
                    break;
                }
                case 201: {
                    shift = 129;
                    break;
                }
                case 202: {
                    shift = 42;
                    break;
                }
                case 203: {
                    shift = 101;
                    break;
                }
                case 204: {
                    shift = 55;
                    break;
                }
                case 205: {
                    shift = 184;
                    break;
                }
                case 206: {
                    shift = 41;
                    break;
                }
                case 207: {
                    shift = 197;
                    break;
                }
                case 208: {
                    shift = 214;
                    break;
                }
                case 209: {
                    shift = 97;
                    break;
                }
                case 210: {
                    shift = 253;
                    break;
                }
                case 211: {
                    shift = 39;
                    break;
                }
                case 212: {
                    shift = 118;
                    break;
                }
                case 213: {
                    shift = 218;
                    break;
                }
                case 214: {
                    shift = 159;
                    break;
                }
                case 215: {
                    shift = 178;
                    break;
                }
                case 216: {
                    shift = 109;
                    break;
                }
                case 217: {
                    shift = 224;
                    break;
                }
                case 218: {
                    shift = 202;
                    break;
                }
                case 219: {
                    shift = 191;
                    break;
                }
                case 220: {
                    shift = 179;
                    break;
                }
                case 221: {
                    shift = 103;
                    break;
                }
                case 222: {
                    shift = 152;
                    break;
                }
                case 223: {
                    shift = 108;
                    break;
                }
                case 224: {
                    shift = 201;
                    break;
                }
                case 225: {
                    shift = 28;
                    break;
                }
                case 226: {
                    shift = 181;
                    break;
                }
                case 227: {
                    shift = 85;
                    break;
                }
                case 228: {
                    shift = 130;
                    break;
                }
                case 229: {
                    shift = 81;
                    break;
                }
                case 230: {
                    shift = 102;
                    break;
                }
                case 231: {
                    shift = 165;
                    break;
                }
                case 232: {
                    shift = 7;
                    break;
                }
                case 233: {
                    shift = 175;
                    break;
                }
                case 234: {
                    shift = 234;
                    break;
                }
                case 235: {
                    shift = 76;
                    break;
                }
                case 236: {
                    shift = 87;
                    break;
                }
                case 237: {
                    shift = 138;
                    break;
                }
                case 238: {
                    shift = 132;
                    break;
                }
                case 239: {
                    shift = 136;
                    break;
                }
                case 240: {
                    shift = 164;
                    break;
                }
                case 241: {
                    shift = 151;
                    break;
                }
                case 242: {
                    shift = 177;
                    break;
                }
                case 243: {
                    shift = 6;
                    break;
                }
                case 244: {
                    shift = 93;
                    break;
                }
                case 245: {
                    shift = 155;
                    break;
                }
                case 246: {
                    shift = 86;
                    break;
                }
                case 247: {
                    shift = 131;
                    break;
                }
                case 248: {
                    shift = 240;
                    break;
                }
                case 249: {
                    shift = 248;
                    break;
                }
                case 250: {
                    shift = 112;
                    break;
                }
                case 251: {
                    shift = 195;
                    break;
                }
                case 252: {
                    shift = 189;
                    break;
                }
                case 253: {
                    shift = 160;
                    break;
                }
                case 254: {
                    shift = 44;
                    break;
                }
                default: {
                    shift = 228;
                    break;
                }
            }
            int evenKey = (seed & 255) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 65535) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
