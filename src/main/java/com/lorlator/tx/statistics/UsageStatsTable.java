package com.lorlator.tx.statistics;

/**
 * The statistics table of the tables' shares of use, owner of its percent renderer.
 */
class UsageStatsTable {
}
