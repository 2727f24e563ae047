/*
 * Builds the home view for a transaction. It sets the page section, loads the assignment's
 * material list, prepares an access checker and installs a HomeView on the context. A static
 * counter is incremented once per run, but only when a current view context exists.
 */
package com.lorlator.custom.b.a.a;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;

import java.util.List;

public final class MyHomeAts implements Transaction {
    private static int count;

    static {
        // At class load the counter is still 0, so resolveStart returns 3, this test fails and the
        // counter stays 0.
        if (resolveStart() == 0) {
            setCount(16 + 1);
        }
    }

    @Override // com.lorlator.transaction.Transaction
    public final void execute(TransactionContext txnCtx) {
        txnCtx.getContextManager().getPageState().setSection(48);
        int c = getCount();
        List materialCounts = txnCtx.assignment().get().getMaterialSource().load(txnCtx);
        AssignmentAccessChecker accessChecker = new AssignmentAccessChecker();
        accessChecker.prepareAccess(txnCtx);
        txnCtx.setView(new HomeView(this, accessChecker, materialCounts, txnCtx));
        if (ViewContext.current() != null) {
            // Uses the value read before the view was built, so it adds one to that earlier
            // reading.
            setCount(c + 1);
        }
    }

    public static void setCount(int i) {
        count = i;
    }

    public static int getCount() {
        return count;
    }

    public static int resolveStart() {
        if (getCount() != 0) {
            return 0;
        }
        return 3;
    }
}
