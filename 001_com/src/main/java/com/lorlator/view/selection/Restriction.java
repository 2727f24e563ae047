package com.lorlator.view.selection;

import com.google.common.collect.Ordering;
import com.lorlator.forms.SelectForm;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.loader.CatalogColumns;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage2;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.catalogviewer.CourseLinks;
import com.lorlator.view.util.ButtonState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Renders a selection page with a tree of catalog categories, selection checkboxes and learning entries.
 */
public final class Restriction extends BasePage2 {
    private static final String RESERVED_TEXT;
    private static final String RESERVED_TEXT_2;
    private static final int MAX_DESCRIPTION_LENGTH = 200;
    private static final String IMAGE_WIDTH;
    private static final String IMAGE_HEIGHT;
    private static final String TABLE_WIDTH;
    private static final String TREE_IMAGE_PATH;
    private final Collection<CatalogItem> catalogItems;
    private final SelectForm settings;
    private final String[] selectedIds;
    private final String assignmentName;
    private final TitleAndIdFormat nameFormatter;
    private String styleFolder;
    private final boolean canDisable;
    private final boolean showAll;
    private final boolean showLearning;
    private final String pageTitle;
    private final boolean compactMode;
    private final java.util.List<CatalogColumns> learningEntries;
    private final String selectedKey;
    private final String displayName;
    private final Map<String, String> options;
    private final String escapedName;
    private final String searchQuery;
    private static final String[] encodedStrings;
    private static final String[] decodedCache;

    public Restriction(Collection<CatalogItem> catalogItems, String[] selectedIds,
            String assignmentName, SelectForm settings, boolean showAll,
            boolean showLearning, String pageTitle, boolean compactMode,
            java.util.List<CatalogColumns> learningEntries, String selectedKey,
            String displayName, Map<String, String> options,
            TitleAndIdFormat nameFormatter, String nameToEscape, String searchQuery) {
        super(null, decode(15080, -12814), decode(15003, 3183));
        this.catalogItems = catalogItems;
        this.selectedIds = selectedIds;
        this.assignmentName = assignmentName;
        this.nameFormatter = nameFormatter;
        this.canDisable = settings.canEdit();
        this.showAll = showAll;
        this.showLearning = showLearning;
        this.compactMode = compactMode;
        this.pageTitle = pageTitle;
        this.learningEntries = learningEntries;
        this.selectedKey = selectedKey;
        this.settings = settings;
        this.displayName = displayName;
        this.options = options;
        this.escapedName = PageWriter.escape(nameToEscape);
        this.searchQuery = searchQuery;
    }

    @Override
    protected final void formatHTMLHeader(ViewContext pageContext) {
        StringBuilder sb = pageContext.getPageBuffer();
        PageWriter.openSection(sb);
        sb.append(decode(14897, -18481));
        sb.append(decode(14992, -20462));
        sb.append(decode(15079, -11717));
        sb.append(decode(15041, -27305) + pageContext.getBaseUrl() + decode(15019, -27187));
        sb.append(decode(15074, -13252));
        sb.append(decode(15068, -17431));
        PageWriter.closeSection(sb);
    }

    @Override
    protected final void formatHeading(ViewContext pageContext) {
        StringBuilder sb = pageContext.getPageBuffer();
        sb.append(getTitle(pageContext));
    }

    @Override
    protected String getTitle(ViewContext pageContext) {
        if (Validate.isBlank(pageTitle))
            return pageContext.getResourceString(decode(15093, 4732));
        return pageTitle;
    }

