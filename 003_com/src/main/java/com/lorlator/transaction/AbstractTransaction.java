/*
 * Runs the subclass's handle step and stores the HTTP response it returns on the context; execute
 * is final, so subclasses only supply handle.
 */
package com.lorlator.transaction;

import com.lorlator.servlet.DefaultHttpResponse;

public abstract class AbstractTransaction implements Transaction {

	protected AbstractTransaction() {
	}

	@Override
	public final void execute(final TransactionContext transactionContext) {
		transactionContext.setResponse(handle(transactionContext));
	}

	protected abstract DefaultHttpResponse handle(TransactionContext transactionContext);
}
