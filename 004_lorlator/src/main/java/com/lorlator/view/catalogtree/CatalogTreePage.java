/*
 * Renders an HTML page that shows catalog items as an indented tree, followed by a header table, a
 * list of pinned items and action buttons. formatBody drives the page: it writes the top links and
 * a form, then walks the items recursively through renderCatalogItems (checkbox tree) or
 * renderTree (link tree). renderTree calls renderEntries beneath the highlighted item, and
 * renderEntries writes hover script into a side buffer that is flushed after the loop. Every fixed
 * markup fragment and resource key comes from decodeString, which reads from the static string
 * tables built once when the class loads.
 */
package com.lorlator.view.catalogtree;

import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.rowloader.ColumnFactory;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleFormat;
import com.lorlator.forms.SelectForm;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CourseLinks;
import com.lorlator.view.widget.ColumnCell;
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
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Renders the catalog tree page.
 */
public final class CatalogTreePage extends BasePage2 {

    /**
     * Passed as rollId to both appendHoverScript and setHoverHandlers, so the script variables
     * declared for an entry and the mouse-over code on its link build the same names for the same
     * counter value.
     */
    private static final String HOVER_PREFIX;
    private static final String PAGE_ID;
    /**
     * Cut-off used by truncateText. A description longer than this many characters is shortened
     * before it goes into an entry's hover title.
     */
    private static final int MAX_TEXT_LENGTH = 200;
    private static final String FRAME_NAME;
    private static final String SELECTED_KEY;
    private static final String PARAM_NAME;
    private static final String ID_PREFIX;

    /**
     * Top-level items that formatBody hands to the render methods at depth 0. Their children are
     * reached through each item's children collection.
     */
    private final Collection<CatalogItem> catalogItems;
    /**
     * May be null; renderCatalogItems checks for null before scanning it, and a null array leaves
     * every checkbox unselected.
     */
    private final String[] selectedIds;
    private final String selection;
    private final SelectForm settings;
    private final boolean showAll;
    private final boolean showHeader;
    private final boolean hideLinks;
    private final String encodedTag;
    private final TitleFormat labelFormatter;
    /**
     * Not final because formatBody assigns it from the user's preferences. renderCatalogItems and
     * renderTree read it, so it must be set before either of them runs.
     */
    private String styleFolder;
    /**
     * Copied from settings.canEdit() once in the constructor. If the settings change later, the
     * page does not pick that up.
     */
    private final boolean canEditItems;
    private final String pageTitle;

    /**
     * Entries listed under the highlighted node. renderEntries prints a single message row instead
     * when this is null or empty.
     */
    private final List<ColumnFactory> entries;
    private final String highlightId;
    private final String userDisplayName;
    /**
     * Must not be null: formatBody calls isEmpty on it and renderCatalogItems calls containsKey on
     * it. Keys are item ids, and a pinned id gets a disabled checkbox.
     */
    private final Map<String, String> pinnedItems;
    /**
     * When not blank, only items whose filter key equals this value keep an enabled checkbox. It
     * is also carried in the header link and in a hidden form field.
     */
    private final String filterValue;

    /**
     * Holds the 135 packed entries produced by the static initializer. DECODED_STRINGS is a cache
     * of the same size that decodeString fills slot by slot on first use.
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Builds the encoded string table from the packed data
    static {
        // Splits packed character data into chunks and unscrambles each chunk into one slot of a
        // 135-entry array. count advances once per chunk across both passes.
        String[] encoded = new String[135];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is the char '\b', which is 8 when used as a number. After that,
        // each length is the character that directly follows the previous chunk.
        char chunkLength = '\b';
        // Starts at -1 so that the increment at the top of the loop points at the first chunk
        // character. On later passes the same increment steps past the length character that was
        // just read.
        int position = -1;
        int key = 58;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by position within the chunk. Each
                // character is XORed with key ^ mask, so the pass key and the position together
                // determine the change.
                switch (j % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 212;
                        break;
                    case 2:
                        mask = 243;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 177;
                        break;
                    case 5:
                        mask = 197;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                // XOR is its own inverse, so applying the same key ^ mask value again would
                // restore the stored character.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning makes equal results share one String instance.
            encoded[count++] = new String(chars).intern();
            // If characters remain after this chunk, the character at the new position gives the
            // next chunk's length and the loop continues. Otherwise the current data block is
            // finished.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop runs two passes. The second uses a different data block, an initial chunk
            // length of '3' (that is, 51) and key 76, and the loop exits once that block is used
            // up.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '3';
            position = -1;
            key = 76;
            secondPart = true;
        }
        // Published only after both passes have finished. The named constants below can only be
        // decoded after this point, because decodeString reads ENCODED_STRINGS.
        ENCODED_STRINGS = encoded;
        DECODED_STRINGS = new String[135];
        // SELECTED_KEY and FRAME_NAME are decoded with identical arguments, so they resolve to the
        // same cached slot and hold the same interned string.
        SELECTED_KEY = decodeString(370, 8812);
        PARAM_NAME = decodeString(264, 8293);
        PAGE_ID = decodeString(380, 12210);
        ID_PREFIX = decodeString(295, -6763);
        FRAME_NAME = decodeString(370, 8812);
        HOVER_PREFIX = decodeString(366, -18526);
    }

    /**
     * Constructor
     *
     * @param folders
     *      The catalog items shown at the top of the tree
     * @param selectedIds
     *      The ids of the selected items
     * @param selection
     *      The current selection
     * @param settings
     *      The form settings of the tree
     * @param showAll
     *      Indicates that all nodes should be expanded
     * @param showHeader
     *      Indicates that the header section is shown
     * @param pageTitle
     *      The title to display on the page
     * @param hideLinks
     *      Indicates that the editing links are hidden
     * @param entries
     *      The entries listed under the highlighted item
     * @param highlightId
     *      The catalog item ID under which the entries are listed
     * @param userDisplayName
     *      The value shown in the header table
     * @param pinnedItems
     *      A map of pinned items keyed by their IDs
     * @param labelFormatter
     *      Defines the format of the entry labels
     * @param tag
     *      A tag value, shown encoded
     * @param filter
     *      A filter value
     */
    public CatalogTreePage(final Collection<CatalogItem> folders, final String[] selectedIds, final String selection,
            final SelectForm settings, final boolean showAll, final boolean showHeader, final String pageTitle,
            final boolean hideLinks, final List<ColumnFactory> entries, final String highlightId,
            final String userDisplayName, final Map<String, String> pinnedItems, final TitleFormat labelFormatter,
            final String tag, final String filter) {
        // The base page receives null and two decoded strings. The fields below are then copied
        // from the arguments without further checks, except for the two derived values.
        super(null, decodeString(381, -31478), decodeString(371, 24325));
        this.catalogItems = folders;
        this.selectedIds = selectedIds;
        this.selection = selection;
        // Calls settings.canEdit() immediately, so a null settings argument fails here, during
        // construction.
        this.canEditItems = settings.canEdit();
        this.settings = settings;
        this.showAll = showAll;
        this.showHeader = showHeader;
        this.labelFormatter = labelFormatter;
        this.hideLinks = hideLinks;
        this.entries = entries;
        this.highlightId = highlightId;
        this.userDisplayName = userDisplayName;
        this.pinnedItems = pinnedItems;
        // The tag is encoded once here. The same encoded text is later put into both the header
        // link and a hidden form field.
        this.encodedTag = HtmlBuffer.encode(tag);
        this.pageTitle = pageTitle;
        this.filterValue = filter;
    }

