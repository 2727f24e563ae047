package com.lorlator.tx.statistics;

import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column of hit counts; its renderer and comparator read the request's context.
 */
class DetailColumn {

   final TransactionContext context;

   DetailColumn(TransactionContext context) {
      this.context = context;
   }
}
