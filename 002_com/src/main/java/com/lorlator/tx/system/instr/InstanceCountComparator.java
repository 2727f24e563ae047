/*
 * Orders key and counters pairs by ascending count of their StatisticsCounters, for sorting
 * TaskSource rows.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

class InstanceCountComparator implements Comparator<Pair>
{

	InstanceCountComparator(TaskSource ownerIn)
	{
		owner = ownerIn;
	}


	@Override public final int compare(Pair pair1, Pair pair2)
	{
		StatisticsCounters counters1 = (StatisticsCounters) pair1.second;
		StatisticsCounters counters2 = (StatisticsCounters) pair2.second;
		// The sign of the difference gives the order: counts 3 and 5 give -2, so the first sorts
		// earlier.
		return counters1.count - counters2.count;
	}


	final TaskSource owner;
}
