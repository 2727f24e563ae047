package com.lorlator.tx.statistics;

/**
 * What an API counts for a single record; the record statistics are kept under it.
 */
public interface SingleRecordAPIStatistic {
}
