package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * Owner of the value count comparator and value renderer.
 */
class NavigationMode {

	final TransactionContext context;

	/**
	 * Keeps the request's context as given; nothing here checks it.
	 */
	NavigationMode(TransactionContext context) {
		this.context = context;
	}
}
