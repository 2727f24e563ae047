package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;

/**
 * A keyed statistics column of an execution statistics table; its renderer and comparator read the request's context.
 */
class KeyedStatisticsColumn {

	final TransactionContext context;

	KeyedStatisticsColumn(TransactionContext context) {
		this.context = context;
	}
}
