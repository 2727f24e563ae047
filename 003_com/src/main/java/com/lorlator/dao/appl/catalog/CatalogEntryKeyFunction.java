/*
 * Maps a catalog entry to its key string, so entries can be indexed or compared by key through
 * Guava's Function interface.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.entry.CatalogEntry;

class CatalogEntryKeyFunction implements Function<CatalogEntry,String> {

    final CatalogDao catalog;

    CatalogEntryKeyFunction(CatalogDao catalog) {
        this.catalog = catalog;
    }

    @Override
    public String apply(CatalogEntry currentEntry) {
        return currentEntry.getKey();
    }
}
