/*
 * Renders an HTML page that shows a catalog as an indented tree and lets the user pick nodes from
 * it. formatBody decides the layout. When multiSelect is false it builds a checkbox tree with
 * appendItemTree. When it is true it builds a link tree with helpBlock, which can show cart rows
 * whose hover scripts fill the preview table built by headerTable. All literal page text comes
 * from a static string table, which decode unpacks lazily and caches by index. styleFolder is the
 * only mutable instance state: formatBody sets it before either tree builder reads it.
 */
package com.lorlator.view.catalogtree;

import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.CatalogNode;
import com.lorlator.appl.catalogrows.CatalogRow;
import com.lorlator.appl.user.User;
import com.lorlator.config.SessionOptions;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleFormat;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.LoggerRegistry;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogLinks;
import com.lorlator.view.util.ButtonState;
import com.lorlator.view.widget.ContentTag;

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
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * One instance holds the inputs for a single rendering; every field except styleFolder is fixed in
 * the constructor.
 */
public final class CatalogTreePage extends BasePage {
    private static final String TITLE_KEY;
    private static final String HOVER_TARGET;
    private static final int MAX_DESCRIPTION_LENGTH = 200;
    private static final String NAME_KEY_ALIAS;
    private static final String NAME_KEY;
    private static final String TABLE_WIDTH;
    private static final String TREE_ICON;
    private final Collection<CatalogNode> nodes;
    private final SessionOptions options;
    /**
     * Keys to pre-check in the checkbox tree; null means none are checked.
     */
    private final String[] selectedIds;
    private final String targetId;
    private final TitleFormat titleFormat;
    /**
     * Assigned in formatBody from the user's preferences and read by both tree builders, so they
     * produce toggles with a null folder if run before formatBody.
     */
    private String styleFolder;
    private final boolean checkboxMode;
    /**
     * When true, both tree builders expand every node regardless of the session's expanded set.
     */
    private final boolean request;
    private final boolean linkEnabled;
    private final String title;
    private final boolean multiSelect;
    /**
     * Rows shown beneath the node whose key equals currentKey in the link tree; null or empty
     * yields one message row instead.
     */
    private final List<CatalogRow> cart;
    private final String currentKey;
    private final String catalogs;
    /**
     * Keys already present: in checkbox mode their boxes are disabled, and the selectable ones are
     * listed after the tree; must be non-null because formatBody calls isEmpty on it.
     */
    private final Map<String, String> existingEntries;
    private final String filter;
    private final String batch;
    /**
     * Unpacked table entries, addressed by the index that decode derives from its key argument.
     */
    private static final String[] STRINGS;
    /**
     * Parallel to STRINGS by index; a null slot means that entry has not been decoded yet.
     */
    private static final String[] CACHE;

    // per-position masks applied while unpacking the string table
    private static final int[] CHUNK_MASK = {51, 204, 142, 31, 30, 28, 194};

    // start value of the per-string decoding key, chosen by the first character
    private static final int[] SHIFTS = {
            40, 46, 244, 61, 38, 154, 185, 226, 97, 134,
            171, 222, 117, 164, 169, 1, 174, 111, 248, 112,
            189, 21, 139, 42, 116, 212, 43, 3, 110, 130,
            177, 96, 191, 144, 9, 114, 74, 172, 63, 230,
            180, 127, 71, 44, 68, 48, 60, 247, 67, 183,
            20, 118, 119, 82, 55, 29, 17, 15, 95, 192,
            143, 2, 146, 220, 53, 131, 54, 159, 0, 156,
            203, 236, 39, 7, 5, 205, 100, 173, 123, 102,
            255, 197, 75, 23, 94, 175, 250, 208, 35, 103,
            218, 69, 141, 223, 219, 150, 237, 246, 149, 25,
            80, 184, 147, 51, 242, 126, 181, 36, 142, 202,
            229, 231, 213, 239, 113, 252, 122, 41, 115, 12,
            89, 148, 137, 4, 235, 158, 201, 14, 176, 8,
            78, 52, 225, 228, 65, 93, 240, 190, 136, 47,
            196, 124, 101, 98, 30, 66, 83, 209, 86, 133,
            140, 152, 186, 217, 199, 106, 31, 73, 204, 109,
            153, 155, 92, 162, 77, 56, 87, 6, 33, 207,
            91, 135, 166, 50, 34, 49, 167, 188, 253, 157,
            88, 241, 254, 132, 245, 232, 161, 238, 62, 138,
            165, 24, 72, 26, 198, 163, 233, 210, 187, 64,
            194, 251, 129, 125, 58, 151, 27, 221, 22, 200,
            168, 145, 99, 28, 170, 70, 121, 57, 211, 128,
            81, 160, 104, 234, 59, 18, 178, 243, 85, 79,
            45, 249, 227, 107, 195, 120, 19, 216, 179, 76,
            16, 206, 10, 90, 214, 11, 37, 84, 32, 105,
            224, 108, 215, 193, 13, 182
    };

