/*
 * Runs a certification-history transaction whose action is chosen at run time: the context wrapper
 * supplies an action name, which is resolved to a CertificationHistoryAction constant and then
 * performed on that same wrapper.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.exception.TransactionStateException;
import com.lorlator.exception.TransactionException;
import com.lorlator.custom.porsche.path.CertificationHistoryAction;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTMyCertificationHistory implements Transaction {
    public static final String displayName = "".intern();

	@Override 
    public final void execute(TransactionContext tctx) throws IOException, SQLException, TransactionException,
            AuthenticationRequiredException, TransactionStateException {
        PorscheZPTCertificationHistoryContext ctx = new PorscheZPTCertificationHistoryContext(tctx);
        // getActionName is passed LIST's name; Enum.valueOf throws IllegalArgumentException when
        // the returned name matches no constant and NullPointerException when it is null.
        CertificationHistoryAction.valueOf(ctx.getActionName(CertificationHistoryAction.LIST.name())).perform(ctx);
        
    }

}
