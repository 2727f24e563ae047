/*
 * Orders key and counters pairs by ascending count of their StatisticsCounters, for sorting the
 * NavigationMode's rows.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

class ValueCountComparator implements Comparator<Pair>
{

	ValueCountComparator(NavigationMode ownerIn)
	{
		owner = ownerIn;
	}


	@Override public final int compare(Pair valuePair1, Pair valuePair2)
	{
		StatisticsCounters counters1 = (StatisticsCounters) valuePair1.second;
		StatisticsCounters counters2 = (StatisticsCounters) valuePair2.second;
		// The sign of the difference gives the order, and equal counts give 0, so a stable sort
		// keeps those pairs in input order.
		return counters1.count - counters2.count;
	}


	final NavigationMode owner;
}
