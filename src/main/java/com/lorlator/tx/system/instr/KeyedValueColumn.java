package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * A keyed value column of an execution statistics table: the share of the executions in one duration range (key 0 to 3).
 */
class KeyedValueColumn {

	final TransactionContext context;

	final int key;

	/**
	 * Receives a key from 0 to 3 from renderTable, one per duration range.
	 */
	KeyedValueColumn(TransactionContext context, int key) {
		this.context = context;
		this.key = key;
	}
}
