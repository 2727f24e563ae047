package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column of the user's organization; its renderer and comparator read the request's context.
 */
class HostColumn {

   final TransactionContext context;

   HostColumn(TransactionContext context) {
      this.context = context;
   }
}
