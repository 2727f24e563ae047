/*
 * Declares how a statistics source supplies data: detail and summary lists of record and counter
 * pairs, plus a lookup of one table row by a long value, each result possibly absent.
 */
package com.lorlator.tx.system.instr;

import com.google.common.base.Optional;
import com.lorlator.data.RowList;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TR;

/**
 * Interface for a source of statistics
 */
interface StatisticsSource<Record> {
	Optional<? extends RowList<Pair<Record, StatisticsCounters>>> listRecords(TransactionContext factory);

	Optional<? extends RowList<Pair<Record, StatisticsCounters>>> listSummaries(TransactionContext factory);

	Optional<TR> findRow(TransactionContext factory, long value);
}
