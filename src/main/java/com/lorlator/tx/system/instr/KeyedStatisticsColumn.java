package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * A keyed statistics column of an execution statistics table: the executions of one duration range (key 0 to 3); its renderer and comparator read the request's context.
 */
class KeyedStatisticsColumn {

	final TransactionContext context;

	final int key;

	/**
	 * renderTable passes keys 0 to 3; nothing here checks the range.
	 */
	KeyedStatisticsColumn(TransactionContext context, int key) {
		this.context = context;
		this.key = key;
	}
}
