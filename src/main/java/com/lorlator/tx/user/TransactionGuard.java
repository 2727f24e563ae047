package com.lorlator.tx.user;

import com.lorlator.transaction.TransactionContext;

/**
 * Tells how a user transaction was reached: within a user assignment, which the transaction then
 * resumes when done, or on its own.
 */
final class TransactionGuard {

	private TransactionGuard() {
	}

	/** Whether the transaction runs within a user assignment. */
	static boolean isAssignmentContext(final TransactionContext context) {
		// A present assignment id is the only sign; its value is not checked here.
		return context.assignmentId().isPresent();
	}
}