    @Override
    protected final void formatHTMLHeader(final ViewContext ctx) {
        // Writes a block of fixed fragments, with the context's base URL inserted in the middle,
        // into the page buffer between HtmlBuffer's begin and end markers.
        StringBuilder buf = ctx.getPageBuffer();

        HtmlBuffer.beginBlock(buf);

        buf.append(decodeString(275, 21237));
        buf.append(decodeString(335, 17599));
        buf.append(decodeString(304, 5823));
        buf.append(decodeString(305, -14482) + ctx.getBaseUrl() + decodeString(318, 10022));
        buf.append(decodeString(298, 3193));
        buf.append(decodeString(374, 23731));

        HtmlBuffer.endBlock(buf);
    }

    @Override
    protected final void formatHeading(final ViewContext ctx) {
        // The heading is the same text that getTitle returns.
        ctx.getPageBuffer().append(getTitle(ctx));
    }

    @Override
    protected String getTitle(final ViewContext ctx) {
        // A blank pageTitle (as judged by Validate.isBlank) falls back to a resource string from
        // the context. Any other value is returned as given.
        String text = null;
        if (Validate.isBlank(pageTitle)) {
            text = ctx.getResourceString(decodeString(265, 11851));
        } else {
            text = pageTitle;
        }
        return text;
    }

