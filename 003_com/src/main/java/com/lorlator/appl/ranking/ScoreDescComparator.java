package com.lorlator.appl.ranking;

import java.util.Comparator;

/**
 * Sorts ScoredItem entries by descending score so the highest comes first. The RankingService is
 * stored but compare never reads it.
 */
class ScoreDescComparator implements Comparator<ScoredItem>
{
	final RankingService context;	
	
	ScoreDescComparator(RankingService context)
	{
		this.context = context;
	}
	
	public final int compare(ScoredItem v1, ScoredItem v2)
	{
		// Example: 3.0 against 1.5 returns -1, so 3.0 sorts first.
		if(v1.score > v2.score) return -1;
		else if(v1.score < v2.score) return 1;
		else return 0;
	}
}
