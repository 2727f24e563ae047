/*
 * Defines a statistics source: up to two optional tables of key and counters pairs, plus an
 * optional summary row, each built for a given transaction context.
 */
package com.lorlator.tx.system.instr;

import com.google.common.base.Optional;
import com.lorlator.data.RowSource;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TR;

interface ExecutionStatisticsSource<K>
{

	Optional<? extends RowSource<Pair<K, StatisticsCounters>>> getFirstTable(TransactionContext context);

	Optional<? extends RowSource<Pair<K, StatisticsCounters>>> getSecondTable(TransactionContext context);

	/**
	 * totalTimeNs is the overall time that implementations measure share cells against.
	 */
	Optional<TR> getSummaryRow(TransactionContext context, long totalTimeNs);

}
