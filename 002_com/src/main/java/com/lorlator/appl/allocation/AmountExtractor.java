/*
 * Maps a catalog record to its count, so AmountListFunction can turn a record list into counts to
 * be summed.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.dao.appl.catalog.CatalogRecord;

class AmountExtractor implements Function<CatalogRecord, Integer> {
   final AmountListFunction owner;

   AmountExtractor(AmountListFunction owner) {
      this.owner = owner;
   }

   @Override
   public Integer apply(CatalogRecord record) {
      return record.getCount();
   }
}
