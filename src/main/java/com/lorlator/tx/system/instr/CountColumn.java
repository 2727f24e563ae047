package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * The count column of an execution statistics table; its renderer and comparator read the request's context.
 */
class CountColumn {

	final TransactionContext context;

	/**
	 * A new one is made for each rendered table, with that request's context.
	 */
	CountColumn(TransactionContext context) {
		this.context = context;
	}
}
