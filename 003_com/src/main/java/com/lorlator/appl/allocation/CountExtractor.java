package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.dao.appl.catalog.CatalogEntry;

/**
 * Pulls the count from a catalog entry for summing.
 */
class CountExtractor implements Function<CatalogEntry, Integer> {

    @Override
    public Integer apply(CatalogEntry o) {
        return o.getCount();
    }
}
