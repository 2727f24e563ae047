package com.lorlator.tx.statistics;

/**
 * The statistics table of values, owner of their renderer and comparator.
 */
class ValueStatsTable {
}
