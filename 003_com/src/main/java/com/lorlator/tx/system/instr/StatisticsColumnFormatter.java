/*
 * Writes the statistics cell of a row by passing the Pair's second part, as StatisticsCounters, to
 * ExecutionStatisticsTx.writeStatistics; unlike the keyed formatters it passes no context or key.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class StatisticsColumnFormatter implements CellWriter

{
	final BookingPosition table;

	StatisticsColumnFormatter(BookingPosition table) {
		this.table = table;
	}

	public final void renderStatistics(TD cell, Pair row) {
		ExecutionStatisticsTx.writeStatistics(cell, (StatisticsCounters) row.second);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderStatistics(cell, (Pair) row);
	}

}