    static {
        // SHIFTS and CHUNK_MASK are declared earlier in the class, so their initializers have
        // already run when this block executes. The two unpack calls fill consecutive runs of the
        // array: the second starts at the count the first returns.
        String[] packed = new String[135];
        int count = unpack("", '\u0011', 153, packed, 0);
        unpack("", '\b', 24, packed, count);
        // STRINGS and CACHE must be assigned before any decode call below, because decode reads
        // both arrays; moving a decode line above these would dereference null.
        STRINGS = packed;
        CACHE = new String[135];
        NAME_KEY = decode(24059, 32187);
        TITLE_KEY = decode(23944, -22016);
        HOVER_TARGET = decode(23985, 14372);
        NAME_KEY_ALIAS = decode(24059, 32187);
        TABLE_WIDTH = decode(24055, 13864);
        TREE_ICON = decode(24021, -2299);
    }

    /**
     * options must be non-null because checkboxMode is read from it at once; filter goes through
     * HtmlWriter.sanitize here, and the result is what formatBody later writes into a link and a
     * hidden field.
     */
    public CatalogTreePage(Collection<CatalogNode> nodes, String[] selectedIds, String targetId, SessionOptions options, boolean request, boolean linkEnabled, String title, boolean multiSelect, List<CatalogRow> cart, String currentKey, String catalogs, Map<String, String> existingEntries, TitleFormat titleFormat, String filter, String batch) {
        super(null, decode(24037, -1682), decode(24048, 3915));
        this.nodes = nodes;
        this.selectedIds = selectedIds;
        this.targetId = targetId;
        this.titleFormat = titleFormat;
        this.checkboxMode = options.isCheckboxMode();
        this.request = request;
        this.linkEnabled = linkEnabled;
        this.multiSelect = multiSelect;
        this.title = title;
        this.cart = cart;
        this.currentKey = currentKey;
        this.options = options;
        this.catalogs = catalogs;
        this.existingEntries = existingEntries;
        this.filter = HtmlWriter.sanitize(filter);
        this.batch = batch;
    }

    @Override
    protected final void formatHTMLHeader(ViewContext context) {
        StringBuilder pageBuffer = context.getPageBuffer();
        HtmlWriter.openScript(pageBuffer);
        pageBuffer.append(decode(24014, 32607));
        pageBuffer.append(decode(23959, 5991));
        pageBuffer.append(decode(23815, 23891));
        pageBuffer.append(decode(23989, -27233) + context.getBaseUrl() + decode(23946, -6871));
        pageBuffer.append(decode(23939, -8040));
        pageBuffer.append(decode(24033, 12810));
        HtmlWriter.closeScript(pageBuffer);
    }

    @Override
    protected final void formatHeading(ViewContext context) {
        context.getPageBuffer().append(this.getTitle(context));
    }

    @Override
    protected String getTitle(ViewContext context) {
        return Validate.isBlank(this.title) ? context.getResourceString(decode(23984, 23007)) : this.title;
    }

