package com.lorlator.appl.common;

import com.lorlator.transaction.TransactionContext;

/**
 * A step run against the current transaction, for example to send the user on to another page.
 */
public interface SessionReader {
	/**
	 * Returns nothing, so a step reports only through the context or by throwing.
	 */
	void process(TransactionContext context);
}