    @Override
    protected final void formatBody(final ViewContext ctx) {
        StringBuilder sb = ctx.getPageBuffer();
        // The array returned here only controls the extra branches below that test guard != null.
        // When it is null, each if/else follows its plain condition.
        int[] guard = FlowGuard.get();
        ResourceBundle res = ctx.getBundle();
        UserSession s = ctx.getUserSession();
        // The set of expanded node ids comes from the user session. Both tree renderers pass it
        // down unchanged and test each item id against it.
        Set<String> expandedNodes = s.expandedNodes;

        String baseUrl = ctx.getBaseUrl();
        // This must be assigned before the render calls further down, because they pass
        // styleFolder on to every tree node they draw.
        styleFolder = s.getPreferences().getStyleFolder(null);

        sb.append(decodeString(342, -30741));
        sb.append(decodeString(361, -1051));
        sb.append(res.getString(decodeString(310, 11422)));
        sb.append(decodeString(341, 23061));

        // With editing links shown, one resource label is written. With them hidden, a different
        // label is written in its place.
        if (!hideLinks) {
            sb.append(decodeString(321, 20022)).append(res.getString(decodeString(469, 28984)))
                    .append(decodeString(257, 18986));
            if (guard != null) {
                sb.append(decodeString(321, 20022)).append(res.getString(decodeString(294, 15471)))
                        .append(decodeString(257, 18986));
            }
        } else {
            sb.append(decodeString(321, 20022)).append(res.getString(decodeString(294, 15471)))
                    .append(decodeString(257, 18986));
        }

        // The header section writes a link built from the base URL, the current selection and,
        // when present, the encoded tag and the filter.
        if (showHeader) {
            sb.append(decodeString(257, 18986));
            sb.append(decodeString(328, 13377) + ctx.getBaseUrl() + decodeString(262, 12352));
            sb.append(decodeString(277, 30727) + selection);
            if (!Validate.isBlank(encodedTag)) {
                sb.append(decodeString(292, 26565) + encodedTag);
            }

            if (!Validate.isBlank(this.filterValue)) {
                // The filter text is URL-encoded together with a fixed prefix. If the named
                // encoding is not supported, the message is logged at debug level and the filter
                // parameter is left out.
                try {
                    sb.append(decodeString(274, 15485)).append(URLEncoder.encode(
                            decodeString(377, 11213) + this.filterValue + "", decodeString(327, 23400)));
                } catch (UnsupportedEncodingException e) {
                    LoggerFactory.getLogger().debug(e.getMessage());
                }
            }
            // showAll picks which of two resource labels follows. A non-null guard adds the second
            // label as well.
            if (showAll) {
                sb.append(decodeString(306, -2813)).append(ctx.getResourceString(decodeString(276, -30587)));
                if (guard != null) {
                    sb.append(decodeString(332, -16307)).append(ctx.getResourceString(decodeString(287, 23338)));
                }
            } else {
                sb.append(decodeString(332, -16307)).append(ctx.getResourceString(decodeString(287, 23338)));
            }
            sb.append(decodeString(352, 11374));
        }

        // From here on the method writes the form: a separator, the form's opening markup with the
        // base URL, and hidden fields for a fixed value, an empty value, the filter, the selection
        // and the encoded tag.
        FormFields.appendSeparator(sb);
        sb.append(decodeString(341, 23061));
        sb.append(decodeString(321, 20022));
        sb.append(decodeString(299, 6327) + baseUrl + decodeString(470, -19000));
        sb.append(FormFields.hiddenInput(decodeString(303, 16963), decodeString(263, 31232)));
        sb.append(FormFields.hiddenInput(decodeString(300, -1098), ""));
        // The filter is concatenated with a fixed prefix, so a null filterValue becomes the text
        // "null" here rather than an empty value.
        sb.append(FormFields.hiddenInput(decodeString(279, 25419), decodeString(377, 11213) + this.filterValue + ""));
        sb.append(FormFields.hiddenInput(decodeString(301, -23134), selection));
        sb.append(FormFields.hiddenInput(decodeString(355, -9027), encodedTag));
        sb.append(decodeString(269, -24452));
        sb.append(decodeString(368, -19002));
        // One icon cell is built and handed to every recursion level. Only the last indent cell of
        // each row (depth minus one) receives it.
        ColumnCell catalogLink = new ColumnCell(ctx.getContextManager().getPaths().getImageBase() + ID_PREFIX, 0,
                ctx.getBundle().getString(decodeString(325, 5269)));

        // When editing links are shown, the checkbox tree is drawn for the assignment's user, or
        // for null if there is no assignment. When they are hidden, the link tree is drawn, and
        // that variant can also emit the highlighted item's entries.
        if (!hideLinks) {
            renderCatalogItems(ctx.assignment().orNull(), catalogItems, expandedNodes, sb, 0, catalogLink);
            if (guard != null) {
                renderTree(ctx, catalogItems, expandedNodes, sb, 0, catalogLink);
            }
        } else {
            renderTree(ctx, catalogItems, expandedNodes, sb, 0, catalogLink);
        }

        // Header table
        sb.append(decodeString(343, -30160));
        sb.append(decodeString(284, -24022));
        // buildHeaderTable returns a table element, and it is appended here between two fixed
        // fragments.
        sb.append(buildHeaderTable(ctx));
        sb.append(decodeString(334, -32761));

        // Pinned items
        if (!pinnedItems.isEmpty()) {
            List<String> sortedList = new ArrayList<String>();
            for (Map.Entry<String, String> next : pinnedItems.entrySet()) {
                if (settings.getAllowedIds().contains(next.getKey())) {
                    sortedList.add(next.getKey());
                }
                if (guard != null) {
                    break;
                }
            }
            if (!sortedList.isEmpty()) {
                Collections.sort(sortedList, new ConfigFlags(this));
                // The section heading is written only when at least one allowed pinned id is left
                // after filtering.
                sb.append(decodeString(468, -20172)).append(ctx.getBundle().getString(decodeString(261, 25386)));
                sb.append(decodeString(362, 13934));
                for (String next : sortedList) {
                    // For each listed id, the id and the value it maps to in pinnedItems are
                    // written into fixed markup.
                    sb.append(decodeString(344, 28639)).append(next).append(decodeString(308, -25782));
                    sb.append(decodeString(296, -8827)).append(pinnedItems.get(next)).append(decodeString(341, 23061));
                    if (guard != null) {
                        break;
                    }
                }
                sb.append(decodeString(343, -30160));
            }
        }

        sb.append(decodeString(467, 13279));
        sb.append(decodeString(320, -22176));
        // The save control (a label cell plus a button) appears only when editing links are shown.
        // Its click handler is the same script used by the reload button.
        if (!hideLinks) {
            sb.append(FormFields.labelCell(decodeString(330, -7311), res.getString(decodeString(280, 30921))));
            sb.append(decodeString(365, -4993));
            Input saveButton = FormFields.button(decodeString(340, -23700), res.getString(decodeString(367, -15139)));
            saveButton.setOnClick(decodeString(313, 18117));
            sb.append(saveButton);
        }
        // The reload button needs hidden links, and then either no assignment in the context or an
        // active one. An inactive assignment suppresses the button.
        if (hideLinks || guard != null) {
            if (!ctx.assignment().isPresent()
                    || ctx.assignment().get().isActive()) {
                Input reloadButton = FormFields.button(decodeString(349, -11205), res.getString(decodeString(471, 24500)));
                reloadButton.setOnClick(decodeString(313, 18117));
                sb.append(reloadButton);
            }
        }
        sb.append(decodeString(378, 36));
        sb.append(decodeString(341, 23061));
        sb.append(decodeString(302, -14862));
    }