    @Override
    protected final void formatBody(ViewContext context) {
        StringBuilder pageBuffer = context.getPageBuffer();
        ResourceBundle bundle = context.getBundle();
        UserSession userSession = context.getUserSession();
        Set expandedNodes = userSession.expandedNodes;
        String baseUrl = context.getBaseUrl();
        // Must happen before appendItemTree or helpBlock, since both pass styleFolder to the tree
        // toggles.
        this.styleFolder = userSession.getPreferences().getStyleFolder(null);
        pageBuffer.append(decode(23967, 29214));
        pageBuffer.append(decode(23952, 29507));
        pageBuffer.append(bundle.getString(decode(24015, -31790)));
        pageBuffer.append(decode(23943, 30924));
        // Only the resource key differs between the two branches; the surrounding fragments are
        // the same.
        if (!this.multiSelect) {
            pageBuffer.append(decode(23808, -24468)).append(bundle.getString(decode(24058, -22151))).append(decode(23973, -8595));
        } else {
            pageBuffer.append(decode(23808, -24468)).append(bundle.getString(decode(24012, 13811))).append(decode(23973, -8595));
        }

        // The link carries the HTML-escaped targetId, plus the filter and batch only when they are
        // non-blank.
        if (this.linkEnabled) {
            pageBuffer.append(decode(23973, -8595));
            pageBuffer.append(decode(23945, -4757) + context.getBaseUrl() + decode(24005, 8213));
            pageBuffer.append(decode(24046, 27086) + StringEscapeUtils.escapeHtml4(this.targetId));
            if (!Validate.isBlank(this.filter)) {
                pageBuffer.append(decode(24020, -31332) + this.filter);
            }

            if (!Validate.isBlank(this.batch)) {
                try {
                    // The first append runs before URLEncoder.encode is evaluated, so if encoding
                    // throws, that fragment is already in the buffer without its value; the
                    // exception is logged only at debug level.
                    pageBuffer.append(decode(23957, -13338)).append(URLEncoder.encode(decode(24011, 18837) + this.batch + "", decode(24000, 3129)));
                } catch (UnsupportedEncodingException e) {
                    LoggerRegistry.getLogger().debug(e.getMessage());
                }
            }

            // request picks which fragment and which resource string label the link.
            if (this.request) {
                pageBuffer.append(decode(24042, -11826)).append(context.getResourceString(decode(23972, 16419)));
            } else {
                pageBuffer.append(decode(24027, -7308)).append(context.getResourceString(decode(23995, -2783)));
            }

            pageBuffer.append(decode(24025, 14203));
        }

        FormFields.appendSpacer(pageBuffer);
        pageBuffer.append(decode(23943, 30924));
        pageBuffer.append(decode(23808, -24468));
        // The form posts to baseUrl. Its hidden fields carry a fixed value, an empty value, the
        // batch behind a fixed prefix, the targetId and the filter.
        pageBuffer.append(decode(23964, 1766) + baseUrl + decode(23958, -16750));
        pageBuffer.append(FormFields.hidden(decode(23994, 25593), decode(23968, -3579)));
        pageBuffer.append(FormFields.hidden(decode(24026, 23382), ""));
        pageBuffer.append(FormFields.hidden(decode(23956, 31111), decode(24011, 18837) + this.batch + ""));
        pageBuffer.append(FormFields.hidden(decode(23993, -18526), this.targetId));
        pageBuffer.append(FormFields.hidden(decode(23812, -29500), this.filter));
        pageBuffer.append(decode(24054, -11619));
        pageBuffer.append(decode(23982, -15257));
        // Built once and shared by every row; the tree builders place it only in the last indent
        // cell of a row.
        ContentTag treeIcon = new ContentTag(context.getContextManager().getResources().getImagePath() + decode(24021, -2299), 0, context.getBundle().getString(decode(24022, -8344)));
        // Starting at depth 0 gives top-level rows no indent cells at all.
        if (!this.multiSelect) {
            this.appendItemTree((User) context.assignment().orNull(), this.nodes, expandedNodes, pageBuffer, 0, treeIcon);
        } else {
            this.helpBlock(context, this.nodes, expandedNodes, pageBuffer, 0, treeIcon);
        }

        pageBuffer.append(decode(24044, 12717));
        pageBuffer.append(decode(23987, -30765));
        // headerTable is evaluated as the argument, and it writes its own script block into
        // pageBuffer while running, so that block lands before the table markup.
        pageBuffer.append(this.headerTable(context));
        pageBuffer.append(decode(23813, 16890));
        // Only keys also present in the options' selectable set are listed; if none match, no
        // heading is written.
        if (!this.existingEntries.isEmpty()) {
            List<String> keys = new ArrayList<>();

            for (Map.Entry<String, String> entry : this.existingEntries.entrySet()) {
                if (this.options.getSelectableKeys().contains(entry.getKey())) {
                    keys.add(entry.getKey());
                }
            }

            if (!keys.isEmpty()) {
                Collections.sort(keys, new EntryKeyComparator(this));
                pageBuffer.append(decode(24053, -23066)).append(context.getBundle().getString(decode(23980, -4374)));
                pageBuffer.append(decode(24062, 23225));

                for (String key : keys) {
                    // Both the key and its value are HTML-escaped before being written.
                    pageBuffer.append(decode(23966, -24381)).append(StringEscapeUtils.escapeHtml4(key)).append(decode(23979, 9611));
                    pageBuffer.append(decode(24024, 7373)).append(StringEscapeUtils.escapeHtml4(this.existingEntries.get(key))).append(decode(23943, 30924));
                }

                pageBuffer.append(decode(24044, 12717));
            }
        }

        pageBuffer.append(decode(24061, 5752));
        pageBuffer.append(decode(23962, 21891));
        if (!this.multiSelect) {
            pageBuffer.append(FormFields.submitButton(decode(23950, 17140), bundle.getString(decode(23954, 25242))));
            pageBuffer.append(decode(24038, 30634));
            Input button = FormFields.button(decode(24004, 32012), bundle.getString(decode(23936, 18500)));
            button.setOnClick(decode(23975, 13635));
            pageBuffer.append(button);
        } else if (!context.assignment().isPresent() || !((User) context.assignment().get()).getProfile().isReadOnly()) {
            Input button = FormFields.button(decode(24057, 16008), bundle.getString(decode(23953, -10589)));
            button.setOnClick(decode(23975, 13635));
            pageBuffer.append(button);
        }

        pageBuffer.append(decode(24001, -10117));
        pageBuffer.append(decode(23943, 30924));
        pageBuffer.append(decode(23960, 4036));
    }

