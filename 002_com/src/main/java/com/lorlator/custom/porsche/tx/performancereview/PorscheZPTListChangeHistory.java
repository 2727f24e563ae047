/*
 * A transaction entry point that wraps the incoming request in a PorscheZPTChangeHistoryContext
 * and hands that context to ConditionEvaluator.FETCH_HISTORY, which does all of the work.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.custom.porsche.conditions.ConditionEvaluator;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTListChangeHistory implements Transaction{

	public PorscheZPTListChangeHistory() {

	}

	@Override
	public final void execute(TransactionContext request)
			throws IOException, SQLException, CatalogException,
			AuthenticationRequiredException, ValidationException {

		final PorscheZPTChangeHistoryContext ch = new PorscheZPTChangeHistoryContext(request);

		// The context is built first because run takes it as its only input; no request parameter
		// chooses the operation.
		ConditionEvaluator.FETCH_HISTORY.run(ch);
	}	
}
