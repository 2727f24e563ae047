package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column of the row's label; its renderer and comparator read the request's context.
 */
class EndTimeColumn {

   final TransactionContext context;

   EndTimeColumn(TransactionContext context) {
      this.context = context;
   }
}