    /**
     * Recursively writes one row per node, with a checkbox, indent cells and an expand/collapse
     * toggle. Children are written only for expanded nodes, one level deeper.
     */
    private final void appendItemTree(User user, Collection<CatalogNode> treeNodes, Collection<String> expanded, StringBuilder builder, int depth, ContentTag treeIcon) {
        if (treeNodes == null) {
            return;
        }

        // sortedCopy returns a new list ordered by NodeComparator; the caller's collection is left
        // unchanged.
        for (CatalogNode node : (List<CatalogNode>) Ordering.from(new NodeComparator(this)).sortedCopy(treeNodes)) {
            String key = node.entry.getKey();
            boolean selected = false;
            builder.append(decode(24034, 21790));
            builder.append(decode(23941, 4416));
            // The scan does not stop at the first match, so duplicate ids in the array are
            // harmless.
            if (this.selectedIds != null) {
                for (String selectedId : this.selectedIds) {
                    if (selectedId.equals(key)) {
                        selected = true;
                    }
                }
            }

            // A checkbox is written unless auto-commit is off and the key equals one fixed decoded
            // key.
            if (this.options.isAutoCommit() || !key.equals(decode(23814, 3904))) {
                if (this.checkboxMode) {
                    // The box is disabled when the key is already an existing entry, or when a
                    // batch is set and differs from the node's batch. For example, batch "B1" and
                    // node batch "B2" disable the box; a blank batch leaves only existing entries
                    // disabled.
                    builder.append(FormFields.checkbox(decode(23970, -21170), key, selected, "").getInput()
                            .setDisabled(this.existingEntries.containsKey(key) || !Validate.isBlank(this.batch) && !this.batch.equals(node.entry.getBatch())));
                } else {
                    // Outside checkbox mode each input gets its own name, made of a fixed prefix
                    // plus the key.
                    builder.append(FormFields.checkbox(decode(23971, 17397) + key, decode(23970, -21170), key, selected, "").getInput());
                }
            }

            builder.append(decode(23992, -8488)).append(key).append(decode(24031, 29715));
            builder.append(decode(24003, -17599));

            // With depth 2 this writes two cells, and the icon goes in the second (column 1).
            for (int column = 0; column < depth; column++) {
                TD cell = new TD().setAlign(decode(24063, 10868));
                cell.setWidth(decode(24039, -699));
                if (column == depth - 1) {
                    cell.addElement(treeIcon);
                }

                builder.append(cell);
            }

            // The width shrinks as the indent grows: depth 0 gives 99, depth 3 gives 96.
            builder.append(decode(24036, -4840) + (99 - depth) + decode(24016, -13224));
            String name = node.entry.getName(user);
            // Only second-level names (depth 1) are upper-cased; top-level names keep their case.
            if (depth == 1) {
                name = name.toUpperCase();
            }

            // The toggle gets false when the node is expanded and true when it is collapsed; only
            // expanded nodes recurse into children.
            if (expanded.contains(key) || this.request) {
                builder.append(FormFields.treeToggle(false, name, decode(24052, -10770) + key + decode(24035, 31184), this.styleFolder));
                this.appendItemTree(user, node.children, expanded, builder, depth + 1, treeIcon);
            } else {
                builder.append(FormFields.treeToggle(true, name, decode(24052, -10770) + key + decode(24035, 31184), this.styleFolder));
            }

            builder.append(decode(24003, -17599));
            builder.append(decode(24008, -11932));
        }
    }

