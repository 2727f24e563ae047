/*
 * Orders rows of the column it was built for through ExecutionStatisticsTx.compareStatistics, the
 * same rule KeyedStatisticsComparator uses, so both columns sort alike.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;

import java.util.Comparator;

/**
 * A comparator by statistics
 */
class StatisticsComparator implements Comparator {

	final BookingPosition table;

	StatisticsComparator(BookingPosition table) {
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
