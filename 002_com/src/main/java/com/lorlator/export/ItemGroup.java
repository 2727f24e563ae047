/*
 * Immutable holder for two catalog lists, extra catalog rows, an enabled flag and a count supplied
 * by the caller.
 */
package com.lorlator.export;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.catalogrows.CatalogRow;

import java.util.List;

public class ItemGroup {

    private final List<Catalog> primary;
    private final List<Catalog> secondary;
    private final List<CatalogRow> extras;
    private final boolean enabled;
    /**
     * Stored as given, not derived from the lists.
     */
    private final int count;

    public ItemGroup(List<Catalog> primary, List<Catalog> secondary, List<CatalogRow> extras, boolean enabled, int count) {
        this.primary = primary;
        this.secondary = secondary;
        this.extras = extras;
        this.enabled = enabled;
        this.count = count;
    }

    public List<Catalog> getPrimary() { return primary; }
    public List<Catalog> getSecondary() { return secondary; }
    public List<CatalogRow> getExtras() { return extras; }
    public boolean isEnabled() { return enabled; }
    public int getCount() { return count; }
    /**
     * Counts secondary and extras only, not primary, and is computed on each call, so it can
     * differ from count. Both lists must be non-null. With 3 secondary catalogs and 2 extras it
     * returns 5.
     */
    public int getSize() { return secondary.size() + extras.size(); }
}
