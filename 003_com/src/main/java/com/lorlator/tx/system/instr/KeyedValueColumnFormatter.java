package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class KeyedValueColumnFormatter implements CellWriter {
	final KeyedValueColumn table;

	KeyedValueColumnFormatter(KeyedValueColumn table) {
		this.table = table;
	}

	/**
	 * Renders a cell holding a statistic's value
	 * 
	 * @param cell
	 *            the cell to render
	 * @param row
	 *            the row being formatted
	 */
	public final void renderKeyedValue(TD cell, Pair row) {
		ExecutionStatisticsTx.writeKeyedValue(cell, this.table.context, this.table.key,
				(StatisticsCounters) row.second);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderKeyedValue(cell, (Pair) row);
	}

}
