/*
 * Orders key and counters pairs by ascending elapsed time of their StatisticsCounters, so rows can
 * be sorted by time.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.util.Comparator;

class ElapsedTimeComparator implements Comparator<Pair>
{

	ElapsedTimeComparator(TimingSource ownerIn)
	{
		owner = ownerIn;
	}


	@Override public final int compare(Pair pair1, Pair pair2)
	{
		StatisticsCounters counters1 = (StatisticsCounters) pair1.second;
		StatisticsCounters counters2 = (StatisticsCounters) pair2.second;
		// Only 1, -1 or 0 is returned; pairs with equal elapsed time compare as equal and keep
		// their input order under a stable sort.
		if (counters1.getElapsedTime() > counters2.getElapsedTime()) {
			return 1;
		}
		if (counters1.getElapsedTime() < counters2.getElapsedTime()) {
			return -1;
		}

		return 0;
	}


	final TimingSource owner;
}
