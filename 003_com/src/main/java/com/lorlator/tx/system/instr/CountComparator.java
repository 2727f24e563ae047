package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.CacheStats;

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
		return ((CacheStats) left.second).count - ((CacheStats) right.second).count;
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
