/*
 * Holds the settings and working state for one catalog export: the view request, catalog entries,
 * view items, name sets, a text buffer and optional params, paths and headers. The ten-argument
 * constructor takes its values from its arguments. The two copy constructors start from defaults
 * and then take most fields from another context by reference, so a derived context shares its
 * buffer, sets and lists with its source. Items passed to a copy are either kept as given or cut
 * down to one per entry code by dedupe. A static shared key is set when the class loads, is read
 * by the constructors and by dedupe, and may be replaced by the three-argument copy constructor.
 */
package com.lorlator.export;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.net.NameValuePair;
import com.lorlator.tx.catalog1.CatalogViewRequest;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.CatalogViewItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExportContext {
    /**
     * Catalog list given to the ten-argument constructor as its items argument; copies share the
     * same list.
     */
    private List<Catalog> entries;
    /**
     * View items, set only by the copy constructors; the ten-argument constructor leaves it null.
     */
    private List<CatalogViewItem> items;
    private String label;
    private boolean enabled;
    private Set<String> names;
    private Set<String> excluded;
    private Set<String> included;
    private int index;
    private boolean skipEmpty;
    private StringBuilder buffer;
    protected List<NameValuePair> headers;
    private boolean strict;
    protected List<NameValuePair> params;
    protected List<String> paths;
    private CatalogViewRequest request;
    /**
     * Every constructor sets this to Integer.MAX_VALUE; only setLimit changes it, and copies do
     * not carry it over.
     */
    private int limit;
    /**
     * Assigned once in the static block; the three-argument copy constructor installs it as the
     * shared key when there is no current ViewContext.
     */
    private static final String defaultKey;
    /**
     * Static, so every instance sees one value, and the public setter lets any caller replace it.
     */
    private static String sharedKey;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Delegates with index 0, enabled false and no entries, sets or buffer text, so a context
     * built this way reports isEnabled() false even though the field default is true.
     */
    public ExportContext(CatalogViewRequest request) {
        this(request, 0, false, null, false, false, null, null, null, null);
    }

    /**
     * Resets every field to its default first, then sets request, index, flags, entries and the
     * three sets from the arguments; params, paths, headers and label stay null and limit stays
     * Integer.MAX_VALUE. The String buffer argument seeds a fresh StringBuilder, so passing null
     * gives an empty builder rather than a null one.
     */
    public ExportContext(CatalogViewRequest request, int index, boolean skipEmpty, List<Catalog> items, boolean enabled
            , boolean strict, Set<String> names, Set<String> excluded, Set<String> included, String buffer) {
        this.request = null;
        this.items = null;
        this.index = 0;
        this.skipEmpty = false;
        this.entries = null;
        this.enabled = true;
        this.strict = false;
        this.names = null;
        this.excluded = null;
        this.included = null;
        this.buffer = null;
        this.limit = Integer.MAX_VALUE;
        this.params = null;
        this.paths = null;
        this.label = null;
        this.headers = null;
        this.request = request;
        this.items = null;
        this.index = index;
        String key = getSharedKey();
        this.skipEmpty = skipEmpty;
        this.entries = items;
        this.enabled = enabled;
        this.strict = strict;
        this.names = names;
        this.excluded = excluded;
        this.included = included;
        this.buffer = new StringBuilder();
        if (buffer != null) {
            this.buffer.append(buffer);
        }

        // ViewContext.check runs only when no shared key was set when the constructor started.
        if (key == null) {
            ViewContext.check(new String[2]);
        }

    }

    /**
     * Same as the three-argument copy with unique false, so items always pass through dedupe;
     * unlike that constructor, this one leaves the shared key alone.
     */
    public ExportContext(ExportContext other, List<CatalogViewItem> items) {
        this.request = null;
        this.items = null;
        this.index = 0;
        this.skipEmpty = false;
        this.entries = null;
        this.enabled = true;
        this.strict = false;
        this.names = null;
        this.excluded = null;
        this.included = null;
        this.buffer = null;
        this.limit = Integer.MAX_VALUE;
        this.params = null;
        this.paths = null;
        this.label = null;
        this.headers = null;
        this.copyFrom(other, items, false);
    }

    /**
     * After copying, if there is no current ViewContext, sets the static shared key to defaultKey,
     * which changes the key for every instance, not only this one.
     */
    public ExportContext(ExportContext other, List<CatalogViewItem> items, boolean unique) {
        String key = getSharedKey();
        this.request = null;
        this.items = null;
        this.index = 0;
        this.skipEmpty = false;
        this.entries = null;
        this.enabled = true;
        this.strict = false;
        this.names = null;
        this.excluded = null;
        this.included = null;
        this.buffer = null;
        this.limit = Integer.MAX_VALUE;
        this.params = null;
        this.paths = null;
        this.label = null;
        this.headers = null;
        this.copyFrom(other, items, unique);
        if (ViewContext.current() == null) {
            setSharedKey(defaultKey);
        }

    }

    /**
     * Copies references, not contents: request, entries, name sets, params, paths, headers and the
     * StringBuilder are shared with other, so text appended through one context's buffer shows in
     * the other. included, label and limit are not copied and keep null, null and
     * Integer.MAX_VALUE.
     */
    private void copyFrom(ExportContext other, List<CatalogViewItem> items, boolean unique) {
        this.request = other.request;
        // With unique true the caller's list is stored as it is; otherwise dedupe returns a new
        // list.
        this.items = unique ? items : this.dedupe(items);
        this.index = other.index;
        this.skipEmpty = other.skipEmpty;
        this.entries = other.entries;
        this.enabled = other.enabled;
        this.strict = other.strict;
        this.names = other.names;
        this.excluded = other.excluded;
        this.buffer = other.buffer;
        this.paths = other.paths;
        this.params = other.params;
        this.headers = other.headers;
    }

    public CatalogViewRequest getCatalog() {
        return this.request;
    }

    public List<CatalogViewItem> getItems() {
        return this.items;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isSkipEmpty() {
        return this.skipEmpty;
    }

    public List<Catalog> getEntries() {
        return this.entries;
    }

    public Set<String> getNames() {
        return this.names;
    }

    /**
     * Reads a field of the request, so request must be non-null here and in isStrictFiltered.
     */
    public boolean isCatalogAEmpty() {
        return BooleanStrings.isEmpty(this.request.primaryFilter);
    }

    public boolean isCatalogBEmpty() {
        return BooleanStrings.isEmpty(this.request.secondaryFilter);
    }

    public StringBuilder getBuffer() {
        return this.buffer;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * True only when strict was set and both the primary and secondary filters are non-empty. For
     * example, strict true with an empty secondary filter gives false.
     */
    public boolean isStrictFiltered() {
        return this.strict && !this.isCatalogAEmpty() && !this.isCatalogBEmpty();
    }

    public Set<String> getExcluded() {
        return this.excluded;
    }

    public Set<String> getIncluded() {
        return this.included;
    }

    // Keeps only the first item for each entry code.
    private List<CatalogViewItem> dedupe(List<CatalogViewItem> items) {
        // Codes kept so far. The result follows the input order, so codes A, B, A, C give the
        // first A, then B and C. A null input yields an empty list, never null.
        Set<String> path = new HashSet();
        String key = getSharedKey();
        List<CatalogViewItem> result = new ArrayList();
        if (items != null) {
            Iterator iterator = items.iterator();

            do {
                if (!iterator.hasNext()) {
                    break;
                }

                CatalogViewItem item = (CatalogViewItem) iterator.next();
                // Reads item.entry.code, so each item and its entry must be non-null. A null code
                // is kept once, like any other value.
                if (!path.contains(item.entry.code)) {
                    result.add(item);
                    path.add(item.entry.code);
                }
            } while (key != null);
        }

        return result;
    }

    public List<NameValuePair> getParams() {
        return this.params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public List<String> getPaths() {
        return this.paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public List<NameValuePair> getHeaders() {
        return this.headers;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    public static void setSharedKey(String key) {
        sharedKey = key;
    }

    public static String getSharedKey() {
        return sharedKey;
    }

    static {
        // Sets the shared key at class load, before any constructor can read it.
        setSharedKey("PeNbuc");
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 212;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 177;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 132;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (165 ^ mask));
            ++position;
        } while (position < length);

        // Interned once here; the three-argument copy constructor later installs it as the shared
        // key.
        defaultKey = (new String(chars)).intern();
    }
}
