/*
 * Tab-layout home for news by date: it sets the page section, prepares a tab bar and hands it to
 * an RssByDateTabView.
 */
package com.lorlator.tx.home;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.assignment.RssByDateTabView;

/**
 * Tab layout news by date vertical.
 */
public final class TabRssByDateHomeTx implements Transaction {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(final TransactionContext context) {
        context.getContextManager().getPageState().setSection(48);
        AssignmentAccessChecker tabBar = new AssignmentAccessChecker();
        // Access is prepared before the view gets the tab bar.
        tabBar.prepareAccess(context);
        context.setView(new RssByDateTabView(context, tabBar));
    }

}