    @Override
    protected final void formatBody(ViewContext pageContext) {
        ViewContext[] pageContexts = PageRegistry.getPages();
        StringBuilder sb = pageContext.getPageBuffer();
        ResourceBundle bundle = pageContext.getBundle();
        UserSession userSession = pageContext.getUserSession();
        Set selectedNodes = userSession.expandedNodes;
        String baseUrl = pageContext.getBaseUrl();

        styleFolder = userSession.getPreferences().getStyleFolder(null);

        sb.append(decode(15099, 30879));
        sb.append(decode(15000, -5613));
        sb.append(bundle.getString(decode(14991, 5098)));
        sb.append(decode(14982, 10708));

        // Without registered pages both variants are written.
        if (!compactMode)
            sb.append(decode(15070, -15803) + bundle.getString(decode(15026, -3358)) + decode(15092, 12450));
        if (compactMode || pageContexts == null)
            sb.append(decode(15070, -15803) + bundle.getString(decode(15060, -32133)) + decode(15092, 12450));

        if (showLearning) {
            sb.append(decode(15092, 12450));
            sb.append(decode(14997, -581) + pageContext.getBaseUrl() + decode(15008, -19556));
            sb.append(decode(14900, 3050) + PageWriter.escape(assignmentName));
            if (!Validate.isBlank(escapedName))
                sb.append(decode(15009, -29518) + escapedName);
            if (!Validate.isBlank(searchQuery))
                try {
                    sb.append(decode(15024, -5320)).append(URLEncoder.encode(decode(14987, -8331) + searchQuery + "", decode(15091, -7872)));
                } catch (UnsupportedEncodingException exception) {
                    AbstractLogger.getLogger().debug(exception.getMessage());
                }
            if (showAll)
                sb.append(decode(14902, 31393)).append(pageContext.getResourceString(decode(15048, -19840)));
            if (!showAll || pageContexts == null)
                sb.append(decode(15076, 9812)).append(pageContext.getResourceString(decode(15061, 13537)));
            sb.append(decode(14899, -27958));
        }

        HtmlUtil.appendCommon(sb);
        sb.append(decode(14982, 10708));

        sb.append(decode(15070, -15803));

        sb.append(decode(15082, 16238) + baseUrl + decode(15057, -29475));

        sb.append(HtmlUtil.hiddenField(decode(14989, 32651), decode(15065, 11048)));
        sb.append(HtmlUtil.hiddenField(decode(15029, -486), ""));

        sb.append(HtmlUtil.hiddenField(decode(15097, 11491), decode(14987, -8331) + searchQuery + ""));
        sb.append(HtmlUtil.hiddenField(decode(15084, 2401), assignmentName));
        sb.append(HtmlUtil.hiddenField(decode(14977, -16222), escapedName));
        sb.append(decode(15016, -23832));
        sb.append(decode(15046, -28527));
        ColoredLink treeImage = new ColoredLink(pageContext.getContextManager().getPaths().getImageBase() + decode(15102, -17879), 0, pageContext.getBundle().getString(decode(15058, 5771)));
        if (!compactMode)
            renderTree(pageContext.assignment().orNull(), catalogItems, selectedNodes, sb, 0, treeImage);
        if (compactMode || pageContexts == null)
            renderCategoryTree(pageContext, catalogItems, selectedNodes, sb, 0, treeImage);
        sb.append(decode(15002, -8801));

        sb.append(decode(15030, 1392));

        sb.append(buildHeaderTable(pageContext));

        sb.append(decode(15094, -14852));

        if (!options.isEmpty()) {
            java.util.List layoutKeys = new ArrayList<>();
            for (Map.Entry entry : options.entrySet()) {
                if (settings.getAllowedIds().contains(entry.getKey()))
                    layoutKeys.add(entry.getKey());
                if (pageContexts == null)
                    break;
            }
            if (!layoutKeys.isEmpty()) {
                Collections.sort(layoutKeys, new NameComparator(this));
                sb.append(decode(15032, -27114)).append(pageContext.getBundle().getString(decode(15028, 2634)));
                sb.append(decode(15090, 26700));
                for (String key : (java.util.List<String>) layoutKeys) {
                    sb.append(decode(14980, -11716)).append(StringEscapeUtils.escapeHtml4(key)).append(decode(15005, -14258));
                    sb.append(decode(15035, 13031)).append(StringEscapeUtils.escapeHtml4(options.get(key))).append(decode(14982, 10708));
                    if (pageContexts == null)
                        break;
                }
                sb.append(decode(15002, -8801));
            }
        }

        sb.append(decode(14976, -17433));
        sb.append(decode(15059, -9796));
        if (!compactMode) {
            sb.append(HtmlUtil.submitInput(decode(15010, 25641), bundle.getString(decode(15036, -15201))));
            sb.append(decode(15045, -1952));
            Input secondButton = HtmlUtil.buttonInput(decode(14979, -23989), bundle.getString(decode(14978, 3781)));
            secondButton.setOnClick(decode(15015, -20644));
            sb.append(secondButton);
        }
        if ((compactMode || pageContexts == null) && (!pageContext.assignment().isPresent() || pageContext.assignment().get().isActive())) {
            Input actionButton = HtmlUtil.buttonInput(decode(15043, -30422), bundle.getString(decode(15085, -911)));
            actionButton.setOnClick(decode(15015, -20644));
            sb.append(actionButton);
        }
        sb.append(decode(14994, -4910));
        sb.append(decode(14982, 10708));
        sb.append(decode(15100, -32234));
    }

