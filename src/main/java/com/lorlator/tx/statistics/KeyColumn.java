package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column sorted by hit count; its renderer and comparator read the request's context.
 */
class KeyColumn {

   final TransactionContext context;

   KeyColumn(TransactionContext context) {
      this.context = context;
   }
}