    private final void renderCatalogItems(final User user, final Collection<CatalogItem> items,
            final Collection<String> expandedNodes, final StringBuilder sb, final int depth,
            final ColumnCell catalogLink) {
        // Recursive checkbox renderer. Each item produces one row containing a checkbox, indent
        // cells, a label cell and a tree node, and expanded items recurse at depth + 1 before
        // their row is closed.
        int[] guard = FlowGuard.get();
        // A leaf's children collection can be null, which ends the recursion at that point.
        if (items == null) {
            return;
        }

        // Items are sorted into a new list with the CatalogItemOrder comparator, so the caller's
        // collection keeps its order.
        List<CatalogItem> sortedItems = Ordering.from(new CatalogItemOrder(this)).sortedCopy(items);
        for (CatalogItem next : sortedItems) {
            String id = next.node.getId();
            boolean isSelectedItem = false;

            sb.append(decodeString(347, -14393));
            sb.append(decodeString(357, -17767));
            // Linear scan of selectedIds. Duplicate ids in the array simply set the flag again.
            if (selectedIds != null) {
                for (String selectedId : selectedIds) {
                    if (selectedId.equals(id)) {
                        isSelectedItem = true;
                    }
                    if (guard != null) {
                        break;
                    }
                }
            }

            // Every item gets a checkbox except the one whose id equals a fixed decoded value.
            // That item gets one only when settings.includesAll() is true.
            if (this.settings.includesAll() || !id.equals(decodeString(336, -2664))) {
                if (canEditItems) {
                    // An editable checkbox is disabled when its id is pinned, or when a non-blank
                    // filter does not equal the item's filter key. For example, with filter "A" an
                    // item whose key is "B" is shown but cannot be toggled.
                    sb.append(FormFields.checkbox(decodeString(267, 12608), id, isSelectedItem, "").getInput()
                            .setDisabled(pinnedItems.containsKey(id) || (!Validate.isBlank(filterValue)
                                    && !filterValue.equals(next.node.getFilterKey()))));
                    if (guard != null) {
                        sb.append(FormFields.labelledCheckbox(decodeString(360, 14462) + id, decodeString(267, 12608), id,
                                isSelectedItem, "").getInput());
                    }
                } else {
                    // Without edit permission, a labelled checkbox is written instead, and its
                    // label id is a fixed prefix followed by the item id.
                    sb.append(FormFields.labelledCheckbox(decodeString(360, 14462) + id, decodeString(267, 12608), id,
                            isSelectedItem, "").getInput());
                }
            }
            sb.append(decodeString(350, -8814)).append(id).append(decodeString(375, 2483));
            sb.append(decodeString(307, -15769));

            // Writes one fixed-width indent cell per level. For example, depth 2 gives two cells,
            // and only the second holds catalogLink. Depth 0 writes none.
            for (int i = 0; i < depth; i++) {
                TD td = (new TD()).setAlign(decodeString(278, 13334));
                td.setWidth(decodeString(337, -10119));
                if (i == depth - 1) {
                    td.addElement(catalogLink);
                }
                sb.append(td);
                if (guard != null) {
                    break;
                }
            }
            // The value written is 99 minus the depth, so deeper rows get smaller numbers: depth 0
            // gives 99 and depth 2 gives 97.
            sb.append(decodeString(363, -17636) + (99 - depth) + decodeString(271, 3784));
            String s = next.node.getName(user);
            // Only names at depth 1 are upper-cased. Top-level names at depth 0 keep their case.
            if (depth == 1) {
                s = s.toUpperCase();
            }

            // A node is drawn open, and its children rendered, when its id is in the session's
            // expanded set or when showAll is true. Otherwise it is drawn closed and its children
            // are skipped.
            if (expandedNodes.contains(id) || (showAll)) {
                sb.append(FormFields.treeNode(false, s, decodeString(281, -2227) + id + decodeString(297, -21091),
                        styleFolder));
                renderCatalogItems(user, next.children, expandedNodes, sb, depth + 1, catalogLink);
                if (guard != null) {
                    sb.append(FormFields.treeNode(true, s, decodeString(281, -2227) + id + decodeString(297, -21091),
                            styleFolder));
                }
            } else {
                sb.append(FormFields.treeNode(true, s, decodeString(281, -2227) + id + decodeString(297, -21091),
                        styleFolder));
            }

            sb.append(decodeString(307, -15769));
            sb.append(decodeString(291, 9372));
            if (guard != null) {
                return;
            }
        }
    }

    private final void renderTree(final ViewContext ctx, final Collection<CatalogItem> items,
            final Collection<String> expandedNodes, final StringBuilder sb, final int depth,
            final ColumnCell catalogLink) {
        // Recursive link renderer. It has the same row layout as renderCatalogItems, but without
        // checkboxes, and each label is a link that carries the item's count.
        int[] guard = FlowGuard.get();
        // Collects the hover script written by renderEntries for this level. Each recursive call
        // has its own buffer, so the script ends up after the rows of the level where the
        // highlighted item sits.
        StringBuilder sb1 = new StringBuilder(3 * 1000);
        if (items == null) {
            return;
        }
        // Uses the CatalogItemOrderTree comparator, which can differ from the one used by the
        // checkbox tree.
        List<CatalogItem> sortedItems = Ordering.from(new CatalogItemOrderTree(this)).sortedCopy(items);
        for (CatalogItem next : sortedItems) {

            String id = next.node.getId();

            sb.append(decodeString(347, -14393));

            for (int i = 0; i < depth; i++) {
                TD td = (new TD()).setAlign(decodeString(278, 13334));
                td.setWidth(decodeString(337, -10119));
                if (i == depth - 1) {
                    td.addElement(catalogLink);
                }
                sb.append(td);
                if (guard != null) {
                    break;
                }
            }
            sb.append(decodeString(363, -17636) + (99 - depth) + decodeString(271, 3784));
            String s = next.node.getName(ctx.assignment().orNull());
            if (depth == 1) {
                s = s.toUpperCase();
            }
            // The link label is the name, a fixed separator, the item's count and a closing
            // parenthesis. For example, name "Math" with count 3 gives "Math" plus the separator
            // plus "3)".
            String url = buildItemUrl(ctx, id, s + decodeString(338, 15577) + next.node.getCount() + ')');
            if (expandedNodes.contains(id) || (showAll)) {
                FormFields.appendTreeNode(sb, false, url, decodeString(281, -2227) + id + decodeString(297, -21091),
                        styleFolder);
                // The highlighted item's entries are written right after its node row, before any
                // child rows. This holds whether the node is open or closed.
                if (id.equals(highlightId)) {
                    renderEntries(ctx, sb, depth, sb1);
                }
                renderTree(ctx, next.children, expandedNodes, sb, depth + 1, catalogLink);
                if (guard != null) {
                    FormFields.appendTreeNode(sb, true, url, decodeString(281, -2227) + id + decodeString(297, -21091),
                            styleFolder);
                    if (id.equals(highlightId)) {
                        renderEntries(ctx, sb, depth, sb1);
                    }
                }
            } else {
                FormFields.appendTreeNode(sb, true, url, decodeString(281, -2227) + id + decodeString(297, -21091),
                        styleFolder);
                if (id.equals(highlightId)) {
                    renderEntries(ctx, sb, depth, sb1);
                }
            }
            sb.append(decodeString(307, -15769));
            sb.append(decodeString(291, 9372));
            if (guard != null) {
                break;
            }
        }
        // Flushes the collected hover script between HtmlBuffer block markers after all rows at
        // this level. When nothing was highlighted here, the block is empty.
        HtmlBuffer.beginBlock(sb);
        sb.append(sb1.toString());
        HtmlBuffer.endBlock(sb);
    }

    private final String buildItemUrl(final ViewContext ctx, final String id, final String label) {
        // Builds a link from the base URL, the form id and the item id. The label is HTML-escaped,
        // so characters such as < or & in item names cannot break the markup.
        return decodeString(358, 22603) + ctx.getBaseUrl() + decodeString(346, -4202) + settings.getFormId()
                + decodeString(256, -23717) + id + decodeString(339, 7633) + (showAll ? "" : "")
                + decodeString(319, 12106) + StringEscapeUtils.escapeHtml4(label) + decodeString(373, -23803);
    }

