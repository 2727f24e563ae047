/*
 * Orders catalog items by title alone, using the given Collator so the order follows its locale's
 * rules rather than raw character codes.
 */
package com.lorlator.view.catalog.manager;

import com.lorlator.view.catalog.CatalogItem;

import java.text.Collator;
import java.util.Comparator;

class CollatorRowComparator implements Comparator<CatalogItem> {

    final Collator collator;
    final CatalogSortColumn sorting;

    CollatorRowComparator(final CatalogSortColumn sorting, final Collator collator) {
        this.sorting = sorting;
        this.collator = collator;
    }

    @Override
    public int compare(CatalogItem o1, CatalogItem o2) {
        // Items with equal titles compare as zero, since there is no tie-break on any other field.
        return collator.compare(o1.title, o2.title);
    }

}
