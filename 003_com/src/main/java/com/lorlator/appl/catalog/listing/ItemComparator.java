package com.lorlator.appl.catalog.listing;

import com.lorlator.hierarchy.Clock;

import java.util.Comparator;

/**
 * Orders items by scope priority, highest first, then active items first, then by date.
 */
final class ItemComparator implements Comparator<CatalogItem> {

    @Override
    public final int compare(CatalogItem item, CatalogItem compareTo) {
        int compare = Integer.compare(item.getScope().getPriority(), compareTo.getScope().getPriority());
        if (compare != 0)
            return compare*-1;
        compare = Boolean.compare(item.isActive(), compareTo.isActive());
        if (compare != 0)
           return compare*-1;
        compare = Clock.compare(item.getDate(), compareTo.getDate(), false);
        return compare;
    }

}
