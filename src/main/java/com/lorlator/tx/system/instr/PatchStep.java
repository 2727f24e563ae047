package com.lorlator.tx.system.instr;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.stats.StatisticsTable;

/**
 * The percent column of an execution statistics table: each row's share of the table's overall time.
 */
class PatchStep {

	final StatisticsTable<?> table;

	final TransactionContext context;

	/**
	 * Gets the same table whose rows are rendered beside this column.
	 */
	PatchStep(StatisticsTable<?> table, TransactionContext context) {
		this.table = table;
		this.context = context;
	}
}