    private final void renderTree(User assignment, Collection<CatalogItem> items, Collection<String> selectedKeys, StringBuilder sb, int depth, ColoredLink colorLink) {
        ViewContext[] pageContexts = PageRegistry.getPages();
        if (items == null)
            return;
        List<CatalogItem> sorted = Ordering.from(new SortComparator(this)).sortedCopy(items);
        for (CatalogItem item : sorted) {
            String key = item.node.getId();
            boolean isSelected = false;
            sb.append(decode(15066, 538));
            sb.append(decode(15071, -12800));
            if (selectedIds != null)
                for (String id : selectedIds) {
                    if (id.equals(key))
                        isSelected = true;
                    if (pageContexts == null)
                        break;
                }
            if (settings.includesAll() || !key.equals(decode(15040, 1185))) {
                if (canDisable) {
                    sb.append(HtmlUtil.checkbox(decode(15095, 177), key, isSelected, "").getInput().setDisabled(options.containsKey(key) || !Validate.isBlank(searchQuery) && !searchQuery.equals(item.node.getFilterKey())));
                }
                if (!canDisable || pageContexts == null) {
                    sb.append(FormFields.labelledCheckbox(decode(15018, -24053) + key, decode(15095, 177), key, isSelected, "").getInput());
                }
            }
            sb.append(decode(15011, 15511)).append(key).append(decode(15075, 5480));
            sb.append(decode(15004, -29160));
            for (int k = 0; k < depth; k++) {
                TD col = (new TD()).setAlign(decode(14985, 25558));
                col.setWidth(decode(15042, 29742));
                if (k == depth - 1)
                    col.addElement(colorLink);
                sb.append(col);
                if (pageContexts == null)
                    break;
            }
            sb.append(decode(14993, -27856) + (99 - depth) + decode(15020, 14941));
            String label = item.node.getName(assignment);
            if (depth == 1)
                label = label.toUpperCase();
            if (selectedKeys.contains(key) || showAll) {
                sb.append(HtmlUtil.treeNode(false, label, decode(14898, -1675) + key + decode(15031, -14333), styleFolder));
                renderTree(assignment, item.children, selectedKeys, sb, depth + 1, colorLink);
            }
            if (!(selectedKeys.contains(key) || showAll) || pageContexts == null) {
                sb.append(HtmlUtil.treeNode(true, label, decode(14898, -1675) + key + decode(15031, -14333), styleFolder));
            }
            sb.append(decode(15004, -29160));
            sb.append(decode(15044, 11335));
            if (pageContexts == null)
                break;
        }
    }

