/*
 * Tab-layout plain news home: it loads the hotspots from the assigned user's home content and
 * prepares a tab bar. Both go to a PlainNewsHomeView along with this transaction.
 */
package com.lorlator.tx.home;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;

import java.util.List;

/**
 * Display of tab-plain home news.
 */
public final class TabPlainNewsHome implements Transaction {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(final TransactionContext context) {
        context.getContextManager().getPageState().setSection(48);
        final List hotspots = context.assignment().get().getHomeContent().getHotspots(context);
        AssignmentAccessChecker tabBar = new AssignmentAccessChecker();
        tabBar.prepareAccess(context);
        context.setView(new PlainNewsHomeView(this, tabBar, hotspots,
                context));
    }

}
