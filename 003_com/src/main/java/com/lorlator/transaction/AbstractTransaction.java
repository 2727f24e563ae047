package com.lorlator.transaction;

import com.lorlator.servlet.DefaultHttpResponse;

public abstract class AbstractTransaction implements Transaction {

	protected AbstractTransaction() {
	}

	@Override
	public final void execute(final TransactionContext transactionContext) {
		transactionContext.setResponse(buildResponse(transactionContext));
	}

	protected abstract DefaultHttpResponse buildResponse(TransactionContext transactionContext);
}
