/*
 * Maps a catalog record to its count, for use in Guava list transforms.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.dao.appl.catalog.CatalogRecord;

class CountExtractor implements Function<CatalogRecord, Integer> {

    @Override
    public Integer apply(CatalogRecord o) {
        return o.getCount();
    }
}