    private final void renderEntries(final ViewContext ctx, final StringBuilder sb, final int depth,
            final StringBuilder sb1) {
        // Writes rows for the highlighted item's entries. Each row is indented one level deeper
        // than the item (depth + 1 spacer cells), and each entry adds its hover script to sb1.
        int[] guard = FlowGuard.get();
        // A null list and an empty list are treated the same way: a single row containing the
        // spacers and a resource message.
        if ((entries == null) || ((entries != null) && entries.isEmpty())) {
            sb.append(decodeString(347, -14393));
            for (int i = 0; i < (depth + 1); i++) {
                TD td = (new TD()).setAlign(decodeString(278, 13334));
                td.setWidth(decodeString(337, -10119));
                sb.append(td);
                if (guard != null) {
                    break;
                }
            }
            sb.append(decodeString(312, 30517)).append(ctx.getBundle().getString(decodeString(272, -1995)))
                    .append(decodeString(291, 9372));
        } else {
            // The counter starts at 1 for the first entry. It ties each entry's hover variables to
            // its link, so its order must match in appendHoverScript and setHoverHandlers.
            int counter = 0;
            for (ColumnFactory entry : entries) {
                counter++;
                String columnLabel;
                // A blank entry label is replaced by the system's default image value, which then
                // becomes the first hover variable for that entry.
                if (!Validate.isBlank(entry.label)) {
                    columnLabel = entry.label;
                } else {
                    columnLabel = ctx.getContextManager().getSystem().getDefaults().getDefaultImage();
                }

                // The hover title combines the section label, in the context's locale, with the
                // learning object's description cut to MAX_TEXT_LENGTH characters.
                String title = decodeString(322, -19135) + entry.section.getLabel(ctx.getLocale())
                        + decodeString(351, 18507) + truncateText(entry.learningObject.getDescription());

                // The formatted label is HTML-escaped once. The escaped text is used for the hover
                // value, the link text and the plain-text fallback.
                String formattedLabel = StringEscapeUtils
                        .escapeHtml4(this.labelFormatter.format(entry.learningObject.toRecord()));
                appendHoverScript(sb1, HOVER_PREFIX, columnLabel, formattedLabel, title, counter);
                sb.append(decodeString(347, -14393));
                for (int i = 0; i < (depth + 1); i++) {
                    TD td = (new TD()).setAlign(decodeString(278, 13334));
                    td.setWidth(decodeString(337, -10119));
                    sb.append(td);
                    if (guard != null) {
                        break;
                    }
                }

                ColumnCell summaryLink = new ColumnCell(
                        entry.section.getIcon(ctx.getContextManager().getPaths().getImageBase()),
                        ctx.getBundle().getString(decodeString(465, 30508)));
                // With links enabled, the row shows the section icon and a learning link that has
                // the hover handlers attached. Otherwise it shows only the escaped label.
                if (this.settings.linksEnabled()) {
                    A eLink = CourseLinks.learningLink(ctx, entry.learningObject.getLearningId(), formattedLabel,
                            new ButtonState(ctx));
                    CatalogTreePage.setHoverHandlers(eLink, HOVER_PREFIX, decodeString(356, -6119), counter);
                    sb.append(decodeString(312, 30517)).append(summaryLink).append(" ").append(eLink)
                            .append(decodeString(341, 23061));
                    if (guard != null) {
                        sb.append(decodeString(312, 30517)).append(formattedLabel).append(decodeString(341, 23061));
                    }
                } else {
                    sb.append(decodeString(312, 30517)).append(formattedLabel).append(decodeString(341, 23061));
                }
                if (guard != null) {
                    return;
                }
            }
        }
    }

    private static final void setHoverHandlers(final A curLink, final String rollId, final String rollDescKey,
            final int index) {
        // The three script ids and three description keys are built with the same suffixes that
        // appendHoverScript uses. For the same rollId and index, the handler therefore refers to
        // the variables declared there.
        String scriptId = rollId + decodeString(331, 10537) + index;
        String scriptId2 = rollId + decodeString(316, 20387) + index;
        String scriptId3 = rollId + decodeString(382, 8658) + index;
        String descKey = rollDescKey + decodeString(331, 10537);
        String descKey2 = rollDescKey + decodeString(316, 20387);
        String descKey3 = rollDescKey + decodeString(382, 8658);
        StringBuilder jsCode = new StringBuilder(100);
        jsCode.append(decodeString(286, -24976) + descKey + decodeString(260, -10215) + scriptId
                + decodeString(372, 13418));
        jsCode.append(decodeString(286, -24976) + descKey3 + decodeString(383, -19850) + scriptId3 + "");
        jsCode.append(decodeString(286, -24976) + descKey2 + decodeString(348, 5320) + scriptId2 + "");
        jsCode.append(decodeString(369, -22616));
        // Replaces any existing mouse-over handler on the link with the combined script.
        curLink.setOnMouseOver(jsCode.toString());
    }

    private static final void appendHoverScript(final StringBuilder sb, final String rollId, final String id,
            final String desc, final String idDescription, final int colCount) {
        // Declares the script variables for one entry and assigns them. The label and both
        // descriptions are escaped for ECMAScript string literals, so quotes and line breaks in
        // the data do not end the string.
        String scriptId = rollId + decodeString(331, 10537) + colCount;
        String scriptId2 = rollId + decodeString(316, 20387) + colCount;
        String scriptId3 = rollId + decodeString(382, 8658) + colCount;
        sb.append(scriptId).append(decodeString(324, -7083)).append('\n');
        sb.append(scriptId).append(decodeString(314, -4910)).append(StringEscapeUtils.escapeEcmaScript(id)).append(decodeString(290, 18971)).append('\n');
        sb.append(scriptId).append(decodeString(354, 8486) + scriptId + decodeString(329, -24546)).append('\n');
        // A null description writes an empty value, so the variable is still assigned.
        sb.append(decodeString(258, 26231) + scriptId2 + decodeString(259, -22149))
                .append(idDescription != null ? StringEscapeUtils.escapeEcmaScript(idDescription) : "")
                .append(decodeString(311, -27859));
        sb.append(decodeString(258, 26231) + scriptId3 + decodeString(259, -22149))
                .append(desc != null ? StringEscapeUtils.escapeEcmaScript(desc) : "")
                .append(decodeString(311, -27859));
    }