    private final String buildItemUrl(ViewContext pageContext, String itemId, String label) {
        return decode(15033, 4776) + pageContext.getBaseUrl() + decode(15073, -31960) + settings.getFormId() + decode(15053, -15260) + itemId + decode(14999, 23546) + (showAll ? "" : "") + decode(15103, -3620) + StringEscapeUtils.escapeHtml4(label) + decode(15086, -27977);
    }

    private final void renderLearningEntries(ViewContext pageContext, StringBuilder sb, int depth, StringBuilder hoverScripts) {
        ViewContext[] pageContexts = PageRegistry.getPages();
        if (learningEntries == null || learningEntries != null && learningEntries.isEmpty()) {
            sb.append(decode(15066, 538));
            for (int k = 0; k < depth + 1; k++) {
                TD col = (new TD()).setAlign(decode(14985, 25558));
                col.setWidth(decode(15042, 29742));
                sb.append(col);
                if (pageContexts == null)
                    break;
            }
            sb.append(decode(15051, 4967)).append(pageContext.getBundle().getString(decode(15069, 16251))).append(decode(15044, 11335));
        } else {
            int counter = 0;
            for (CatalogColumns entry : learningEntries) {
                counter++;
                String debugInfo = Validate.isBlank(entry.description) ? pageContext.getContextManager().getSettings().getDefaults().getImageUrl() : entry.description;
                String description = decode(15064, -31024) + entry.modelType.getLabel(pageContext.getLocale()) + decode(15081, 23746) + truncateDescription(entry.bundle.getDescription());
                String escapedName = StringEscapeUtils.escapeHtml4(nameFormatter.format(entry.bundle.toRecord()));
                appendHoverScript(hoverScripts, decode(15052, -25490), debugInfo, escapedName, description, counter);
                sb.append(decode(15066, 538));
                for (int k = 0; k < depth + 1; k++) {
                    TD td = (new TD()).setAlign(decode(14985, 25558));
                    td.setWidth(decode(15042, 29742));
                    sb.append(td);
                    if (pageContexts == null)
                        break;
                }
                ColoredLink link = new ColoredLink(entry.modelType.getIconUrl(pageContext.getContextManager().getPaths().getImageBase()), pageContext.getBundle().getString(decode(15083, -26184)));
                if (settings.linksEnabled()) {
                    org.apache.ecs.html.A anchor = CourseLinks.learningLink(pageContext, entry.bundle.getLearningId(), escapedName, new ButtonState(pageContext));
                    setHoverScript(anchor, decode(15052, -25490), decode(15087, 10246), counter);
                    sb.append(decode(15051, 4967)).append(link).append(" ").append(anchor).append(decode(14982, 10708));
                    if (pageContexts == null)
                        sb.append(decode(15051, 4967)).append(escapedName).append(decode(14982, 10708));
                } else {
                    sb.append(decode(15051, 4967)).append(escapedName).append(decode(14982, 10708));
                }
                if (pageContexts == null)
                    break;
            }
        }
    }

