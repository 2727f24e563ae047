/*
 * Orders rows by ascending elapsed time from each row's StatisticsCounters, returning 1, -1 or 0
 * from explicit comparisons instead of a subtraction.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

/**
 * A comparator by value
 */
class ValueComparator implements Comparator {
	final GuardFlags table;

	ValueComparator(GuardFlags table) {
		this.table = table;
	}

	public final int compare(Pair left, Pair right) {
		// Elapsed times of 40 and 15 give 1, so the row with 15 sorts first; equal times give 0.
		return ((StatisticsCounters) left.second).getElapsedTime() > ((StatisticsCounters) right.second).getElapsedTime() ? 1
				: ((StatisticsCounters) left.second).getElapsedTime() < ((StatisticsCounters) right.second).getElapsedTime() ? -1 : 0;
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
