package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * The key column of an execution statistics table; its renderer asks the statistics for the key's element, its comparator reads the request's context.
 */
class KeyColumn {

	final ExecutionStatisticsTx statistics;

	final TransactionContext context;

	/**
	 * A new one is made per rendered table and holds the statistics it asks for each key element.
	 */
	KeyColumn(ExecutionStatisticsTx statistics, TransactionContext context) {
		this.statistics = statistics;
		this.context = context;
	}
}