    private final void renderCategoryTree(ViewContext pageContext, Collection<CatalogItem> items, Collection<String> selectedKeys, StringBuilder sb, int depth, ColoredLink colorLink) {
        ViewContext[] pageContexts = PageRegistry.getPages();
        StringBuilder hoverScripts = new StringBuilder(3000);
        if (items == null)
            return;
        List<CatalogItem> sorted = Ordering.from(new SortByIdComparator(this)).sortedCopy(items);
        for (CatalogItem item : sorted) {
            String key = item.node.getId();
            sb.append(decode(15066, 538));
            for (int k = 0; k < depth; k++) {
                TD col = (new TD()).setAlign(decode(14985, 25558));
                col.setWidth(decode(15042, 29742));
                if (k == depth - 1)
                    col.addElement(colorLink);
                sb.append(col);
                if (pageContexts == null)
                    break;
            }
            sb.append(decode(14993, -27856) + (99 - depth) + decode(15020, 14941));
            String label = item.node.getName(pageContext.assignment().orNull());
            if (depth == 1)
                label = label.toUpperCase();
            label = label + decode(15012, -26635) + item.node.getCount() + ')';
            String url = buildItemUrl(pageContext, key, label);
            if (selectedKeys.contains(key) || showAll) {
                HtmlUtil.appendTreeNode(sb, false, url, decode(14898, -1675) + key + decode(15031, -14333), styleFolder);
                if (key.equals(selectedKey))
                    renderLearningEntries(pageContext, sb, depth, hoverScripts);
                renderCategoryTree(pageContext, item.children, selectedKeys, sb, depth + 1, colorLink);
            }
            if (!(selectedKeys.contains(key) || showAll) || pageContexts == null) {
                HtmlUtil.appendTreeNode(sb, true, url, decode(14898, -1675) + key + decode(15031, -14333), styleFolder);
                if (key.equals(selectedKey))
                    renderLearningEntries(pageContext, sb, depth, hoverScripts);
            }
            sb.append(decode(15004, -29160));
            sb.append(decode(15044, 11335));
            if (pageContexts == null)
                break;
        }
        PageWriter.openSection(sb);
        sb.append(hoverScripts.toString());
        PageWriter.closeSection(sb);
    }

    private static final void setHoverScript(org.apache.ecs.html.A element, String eventType, String defaultName, int index) {
        String elementId = eventType + decode(14983, -16937) + index;
        String elementIdA = eventType + decode(15055, 29480) + index;
        String elementIdB = eventType + decode(14996, -31352) + index;
        String altElementId = defaultName + decode(14983, -16937);
        String altElementIdA = defaultName + decode(15055, 29480);
        String altElementIdB = defaultName + decode(14996, -31352);
        StringBuilder script = new StringBuilder(100);
        script.append(decode(15101, -12914) + altElementId + decode(15038, -18596) + elementId + decode(15021, -1173));
        script.append(decode(15101, -12914) + altElementIdB + decode(15062, 16159) + elementIdB + "");
        script.append(decode(15101, -12914) + altElementIdA + decode(15089, -7314) + elementIdA + "");
        script.append(decode(14981, -4322));
        element.setOnMouseOver(script.toString());
    }

    private static final void appendHoverScript(StringBuilder sb, String eventType, String defaultName, String value, String altValue, int index) {
        String elementId = eventType + decode(14983, -16937) + index;
        String elementIdA = eventType + decode(15055, 29480) + index;
        String elementIdB = eventType + decode(14996, -31352) + index;
        sb.append(elementId).append(decode(15067, 26240)).append('\n');
        sb.append(elementId).append(decode(15047, 794)).append(StringEscapeUtils.escapeEcmaScript(defaultName)).append(decode(15078, -10740)).append('\n');
        sb.append(elementId).append(decode(14901, -27990) + elementId + decode(14995, 20636)).append('\n');
        sb.append(decode(15034, -14088) + elementIdA + decode(15063, 15009)).append(altValue != null ? StringEscapeUtils.escapeEcmaScript(altValue) : "").append(decode(15050, 31896));
        sb.append(decode(15034, -14088) + elementIdB + decode(15063, 15009)).append(value != null ? StringEscapeUtils.escapeEcmaScript(value) : "").append(decode(15050, 31896));
    }

    private static final String truncateDescription(String description) {
        if (description == null)
            return "";
        if (description.length() > MAX_DESCRIPTION_LENGTH)
            return description.substring(0, MAX_DESCRIPTION_LENGTH) + decode(15001, 3631);
        return description;
    }