    private static final String truncateText(final String value) {
        // Null becomes an empty string. Text of exactly 200 characters is returned unchanged,
        // while a 250-character text becomes its first 200 characters followed by a fixed suffix.
        if (value == null) {
            return ("");
        }
        if (value.length() > MAX_TEXT_LENGTH) {
            return (value.substring(0, MAX_TEXT_LENGTH) + decodeString(268, -19887));
        } else {
            return (value);
        }
    }

    /**
     * Builds a two-column table nested inside a one-cell outer table. The rows are a heading that
     * spans both columns, a bold label beside a div with an id, an empty cell beside the user
     * image, and a second label beside a div.
     */
    protected final Table buildHeaderTable(final ViewContext ctx) {
        final StringBuilder sb = ctx.getPageBuffer();
        ResourceBundle res = ctx.getBundle();

        Table table1 = new Table();
        FlowGuard.get();
        table1.setID(decodeString(293, 14285));
        table1.setClass(decodeString(323, -6034));
        table1.setWidth(decodeString(315, -23430));

        Table table2 = (new Table()).setCellPadding(0).setCellSpacing(2).setWidth(decodeString(359, -18701));
        H3 header = new H3(res.getString(decodeString(353, -22334)));
        B b;
        TD td;
        TR tr;
        // A blank display name falls back to the system's default image value, which then serves
        // as the image source of the user cell.
        String userTitle = (Validate.isBlank(this.userDisplayName))
                ? ctx.getContextManager().getSystem().getDefaults().getDefaultImage()
                : this.userDisplayName;
        ColumnCell userLink = new ColumnCell(userTitle, res.getString(decodeString(266, 23892)));

        final StringBuilder sb1 = new StringBuilder(500);

        td = (new TD(header + decodeString(257, 18986))).setColSpan(2);
        td.setAlign(decodeString(326, 16480));
        table2.addElement(new TR(td));

        tr = (new TR());
        b = (new B(res.getString(decodeString(288, -16595)) + ""));
        td = (new TD(b));
        td.setAlign(decodeString(333, -13508));
        tr.addElement(td);
        Div div = new Div(res.getString(decodeString(270, -18348)));
        div.setID(decodeString(282, -32052));
        td = (new TD());
        b = (new B(div));
        td.addElement(b);
        td.setID(decodeString(376, 26050));
        tr.addElement(td);
        table2.addElement(tr);

        tr = (new TR());
        tr.addElement(new TD());
        td = new TD();
        userLink.setID(decodeString(289, -7748));
        // The user image gets a border of 1, and its width and height are both set to the same
        // decoded value.
        userLink.setBorder(1).setWidth(decodeString(379, -18794)).setHeight(decodeString(379, -18794));
        td.addElement(userLink);

        tr.addElement(td);
        table2.addElement(tr);

        tr = new TR();
        b = (new B(res.getString(decodeString(273, 747)) + ""));
        td = (new TD(b));
        td.setAlign(decodeString(333, -13508));
        tr.addElement(td);
        div = (new Div(res.getString(decodeString(364, -31210))));
        div.setID(decodeString(317, -28590));
        td = (new TD());
        td.addElement(div);

        tr.addElement(td);
        table2.addElement(tr);

        HtmlBuffer.beginBlock(sb);
        sb.append(sb1.toString());
        HtmlBuffer.endBlock(sb);

        // Only the outer table is returned. The caller appends it to the page buffer.
        table1.addElement(new TR(new TD(table2)));

        if (ViewContext.flowState() == null) {
            FlowGuard.set(new int[2]);
        }

        return table1;
    }

    public static final A createLink(final ViewContext ctx, final String saveButton, final String linkStr,
            final boolean pressEnter) {
        // The link URL is the base URL with two name/value parameters: the given saveButton value
        // and a fixed pair.
        A alink = new A(new UrlBuilder(ctx.getBaseUrl(), new NameValuePair(decodeString(309, 18531), saveButton),
                new NameValuePair(decodeString(303, 16963), decodeString(283, -24727))).toString(), linkStr);
        // A click handler is attached only when pressEnter is false. Otherwise the link works
        // through its URL alone.
        if (!pressEnter) {
            alink.setOnClick(decodeString(466, -16048));
        }
        return alink;
    }

    /**
     * Package-visible accessor that returns the page's own pinned-items map, not a copy.
     */
    static Map getPinnedItems(CatalogTreePage catalogTreePage) {
        return catalogTreePage.pinnedItems;
    }

    private static UnsupportedEncodingException wrapException(UnsupportedEncodingException error) {
        return error;
    }

