/*
 * Sums the counts of a list of catalog records, turning each record into its count with
 * CountExtractor and adding them with Elements.sum. SlotAllocator uses it for per-interval totals.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.util.Elements;

import java.util.List;

public final class TotalCountFunction implements Function<List<CatalogRecord>, Integer> {

    @Override
    public Integer apply(List<CatalogRecord> partial) {
        return Elements.sum(toCounts(partial));
    }

    private List<Integer> toCounts(List<CatalogRecord> partial) {
        return Lists.transform(partial, new CountExtractor());
    }
}
