/*
 * Writes a keyed statistics cell: writeCell casts the row to a Pair and delegates, and the typed
 * method passes the column's context and key, with the row's counters, to
 * ExecutionStatisticsTx.writeKeyedStatistics.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class KeyedStatisticsColumnFormatter implements CellWriter {
	/**
	 * Supplies both the context and the key, so one formatter class serves keyed columns with
	 * different keys.
	 */
	final KeyedStatisticsColumn table;

	KeyedStatisticsColumnFormatter(KeyedStatisticsColumn table) {
		this.table = table;
	}

	/**
	 * @param cell
	 *            the cell to render
	 * @param row
	 *            the row to format
	 */
	public final void renderKeyedStatistics(TD cell, Pair row) {
		ExecutionStatisticsTx.writeKeyedStatistics(cell, this.table.context, this.table.key,
				(StatisticsCounters) row.second);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderKeyedStatistics(cell, (Pair) row);
	}

}
