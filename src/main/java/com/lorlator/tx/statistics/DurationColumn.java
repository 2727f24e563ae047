package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column of user names; its renderer and comparator read the request's context.
 */
class DurationColumn {

   final TransactionContext context;

   DurationColumn(TransactionContext context) {
      this.context = context;
   }
}
