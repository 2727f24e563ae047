package com.lorlator.appl.ranking;

import com.lorlator.core.dbtasks.ScoredTask;

import java.util.Comparator;

/**
 * Sorts ScoredTask entries by ascending score; equal scores return 0, a larger first score returns
 * 1.
 */
public final class ScoreAscComparator implements Comparator<ScoredTask>
{

	public final int compare(ScoredTask t1, ScoredTask t2) {
		if(t1.score == t2.score) return 0;
		return t1.score > t2.score ? 1 : -1;
	}

}