    protected final Table buildHeaderTable(ViewContext pageContext) {
        StringBuilder sb = pageContext.getPageBuffer();
        ResourceBundle bundle = pageContext.getBundle();
        Table table = new Table();
        table.setID(decode(15088, -28820));
        table.setClass(decode(15023, 7857));
        table.setWidth(decode(14903, -3059));
        Table infoTable = (new Table()).setCellPadding(0).setCellSpacing(2).setWidth(decode(15054, 4828));
        StringBuilder scripts = new StringBuilder(500);
        TD headerCell = new TD((new H3(bundle.getString(decode(15037, -1367)))) + decode(15092, 12450));
        headerCell.setColSpan(2).setAlign(decode(15014, 9406));
        infoTable.addElement(new TR(headerCell));
        TR row1 = new TR();
        TD labelCell = (new TD(new org.apache.ecs.html.B(bundle.getString(decode(15025, 16230)) + ""))).setAlign(decode(15049, -10685));
        row1.addElement(labelCell);
        ViewContext[] pageContexts = PageRegistry.getPages();
        Div placeholderDiv = new Div(bundle.getString(decode(14988, -14695)));
        placeholderDiv.setID(decode(14984, -2384));
        TD valueCell = new TD();
        valueCell.addElement(new org.apache.ecs.html.B(placeholderDiv));
        valueCell.setID(decode(15056, 121));
        row1.addElement(valueCell);
        infoTable.addElement(row1);
        TR row2 = new TR();
        row2.addElement(new TD());
        TD nameCell = new TD();
        String imageUrl = Validate.isBlank(displayName) ? pageContext.getContextManager().getSettings().getDefaults().getImageUrl() : displayName;

        ColoredLink imgLink = new ColoredLink(imageUrl, bundle.getString(decode(14986, -11326)));
        imgLink.setID(decode(15006, 15457));
        imgLink.setBorder(1).setWidth(decode(15072, -20967)).setHeight(decode(15072, -20967));
        nameCell.addElement(imgLink);
        row2.addElement(nameCell);
        infoTable.addElement(row2);
        TR row3 = new TR();
        TD idLabelCell = (new TD(new org.apache.ecs.html.B(bundle.getString(decode(15027, -14550)) + ""))).setAlign(decode(15049, -10685));
        row3.addElement(idLabelCell);
        Div idValueDiv = new Div(bundle.getString(decode(14990, 7204)));
        idValueDiv.setID(decode(15096, -31325));
        TD idValueCell = new TD();
        idValueCell.addElement(idValueDiv);
        row3.addElement(idValueCell);
        infoTable.addElement(row3);

        PageWriter.openSection(sb);
        sb.append(scripts.toString());
        PageWriter.closeSection(sb);

        table.addElement(new TR(new TD(infoTable)));
        if (ViewContext.current() != null)
            PageRegistry.setPages(new ViewContext[3]);
        return table;
    }

    public static final org.apache.ecs.html.A createLink(ViewContext pageContext, String itemKey, String label, boolean withoutOnClick) {
        org.apache.ecs.html.A link = new org.apache.ecs.html.A((new UrlBuilder(pageContext.getBaseUrl(), new NameValuePair(decode(14998, 19017), itemKey), new NameValuePair(decode(14989, 32651), decode(15098, 28994)))).toString(), label);
        if (!withoutOnClick)
            link.setOnClick(decode(15017, 14709));
        return link;
    }

    static Map getOptions(Restriction restriction) {
        return restriction.options;
    }

    private static UnsupportedEncodingException passThrough(final UnsupportedEncodingException exception) {
        return exception;
    }

