package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * Owner of the total count comparator and detail renderer.
 */
class ConditionOperator {

	final TransactionContext context;

	/** The duration range (0 to 3) of the detail column. */
	final int parent;

	/**
	 * Stores parent unchecked; nothing here keeps it within 0 to 3.
	 */
	ConditionOperator(TransactionContext context, int parent) {
		this.context = context;
		this.parent = parent;
	}
}
