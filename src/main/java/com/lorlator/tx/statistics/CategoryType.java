package com.lorlator.tx.statistics;

/**
 * What a call statistic was counted for: a call of the API or a background task.
 */
public enum CategoryType {
	API,
	BACKGROUND_TASK
}
