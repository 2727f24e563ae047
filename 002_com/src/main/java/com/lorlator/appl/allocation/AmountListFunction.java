/*
 * Sums the counts of one list of catalog records; AllocationCalculator applies it to each interval
 * group of a RangeIndex and takes the largest sum as that entry's usage.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.util.Elements;

import java.util.List;

final class AmountListFunction implements Function<List<CatalogRecord>, Integer> {
   @Override
   public Integer apply(List<CatalogRecord> records) {
      return Elements.sum(this.getAmounts(records));
   }

   private List<Integer> getAmounts(List<CatalogRecord> records) {
      return Lists.transform(records, new AmountExtractor(this));
   }
}
