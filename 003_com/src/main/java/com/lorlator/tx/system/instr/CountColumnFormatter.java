/*
 * Writes the count cell of a statistics table row: writeCell casts the row to a Pair and hands its
 * StatisticsCounters, with the owning column's context, to ExecutionStatisticsTx.writeCount.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class CountColumnFormatter implements CellWriter {

	final CountColumn table;

	CountColumnFormatter(CountColumn table) {
		this.table = table;

	}

	public final void renderCount(TD cell, Pair row) {
		ExecutionStatisticsTx.writeCount(cell, this.table.context, (StatisticsCounters) row.second);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderCount(cell, (Pair) row);
	}
}
