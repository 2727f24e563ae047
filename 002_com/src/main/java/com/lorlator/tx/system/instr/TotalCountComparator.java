/*
 * Orders key and counters pairs by ascending count of their StatisticsCounters, for sorting the
 * ConditionOperator's rows.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

class TotalCountComparator implements Comparator<Pair>
{

	TotalCountComparator(ConditionOperator ownerIn)
	{
		owner = ownerIn;
	}


	@Override public final int compare(Pair countPair1, Pair countPair2)
	{
		StatisticsCounters counters1 = (StatisticsCounters) countPair1.second;
		StatisticsCounters counters2 = (StatisticsCounters) countPair2.second;
		// The sign of the difference gives the order: counts 7 and 2 give 5, so the first pair
		// sorts after the second.
		return counters1.count - counters2.count;
	}


	final ConditionOperator owner;
}