    /**
     * Builds the anchor markup by concatenation from the base URL, the options id, the key and the
     * HTML-escaped label; both branches of the request test add an empty string.
     */
    private final String createMaterialLink(ViewContext context, String key, String label) {
        return decode(23969, -16009) + context.getBaseUrl() + decode(24043, -12860) + this.options.getId() + decode(24049, 4929) + key + decode(24041, -27175) + (this.request ? "" : "") + decode(23976, -6252) + StringEscapeUtils.escapeHtml4(label) + decode(24007, 20104);
    }

    /**
     * Writes the cart rows under the current node and collects their hover script declarations in
     * scripts. When there is nothing in the cart, it writes one message row instead.
     */
    private final void buildLearningRow(ViewContext context, StringBuilder builder, int depth, StringBuilder scripts) {
        // Reduces to "cart is non-null and non-empty"; the inner null test can never be true once
        // the first has passed.
        if (this.cart != null && (this.cart == null || !this.cart.isEmpty())) {
            int position = 0;

            for (CatalogRow row : this.cart) {
                // Positions start at 1 and are shared by appendHoverScripts and addHoverScript, so
                // each link's mouse-over handler refers to the ids declared for the same row.
                ++position;
                // A blank row title falls back to the configured default image.
                String image = !Validate.isBlank(row.title) ? row.title : context.getContextManager().getSettings().getDisplaySettings().getDefaultImage();
                // The description is the module name plus the row description cut to at most 200
                // characters by truncateString.
                String description = decode(23942, -1863) + row.module.getName(context.getLocale()) + decode(23990, 14035) + truncateString(row.context.getDescription());
                String rowTitle = StringEscapeUtils.escapeHtml4(this.titleFormat.format(row.context.getTitle()));
                appendHoverScripts(scripts, decode(24029, 5332), image, rowTitle, description, position);
                builder.append(decode(24034, 21790));

                // depth + 1 empty cells indent each cart row one step past the node it belongs to,
                // with no icon.
                for (int column = 0; column < depth + 1; column++) {
                    TD cell = new TD().setAlign(decode(24063, 10868));
                    cell.setWidth(decode(24039, -699));
                    builder.append(cell);
                }

                ContentTag icon = new ContentTag(row.module.getIcon(context.getContextManager().getResources().getImagePath()), context.getBundle().getString(decode(23948, 26719)));
                // With tracing on, the title becomes a link with a hover handler; otherwise it is
                // plain escaped text.
                if (this.options.isTrace()) {
                    A link = CatalogLinks.createLink(context, row.context.getLearningId(), rowTitle, new ButtonState(context));
                    addHoverScript(link, decode(24029, 5332), decode(23985, 14372), position);
                    builder.append(decode(24050, -30045)).append(icon).append(" ").append(link).append(decode(23943, 30924));
                } else {
                    builder.append(decode(24050, -30045)).append(rowTitle).append(decode(23943, 30924));
                }
            }

            return;
        }

        // Fallback row for a null or empty cart, indented like a cart row.
        builder.append(decode(24034, 21790));

        for (int column = 0; column < depth + 1; column++) {
            TD cell = new TD().setAlign(decode(24063, 10868));
            cell.setWidth(decode(24039, -699));
            builder.append(cell);
        }

        builder.append(decode(24050, -30045)).append(context.getBundle().getString(decode(23809, -538))).append(decode(24008, -11932));
    }

