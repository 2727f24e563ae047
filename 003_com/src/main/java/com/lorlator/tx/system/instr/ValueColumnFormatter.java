package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class ValueColumnFormatter implements CellWriter {
	final GuardFlags table;

	ValueColumnFormatter(GuardFlags table) {
		this.table = table;
	}

	/**
	 * Renders a cell holding a statistic's value
	 * @param cell
	 *            the cell to render
	 * @param row
	 *            the row being formatted
	 */
	public final void renderValue(TD cell, Pair row) {
		ExecutionStatisticsTx.writeValue(cell, (StatisticsCounters) row.second);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderValue(cell, (Pair) row);
	}
}
