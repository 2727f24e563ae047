/*
 * Transaction that replaces the context's current view with a new IDManagerStatusView on each
 * execution, doing nothing else.
 */
package com.lorlator.tx.statistics;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.status.IDManagerStatusView;

/**
 * Shows the ID manager status view.
 *
 */
public final class GetIDManagerStatus implements Transaction {

   @Override
   public final void execute(TransactionContext context) {
      context.setView( new IDManagerStatusView() );
   }
}