    /**
     * Link-tree counterpart of appendItemTree. Each node becomes a toggle around a material link
     * showing the node's count, and the cart rows are attached under currentKey.
     */
    private final void helpBlock(ViewContext context, Collection<CatalogNode> treeNodes, Collection<String> expanded, StringBuilder builder, int depth, ContentTag treeIcon) {
        // Each recursive call has its own buffer and writes its own script block after its rows. A
        // null collection returns before any block is written.
        StringBuilder scripts = new StringBuilder(3000);
        if (treeNodes == null) {
            return;
        }

        for (CatalogNode node : (List<CatalogNode>) Ordering.from(new LinkNodeComparator(this)).sortedCopy(treeNodes)) {
            String key = node.entry.getKey();
            builder.append(decode(24034, 21790));

            for (int column = 0; column < depth; column++) {
                TD cell = new TD().setAlign(decode(24063, 10868));
                cell.setWidth(decode(24039, -699));
                if (column == depth - 1) {
                    cell.addElement(treeIcon);
                }

                builder.append(cell);
            }

            builder.append(decode(24036, -4840) + (99 - depth) + decode(24016, -13224));
            String name = node.entry.getName((User) context.assignment().orNull());
            if (depth == 1) {
                name = name.toUpperCase();
            }

            // For a node named "Math" with count 12, the label is "Math", a fixed fragment, "12",
            // then ')'.
            String link = this.createMaterialLink(context, key, name + decode(23940, 24490) + node.entry.getCount() + ')');
            if (expanded.contains(key) || this.request) {
                FormFields.appendTreeToggle(builder, false, link, decode(24052, -10770) + key + decode(24035, 31184), this.styleFolder);
                // In both branches the cart rows follow the matching node's toggle directly,
                // before any of its children.
                if (key.equals(this.currentKey)) {
                    this.buildLearningRow(context, builder, depth, scripts);
                }

                this.helpBlock(context, node.children, expanded, builder, depth + 1, treeIcon);
            } else {
                FormFields.appendTreeToggle(builder, true, link, decode(24052, -10770) + key + decode(24035, 31184), this.styleFolder);
                if (key.equals(this.currentKey)) {
                    this.buildLearningRow(context, builder, depth, scripts);
                }
            }

            builder.append(decode(24003, -17599));
            builder.append(decode(24008, -11932));
        }

        // Written at every level of recursion, even when this level added no scripts.
        HtmlWriter.openScript(builder);
        builder.append(scripts.toString());
        HtmlWriter.closeScript(builder);
    }

