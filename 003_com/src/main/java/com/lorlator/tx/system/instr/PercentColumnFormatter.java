/*
 * Writes a percentage cell for a row's share of the whole: the row's counters total is divided by
 * the table's overall total, formatted with the locale's percent format, and the cell is given the
 * alignment built once in the static block.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.html.CellWriter;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.text.NumberFormat;

import org.apache.ecs.html.TD;

class PercentColumnFormatter implements CellWriter {

	final PatchStep stats;
	/**
	 * Assigned once by the static initializer and applied to every cell this class writes.
	 */
	private final static String alignment;

	PercentColumnFormatter(PatchStep stats) {
		this.stats = stats;
	}

	public final void renderPercent(TD cell, Pair row) {
		// An overall total of 0 leaves the cell blank and avoids dividing by zero; otherwise a row
		// total of 50 against 200 gives 0.25, shown as 25% in an English locale.
		cell.addElement(this.stats.table.overall.total == 0L ? ""
				: NumberFormat.getPercentInstance(this.stats.context.getLocale())
						.format((double) ((StatisticsCounters) row.second).total / this.stats.table.overall.total))
				.setAlign(alignment);
	}

	@Override
	public void writeCell(TD cell, Object row) {
		renderPercent(cell, (Pair) row);
	}

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 236;
		// a string of at most one character is decoded once before the length check
		boolean decode = length <= 1;
		// Each pass transforms one character and then checks whether every character is done, at
		// which point the result is interned into alignment.
		while (true) {
			if (decode) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 241;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 241;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				decode = false;
				continue;
			}
			if (length <= index) {
				alignment = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}
}