    /**
     * Lazily resolves a string by slot. The slot is (constId ^ 0x157) & 0xffff, so constId 370
     * gives 370 ^ 343 = 37 and 465 gives 134, the last valid slot. Later calls for the same slot
     * return the cached interned result.
     */
    private static String decodeString(final int constId, final int keyMask) {
        int index = (constId ^ 0x157) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int seed;
            // The low byte of the first stored character selects a seed from a fixed 256-case
            // table, and 255 falls through to the default. That first character is itself decoded
            // in the loop below.
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 69;
                    break;
                case 1:
                    seed = 214;
                    break;
                case 2:
                    seed = 3;
                    break;
                case 3:
                    seed = 79;
                    break;
                case 4:
                    seed = 252;
                    break;
                case 5:
                    seed = 98;
                    break;
                case 6:
                    seed = 123;
                    break;
                case 7:
                    seed = 167;
                    break;
                case 8:
                    seed = 68;
                    break;
                case 9:
                    seed = 134;
                    break;
                case 10:
                    seed = 200;
                    break;
                case 11:
                    seed = 131;
                    break;
                case 12:
                    seed = 39;
                    break;
                case 13:
                    seed = 105;
                    break;
                case 14:
                    seed = 59;
                    break;
                case 15:
                    seed = 152;
                    break;
                case 16:
                    seed = 8;
                    break;
                case 17:
                    seed = 173;
                    break;
                case 18:
                    seed = 33;
                    break;
                case 19:
                    seed = 102;
                    break;
                case 20:
                    seed = 201;
                    break;
                case 21:
                    seed = 193;
                    break;
                case 22:
                    seed = 219;
                    break;
                case 23:
                    seed = 32;
                    break;
                case 24:
                    seed = 224;
                    break;
                case 25:
                    seed = 46;
                    break;
                case 26:
                    seed = 80;
                    break;
                case 27:
                    seed = 97;
                    break;
                case 28:
                    seed = 160;
                    break;
                case 29:
                    seed = 183;
                    break;
                case 30:
                    seed = 99;
                    break;
                case 31:
                    seed = 169;
                    break;
                case 32:
                    seed = 19;
                    break;
                case 33:
                    seed = 142;
                    break;
                case 34:
                    seed = 73;
                    break;
                case 35:
                    seed = 225;
                    break;
                case 36:
                    seed = 226;
                    break;
                case 37:
                    seed = 212;
                    break;
                case 38:
                    seed = 75;
                    break;
                case 39:
                    seed = 21;
                    break;
                case 40:
                    seed = 118;
                    break;
                case 41:
                    seed = 232;
                    break;
                case 42:
                    seed = 29;
                    break;
                case 43:
                    seed = 52;
                    break;
                case 44:
                    seed = 148;
                    break;
                case 45:
                    seed = 114;
                    break;
                case 46:
                    seed = 117;
                    break;
                case 47:
                    seed = 63;
                    break;
                case 48:
                    seed = 179;
                    break;
                case 49:
                    seed = 249;
                    break;
                case 50:
                    seed = 100;
                    break;
                case 51:
                    seed = 244;
                    break;
                case 52:
                    seed = 181;
                    break;
                case 53:
                    seed = 34;
                    break;
                case 54:
                    seed = 243;
                    break;
                case 55:
                    seed = 213;
                    break;
                case 56:
                    seed = 58;
                    break;
                case 57:
                    seed = 166;
                    break;
                case 58:
                    seed = 14;
                    break;
                case 59:
                    seed = 71;
                    break;
                case 60:
                    seed = 217;
                    break;
                case 61:
                    seed = 27;
                    break;
                case 62:
                    seed = 246;
                    break;
                case 63:
                    seed = 215;
                    break;
                case 64:
                    seed = 67;
                    break;
                case 65:
                    seed = 74;
                    break;
                case 66:
                    seed = 133;
                    break;
                case 67:
                    seed = 251;
                    break;
                case 68:
                    seed = 60;
                    break;
                case 69:
                    seed = 28;
                    break;
                case 70:
                    seed = 159;
                    break;
                case 71:
                    seed = 23;
                    break;
                case 72:
                    seed = 70;
                    break;
                case 73:
                    seed = 66;
                    break;
                case 74:
                    seed = 228;
                    break;
                case 75:
                    seed = 139;
                    break;
                case 76:
                    seed = 197;
                    break;
                case 77:
                    seed = 85;
                    break;
                case 78:
                    seed = 81;
                    break;
                case 79:
                    seed = 128;
                    break;
                case 80:
                    seed = 182;
                    break;
                case 81:
                    seed = 209;
                    break;
                case 82:
                    seed = 238;
                    break;
                case 83:
                    seed = 220;
                    break;
                case 84:
                    seed = 89;
                    break;
                case 85:
                    seed = 236;
                    break;
                case 86:
                    seed = 157;
                    break;
                case 87:
                    seed = 136;
                    break;
                case 88:
                    seed = 154;
                    break;
                case 89:
                    seed = 57;
                    break;
                case 90:
                    seed = 62;
                    break;
                case 91:
                    seed = 50;
                    break;
                case 92:
                    seed = 11;
                    break;
                case 93:
                    seed = 195;
                    break;
                case 94:
                    seed = 143;
                    break;
                case 95:
                    seed = 178;
                    break;
                case 96:
                    seed = 150;
                    break;
                case 97:
                    seed = 109;
                    break;
                case 98:
                    seed = 91;
                    break;
                case 99:
                    seed = 203;
                    break;
                case 100:
                    seed = 20;
                    break;
                case 101:
                    seed = 83;
                    break;
                case 102:
                    seed = 92;
                    break;
                case 103:
                    seed = 12;
                    break;
                case 104:
                    seed = 7;
                    break;
                case 105:
                    seed = 180;
                    break;
                case 106:
                    seed = 115;
                    break;
                case 107:
                    seed = 221;
                    break;
                case 108:
                    seed = 144;
                    break;
                case 109:
                    seed = 149;
                    break;
                case 110:
                    seed = 26;
                    break;
                case 111:
                    seed = 24;
                    break;
                case 112:
                    seed = 111;
                    break;
                case 113:
                    seed = 235;
                    break;
                case 114:
                    seed = 141;
                    break;
                case 115:
                    seed = 199;
                    break;
                case 116:
                    seed = 172;
                    break;
                case 117:
                    seed = 18;
                    break;
                case 118:
                    seed = 196;
                    break;
                case 119:
                    seed = 30;
                    break;
                case 120:
                    seed = 120;
                    break;
                case 121:
                    seed = 250;
                    break;
                case 122:
                    seed = 121;
                    break;
                case 123:
                    seed = 110;
                    break;
                case 124:
                    seed = 245;
                    break;
                case 125:
                    seed = 190;
                    break;
                case 126:
                    seed = 126;
                    break;
                case 127:
                    seed = 177;
                    break;
                case 128:
                    seed = 119;
                    break;
                case 129:
                    seed = 125;
                    break;
                case 130:
                    seed = 146;
                    break;
                case 131:
                    seed = 107;
                    break;
                case 132:
                    seed = 227;
                    break;
                case 133:
                    seed = 42;
                    break;
                case 134:
                    seed = 43;
                    break;
                case 135:
                    seed = 191;
                    break;
                case 136:
                    seed = 76;
                    break;
                case 137:
                    seed = 1;
                    break;
                case 138:
                    seed = 53;
                    break;
                case 139:
                    seed = 247;
                    break;
                case 140:
                    seed = 229;
                    break;
                case 141:
                    seed = 138;
                    break;
                case 142:
                    seed = 95;
                    break;
                case 143:
                    seed = 84;
                    break;
                case 144:
                    seed = 147;
                    break;
                case 145:
                    seed = 104;
                    break;
                case 146:
                    seed = 47;
                    break;
                case 147:
                    seed = 187;
                    break;
                case 148:
                    seed = 234;
                    break;
                case 149:
                    seed = 207;
                    break;
                case 150:
                    seed = 240;
                    break;
                case 151:
                    seed = 45;
                    break;
                case 152:
                    seed = 108;
                    break;
                case 153:
                    seed = 87;
                    break;
                case 154:
                    seed = 10;
                    break;
                case 155:
                    seed = 216;
                    break;
                case 156:
                    seed = 38;
                    break;
                case 157:
                    seed = 122;
                    break;
                case 158:
                    seed = 239;
                    break;
                case 159:
                    seed = 88;
                    break;
                case 160:
                    seed = 25;
                    break;
                case 161:
                    seed = 204;
                    break;
                case 162:
                    seed = 163;
                    break;
                case 163:
                    seed = 103;
                    break;
                case 164:
                    seed = 0;
                    break;
                case 165:
                    seed = 4;
                    break;
                case 166:
                    seed = 222;
                    break;
                case 167:
                    seed = 242;
                    break;
                case 168:
                    seed = 40;
                    break;
                case 169:
                    seed = 202;
                    break;
                case 170:
                    seed = 206;
                    break;
                case 171:
                    seed = 253;
                    break;
                case 172:
                    seed = 49;
                    break;
                case 173:
                    seed = 161;
                    break;
                case 174:
                    seed = 211;
                    break;
                case 175:
                    seed = 13;
                    break;
                case 176:
                    seed = 156;
                    break;
                case 177:
                    seed = 113;
                    break;
                case 178:
                    seed = 54;
                    break;
                case 179:
                    seed = 65;
                    break;
                case 180:
                    seed = 44;
                    break;
                case 181:
                    seed = 22;
                    break;
                case 182:
                    seed = 194;
                    break;
                case 183:
                    seed = 248;
                    break;
                case 184:
                    seed = 96;
                    break;
                case 185:
                    seed = 233;
                    break;
                case 186:
                    seed = 231;
                    break;
                case 187:
                    seed = 255;
                    break;
                case 188:
                    seed = 241;
                    break;
                case 189:
                    seed = 223;
                    break;
                case 190:
                    seed = 9;
                    break;
                case 191:
                    seed = 153;
                    break;
                case 192:
                    seed = 15;
                    break;
                case 193:
                    seed = 254;
                    break;
                case 194:
                    seed = 188;
                    break;
                case 195:
                    seed = 61;
                    break;
                case 196:
                    seed = 158;
                    break;
                case 197:
                    seed = 16;
                    break;
                case 198:
                    seed = 48;
                    break;
                case 199:
                    seed = 17;
                    break;
                case 200:
                    seed = 106;
                    break;
                case 201:
                    seed = 170;
                    break;
                case 202:
                    seed = 37;
                    break;
                case 203:
                    seed = 51;
                    break;
                case 204:
                    seed = 36;
                    break;
                case 205:
                    seed = 140;
                    break;
                case 206:
                    seed = 127;
                    break;
                case 207:
                    seed = 192;
                    break;
                case 208:
                    seed = 151;
                    break;
                case 209:
                    seed = 35;
                    break;
                case 210:
                    seed = 208;
                    break;
                case 211:
                    seed = 130;
                    break;
                case 212:
                    seed = 176;
                    break;
                case 213:
                    seed = 129;
                    break;
                case 214:
                    seed = 90;
                    break;
                case 215:
                    seed = 41;
                    break;
                case 216:
                    seed = 116;
                    break;
                case 217:
                    seed = 210;
                    break;
                case 218:
                    seed = 78;
                    break;
                case 219:
                    seed = 174;
                    break;
                case 220:
                    seed = 2;
                    break;
                case 221:
                    seed = 82;
                    break;
                case 222:
                    seed = 55;
                    break;
                case 223:
                    seed = 137;
                    break;
                case 224:
                    seed = 6;
                    break;
                case 225:
                    seed = 56;
                    break;
                case 226:
                    seed = 86;
                    break;
                case 227:
                    seed = 155;
                    break;
                case 228:
                    seed = 132;
                    break;
                case 229:
                    seed = 93;
                    break;
                case 230:
                    seed = 77;
                    break;
                case 231:
                    seed = 64;
                    break;
                case 232:
                    seed = 168;
                    break;
                case 233:
                    seed = 185;
                    break;
                case 234:
                    seed = 101;
                    break;
                case 235:
                    seed = 184;
                    break;
                case 236:
                    seed = 162;
                    break;
                case 237:
                    seed = 112;
                    break;
                case 238:
                    seed = 198;
                    break;
                case 239:
                    seed = 72;
                    break;
                case 240:
                    seed = 189;
                    break;
                case 241:
                    seed = 175;
                    break;
                case 242:
                    seed = 171;
                    break;
                case 243:
                    seed = 145;
                    break;
                case 244:
                    seed = 94;
                    break;
                case 245:
                    seed = 165;
                    break;
                case 246:
                    seed = 135;
                    break;
                case 247:
                    seed = 237;
                    break;
                case 248:
                    seed = 230;
                    break;
                case 249:
                    seed = 124;
                    break;
                case 250:
                    seed = 205;
                    break;
                case 251:
                    seed = 186;
                    break;
                case 252:
                    seed = 31;
                    break;
                case 253:
                    seed = 5;
                    break;
                case 254:
                    seed = 218;
                    break;
                default:
                    seed = 164;
                    break;
            }
            // Two 8-bit starting keys come from keyMask minus the seed, wrapped into 0 to 255. For
            // keyMask 8812, the low byte is 108 and the high byte is 34. For -6763, masking gives
            // 58773, so the bytes are 149 and 229.
            int seed1 = (keyMask & 0xff) - seed;
            if (seed1 < 0) {
                seed1 += 256;
            }
            int rg = ((keyMask & 0xffff) >>> 8) - seed;
            if (rg < 0) {
                rg += 256;
            }
            // Even positions use one key and odd positions the other. After each character, its
            // key is rotated right by 3 bits within a byte and XORed with the just-decoded
            // character, so every output depends on the characters before it.
            for (int i = 0; i < chars.length; i++) {
                int j = i % 2;
                if (j == 0) {
                    chars[i] = (char) (chars[i] ^ seed1);
                    seed1 = ((seed1 >>> 3 | seed1 << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ rg);
                    rg = ((rg >>> 3 | rg << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is stored before returning, so every later call for this slot skips the
            // decoding loop.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

}
