/*
 * Fills a key cell: the row is cast to a Pair, and the element that the column's statistics builds
 * for the pair's first part, with the column's context, is added to the cell.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;

import org.apache.ecs.html.TD;

class KeyColumnFormatter implements CellWriter {

	final KeyColumn table;

	KeyColumnFormatter(KeyColumn table) {
		this.table = table;

	}

	public final void renderKey(TD cell, Pair row) {
		cell.addElement(this.table.statistics.createKeyElement(this.table.context, row.first));
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderKey(cell, (Pair) row);
	}

}
