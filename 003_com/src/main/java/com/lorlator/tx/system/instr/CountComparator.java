/*
 * Orders statistics rows by ascending count, casting each row to a Pair whose second part is a
 * StatisticsCounters; the untyped compare only casts and delegates.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

/**
 * A comparator by count
 */
class CountComparator implements Comparator {

	final CountColumn table;

	CountComparator(CountColumn table) {
		this.table = table;

	}

	public final int compare(Pair left, Pair right) {
		// Counts 3 and 5 give -2, so the row with count 3 sorts first; equal counts give 0.
		return ((StatisticsCounters) left.second).count - ((StatisticsCounters) right.second).count;
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