    /**
     * Sets the link's onmouseover handler. The row's ids are prefix + suffix + position, the
     * target ids are target + suffix, and the script pairs up the image, title and description.
     */
    private static final void addHoverScript(A link, String prefix, String target, int position) {
        String imageId = prefix + decode(23991, 30338) + position;
        String descriptionId = prefix + decode(23955, -22192) + position;
        String titleId = prefix + decode(24040, -4101) + position;
        String targetImage = target + decode(23991, 30338);
        String targetDescription = target + decode(23955, -22192);
        String targetTitle = target + decode(24040, -4101);
        StringBuilder script = new StringBuilder(100);
        script.append(decode(23974, 23085) + targetImage + decode(24023, -28608) + imageId + decode(23947, 19459));
        script.append(decode(23974, 23085) + targetTitle + decode(23978, 25346) + titleId + "");
        script.append(decode(23974, 23085) + targetDescription + decode(23977, 22246) + descriptionId + "");
        script.append(decode(24047, -25513));
        link.setOnMouseOver(script.toString());
    }

    /**
     * Declares the script values for one row: an image built from the escaped image path, plus the
     * description and title escaped for ECMAScript. A null description or title becomes an empty
     * string.
     */
    private static final void appendHoverScripts(StringBuilder builder, String prefix, String image, String rowTitle, String description, int position) {
        String imageId = prefix + decode(23991, 30338) + position;
        String descriptionId = prefix + decode(23955, -22192) + position;
        String titleId = prefix + decode(24040, -4101) + position;
        builder.append(imageId).append(decode(24051, -988)).append('\n');
        builder.append(imageId).append(decode(24060, -775)).append(StringEscapeUtils.escapeEcmaScript(image)).append(decode(24045, 2337)).append('\n');
        builder.append(imageId).append(decode(24013, 26513) + imageId + decode(24056, 16522)).append('\n');
        builder.append(decode(23961, -14255) + descriptionId + decode(23938, 32632)).append(description != null ? StringEscapeUtils.escapeEcmaScript(description) : "").append(decode(23963, -27972));
        builder.append(decode(23961, -14255) + titleId + decode(23938, 32632)).append(rowTitle != null ? StringEscapeUtils.escapeEcmaScript(rowTitle) : "").append(decode(23963, -27972));
    }

    /**
     * A null input yields an empty string, so callers can concatenate the result directly.
     */
    private static final String truncateString(String text) {
        if (text == null) {
            return "";
        } else {
            // The limit matches MAX_DESCRIPTION_LENGTH. A 250-character text becomes its first 200
            // characters plus a fixed suffix, while exactly 200 characters are returned unchanged.
            return text.length() > 200 ? text.substring(0, 200) + decode(23986, 13333) : text;
        }
    }

