/*
 * Transaction that sets the context state's mode to 6 and wraps the context in a DomainRequest. It
 * then stores, as the context's view, the view created by the PageViewType named by the request's
 * view type.
 */
package com.lorlator.tx.util;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.sql.SQLException;

public final class LogicalDomainSelector implements Transaction {
    @Override
    public final void execute(final TransactionContext entry) throws SQLException {
        entry.getContextManager().getState().setMode(6);
        final DomainRequest domainrequest = new DomainRequest(entry);
        entry.setView(PageViewType.valueOf(domainrequest.getViewType()).createView(domainrequest));
    }

    public static final String LOOKUP = "";
}