    /**
     * Decodes one entry of the packed string table and caches the result.
     */
    private static final String decode(final int id, final int seed) {
        final int index = (id ^ 0x3AB7) & 65535;
        if (decodedCache[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            int offset = switch (chars[0] & 255) {
                case 0 -> 226;
                case 1 -> 60;
                case 2 -> 218;
                case 3 -> 215;
                case 4 -> 254;
                case 5 -> 154;
                case 6 -> 128;
                case 7 -> 80;
                case 8 -> 88;
                case 9 -> 151;
                case 10 -> 8;
                case 11 -> 53;
                case 12 -> 206;
                case 13 -> 152;
                case 14 -> 147;
                case 15 -> 140;
                case 16 -> 51;
                case 17 -> 118;
                case 18 -> 54;
                case 19 -> 197;
                case 20 -> 58;
                case 21 -> 5;
                case 22 -> 220;
                case 23 -> 145;
                case 24 -> 66;
                case 25 -> 76;
                case 26 -> 33;
                case 27 -> 22;
                case 28 -> 223;
                case 29 -> 177;
                case 30 -> 25;
                case 31 -> 247;
                case 32 -> 210;
                case 33 -> 143;
                case 34 -> 40;
                case 35 -> 160;
                case 36 -> 224;
                case 37 -> 45;
                case 38 -> 175;
                case 39 -> 6;
                case 40 -> 212;
                case 41 -> 31;
                case 42 -> 149;
                case 43 -> 20;
                case 44 -> 52;
                case 45 -> 192;
                case 46 -> 135;
                case 47 -> 120;
                case 48 -> 157;
                case 49 -> 105;
                case 50 -> 69;
                case 51 -> 32;
                case 52 -> 225;
                case 53 -> 111;
                case 54 -> 23;
                case 55 -> 43;
                case 56 -> 202;
                case 57 -> 30;
                case 58 -> 91;
                case 59 -> 203;
                case 60 -> 106;
                case 61 -> 217;
                case 62 -> 67;
                case 63 -> 100;
                case 64 -> 7;
                case 65 -> 83;
                case 66 -> 230;
                case 67 -> 21;
                case 68 -> 204;
                case 69 -> 85;
                case 70 -> 213;
                case 71 -> 90;
                case 72 -> 68;
                case 73 -> 196;
                case 74 -> 72;
                case 75 -> 236;
                case 76 -> 117;
                case 77 -> 4;
                case 78 -> 228;
                case 79 -> 107;
                case 80 -> 178;
                case 81 -> 77;
                case 82 -> 62;
                case 83 -> 219;
                case 84 -> 49;
                case 85 -> 139;
                case 86 -> 104;
                case 87 -> 255;
                case 88 -> 108;
                case 89 -> 163;
                case 90 -> 180;
                case 91 -> 41;
                case 92 -> 11;
                case 93 -> 181;
                case 94 -> 96;
                case 95 -> 125;
                case 96 -> 59;
                case 97 -> 253;
                case 98 -> 208;
                case 99 -> 93;
                case 100 -> 112;
                case 101 -> 12;
                case 102 -> 13;
                case 103 -> 73;
                case 104 -> 168;
                case 105 -> 190;
                case 106 -> 64;
                case 107 -> 187;
                case 108 -> 81;
                case 109 -> 116;
                case 110 -> 39;
                case 111 -> 48;
                case 112 -> 164;
                case 113 -> 201;
                case 114 -> 185;
                case 115 -> 235;
                case 116 -> 38;
                case 117 -> 167;
                case 118 -> 252;
                case 119 -> 158;
                case 120 -> 115;
                case 121 -> 16;
                case 122 -> 133;
                case 123 -> 26;
                case 124 -> 99;
                case 125 -> 44;
                case 126 -> 229;
                case 127 -> 95;
                case 128 -> 233;
                case 129 -> 246;
                case 130 -> 136;
                case 131 -> 113;
                case 132 -> 174;
                case 133 -> 221;
                case 134 -> 222;
                case 135 -> 251;
                case 136 -> 244;
                case 137 -> 231;
                case 138 -> 239;
                case 139 -> 87;
                case 140 -> 138;
                case 141 -> 242;
                case 142 -> 56;
                case 143 -> 65;
                case 144 -> 102;
                case 145 -> 129;
                case 146 -> 98;
                case 147 -> 232;
                case 148 -> 200;
                case 149 -> 238;
                case 150 -> 249;
                case 151 -> 248;
                case 152 -> 250;
                case 153 -> 153;
                case 154 -> 97;
                case 155 -> 84;
                case 156 -> 127;
                case 157 -> 121;
                case 158 -> 146;
                case 159 -> 162;
                case 160 -> 171;
                case 161 -> 166;
                case 162 -> 173;
                case 163 -> 101;
                case 164 -> 205;
                case 165 -> 159;
                case 166 -> 14;
                case 167 -> 240;
                case 168 -> 144;
                case 169 -> 209;
                case 170 -> 61;
                case 171 -> 243;
                case 172 -> 198;
                case 173 -> 18;
                case 174 -> 184;
                case 175 -> 15;
                case 176 -> 10;
                case 177 -> 2;
                case 178 -> 89;
                case 179 -> 110;
                case 180 -> 179;
                case 181 -> 195;
                case 182 -> 71;
                case 183 -> 169;
                case 184 -> 141;
                case 185 -> 29;
                case 186 -> 122;
                case 187 -> 63;
                case 188 -> 17;
                case 189 -> 150;
                case 190 -> 130;
                case 191 -> 199;
                case 192 -> 50;
                case 193 -> 46;
                case 194 -> 234;
                case 195 -> 94;
                case 196 -> 114;
                case 197 -> 86;
                case 198 -> 165;
                case 199 -> 42;
                case 200 -> 109;
                case 201 -> 35;
                case 202 -> 82;
                case 203 -> 188;
                case 204 -> 191;
                case 205 -> 75;
                case 206 -> 216;
                case 207 -> 182;
                case 208 -> 119;
                case 209 -> 183;
                case 210 -> 193;
                case 211 -> 27;
                case 212 -> 134;
                case 213 -> 0;
                case 214 -> 131;
                case 215 -> 55;
                case 216 -> 47;
                case 217 -> 155;
                case 218 -> 227;
                case 219 -> 237;
                case 220 -> 70;
                case 221 -> 172;
                case 222 -> 28;
                case 223 -> 194;
                case 224 -> 36;
                case 225 -> 19;
                case 226 -> 137;
                case 227 -> 126;
                case 228 -> 3;
                case 229 -> 161;
                case 230 -> 214;
                case 231 -> 211;
                case 232 -> 79;
                case 233 -> 148;
                case 234 -> 92;
                case 235 -> 78;
                case 236 -> 34;
                case 237 -> 156;
                case 238 -> 37;
                case 239 -> 1;
                case 240 -> 74;
                case 241 -> 207;
                case 242 -> 186;
                case 243 -> 170;
                case 244 -> 103;
                case 245 -> 9;
                case 246 -> 241;
                case 247 -> 189;
                case 248 -> 142;
                case 249 -> 24;
                case 250 -> 245;
                case 251 -> 57;
                case 252 -> 176;
                case 253 -> 132;
                case 254 -> 123;
                default -> 124;
            };
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0)
                evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0)
                oddKey += 256;
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            decodedCache[index] = new String(chars).intern();
        }
        return decodedCache[index];
    }

    // Unpacks the two length-prefixed string tables into encodedStrings.
    static {
        final String[] strings = new String[135];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 132;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 101;
                    case 1 -> 32;
                    case 2 -> 140;
                    case 3 -> 153;
                    case 4 -> 222;
                    case 5 -> 136;
                    default -> 56;
                };
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0019';
            position = -1;
            key = 9;
            lastPart = true;
        }
        encodedStrings = strings;
        decodedCache = new String[135];
        IMAGE_HEIGHT = decode(15072, -20967);
        TREE_IMAGE_PATH = decode(15102, -17879);
        TABLE_WIDTH = decode(14903, -3059);
        IMAGE_WIDTH = decode(15072, -20967);
        RESERVED_TEXT = decode(15013, -728);
        RESERVED_TEXT_2 = decode(15077, -13599);
    }
}
