package com.lorlator.appl.ranking;

/**
 * Owner of the score comparator (ScoreDescComparator).
 */
public class RankingService
{
}
