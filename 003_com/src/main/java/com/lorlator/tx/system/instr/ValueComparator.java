package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.CacheStats;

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
		return ((CacheStats) left.second).value() > ((CacheStats) right.second).value() ? 1
				: ((CacheStats) left.second).value() < ((CacheStats) right.second).value() ? -1 : 0;
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