    /**
     * Builds the preview table: a heading spanning two columns, a title row, an image row and a
     * description row. The divs and the image are given ids so scripts can address them.
     */
    protected final Table headerTable(ViewContext context) {
        StringBuilder pageBuffer = context.getPageBuffer();
        ResourceBundle bundle = context.getBundle();
        Table table = new Table();
        table.setID(decode(23997, 24332));
        table.setClass(decode(23949, 26349));
        table.setWidth(decode(24055, 13864));
        Table innerTable = new Table().setCellPadding(0).setCellSpacing(2).setWidth(decode(23951, -9841));
        StringBuilder scripts = new StringBuilder(500);
        TD headingCell = new TD(new H3(bundle.getString(decode(24017, -29053))) + decode(23973, -8595)).setColSpan(2);
        headingCell.setAlign(decode(24019, 388));
        innerTable.addElement(new TR(headingCell));
        TR titleRow = new TR();
        TD titleLabel = new TD(new B(bundle.getString(decode(24032, 2561)) + ""));
        titleLabel.setAlign(decode(23988, 7189));
        titleRow.addElement(titleLabel);
        Div titleDiv = new Div(bundle.getString(decode(23937, -21092)));
        titleDiv.setID(decode(24006, 18745));
        TD titleCell = new TD();
        titleCell.addElement(new B(titleDiv));
        titleCell.setID(decode(23998, 31620));
        titleRow.addElement(titleCell);
        innerTable.addElement(titleRow);
        TR imageRow = new TR();
        imageRow.addElement(new TD());
        TD imageCell = new TD();
        // The catalogs value is used as the image source when it is non-blank; otherwise the
        // default image is used.
        String imageSource = !Validate.isBlank(this.catalogs) ? this.catalogs : context.getContextManager().getSettings().getDisplaySettings().getDefaultImage();
        ContentTag image = new ContentTag(imageSource, bundle.getString(decode(24009, -22286)));
        image.setID(decode(23965, -32516));
        // Width and height take the same decoded value.
        image.setBorder(1).setWidth(decode(23811, 5689)).setHeight(decode(23811, 5689));
        imageCell.addElement(image);
        imageRow.addElement(imageCell);
        innerTable.addElement(imageRow);
        TR descriptionRow = new TR();
        TD descriptionLabel = new TD(new B(bundle.getString(decode(24002, 30089)) + ""));
        descriptionLabel.setAlign(decode(23988, 7189));
        descriptionRow.addElement(descriptionLabel);
        Div descriptionDiv = new Div(bundle.getString(decode(24010, 13715)));
        descriptionDiv.setID(decode(24030, 19711));
        TD descriptionCell = new TD();
        descriptionCell.addElement(descriptionDiv);
        descriptionRow.addElement(descriptionCell);
        innerTable.addElement(descriptionRow);
        // The script block goes straight into the page buffer, not into the returned table.
        HtmlWriter.openScript(pageBuffer);
        pageBuffer.append(scripts.toString());
        HtmlWriter.closeScript(pageBuffer);
        table.addElement(new TR(new TD(innerTable)));
        return table;
    }

    /**
     * Builds an anchor to the base URL with the given id and a fixed second parameter; an onclick
     * handler is added only when keepOpen is false.
     */
    public static final A createLink(ViewContext context, String id, String label, boolean keepOpen) {
        A link = new A(new UrlBuilder(context.getBaseUrl(), new NameValuePair(decode(23981, 21833), id), new NameValuePair(decode(23994, 25593), decode(24018, -25273))).toString(), label);
        if (!keepOpen) {
            link.setOnClick(decode(23996, -17616));
        }

        return link;
    }

    /**
     * Gives classes in the same package access to existingEntries; the map reference itself is
     * returned.
     */
    static Map getOptions(CatalogTreePage page) {
        return page.existingEntries;
    }

    // splits a packed block into length-prefixed chunks and unmasks each one
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        // The first chunk length is passed in; after that, each chunk's length is the single
        // character just before it.
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // Being a do-while, the loop touches chars[0] before testing, so every chunk must be
            // at least one character long.
            do {
                // The mask repeats every seven characters: position 9 uses CHUNK_MASK[2] combined
                // with key.
                chars[index] = (char) (chars[index] ^ (key ^ CHUNK_MASK[index % 7]));
                index++;
            } while (index < chars.length);
            // count advances once per chunk, and its final value is returned so a later call can
            // continue filling the same array.
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    // decodes the table entry selected by key, caching the result
    private static String decode(int key, int seed) {
        // The key's low bits select the slot. For example, 24059 ^ 0x5d85 gives 126; the result
        // must stay below 135 to index STRINGS and CACHE.
        int index = (key ^ 0x5d85) & 0xffff;
        if (CACHE[index] == null) {
            char[] chars = STRINGS[index].toCharArray();
            // The first character's low byte picks a start value from the 256-entry SHIFTS table,
            // and that value is subtracted from both key bytes.
            int shift = SHIFTS[chars[0] & 0xff];
            // For seed 0x1234 and a shift of 60, evenKey is 52 - 60 + 256 = 248 and oddKey is 18 -
            // 60 + 256 = 214.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. After each character, its key is
            // rotated right by three bits within a byte and XORed with the decoded character, so
            // characters must be processed from left to right.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interned and stored, so later calls with the same key return the cached string
            // without decoding again.
            CACHE[index] = new String(chars).intern();
        }
        return CACHE[index];
    }
}
