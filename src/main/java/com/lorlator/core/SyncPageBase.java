package com.lorlator.core;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Base of the pages that synchronize the signed-in user's records: the request's user and the
 * source it names (parameter "source") are handed to {@link #execute(TransactionContext, User, String)}.
 */
public abstract class SyncPageBase implements Transaction {

	/** The parameter naming where the synchronization was asked for. */
	public static final String SOURCE_PARAMETER = "source";

	@Override
	public void execute(TransactionContext tx) throws Exception {
		// orNull gives null where no user is assigned, and the source is null when the parameter
		// is absent. Both reach execute unchecked.
		execute(tx, tx.assignment().orNull(), tx.getRequest().getParameter(SOURCE_PARAMETER));
	}

	/** The synchronization of the page; the base has nothing of its own to do. */
	protected void execute(TransactionContext tx, User user, String source) {
	}
}
