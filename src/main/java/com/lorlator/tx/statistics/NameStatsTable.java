package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The statistics table sorted by name; its renderers and comparators read the request's context.
 */
class NameStatsTable {

   final TransactionContext context;

   /**
    * Takes the request's context as given, without a check for null.
    */
   NameStatsTable(TransactionContext context) {
      this.context = context;
   }
}
