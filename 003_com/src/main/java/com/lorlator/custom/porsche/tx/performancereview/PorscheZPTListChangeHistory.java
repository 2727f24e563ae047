/*
 * Implements a transaction that wraps the incoming TransactionContext in a
 * PorscheZPTChangeHistoryContext and runs the fixed HistoryOperation.FETCH_HISTORY against it, so
 * every call performs the same history fetch.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.errors.ProcessingException;
import com.lorlator.errors.RequestException;
import com.lorlator.custom.porsche.award.HistoryOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTListChangeHistory implements Transaction
{
    @Override
    public final void execute(TransactionContext context) throws IOException, SQLException, RequestException
    , AuthenticationRequiredException, ProcessingException
    {
        // A new wrapper is built on each call, and the class has no fields, so nothing carries
        // over between executions.
        PorscheZPTChangeHistoryContext performanceReviewContext = new PorscheZPTChangeHistoryContext(context);
        HistoryOperation.FETCH_HISTORY.run(performanceReviewContext);
    }
}
