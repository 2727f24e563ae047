/*
 * Compares rows of a keyed value column through ExecutionStatisticsTx.compareStatistics; the
 * column's key is not passed, so every keyed column sorts by the same rule.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;

import java.util.Comparator;

/**
  * A keyed statistics comparator
  */
class KeyedStatisticsComparator implements Comparator {


	final KeyedValueColumn table;


	KeyedStatisticsComparator(KeyedValueColumn table) {
		this.table = table;

	}

	public final int compare(Pair left, Pair right) {
		return ExecutionStatisticsTx.compareStatistics(left, right);
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
