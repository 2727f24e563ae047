package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * The key column of an execution statistics table; its renderer and comparator read the request's context.
 */
class KeyColumn {

	final TransactionContext context;

	KeyColumn(TransactionContext context) {
		this.context = context;
	}
}
