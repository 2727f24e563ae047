package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.text.NumberFormat;

import org.apache.ecs.html.TD;

/**
 * Fills a cell with a row's total, shown as a locale-formatted percentage of the total in the
 * owning row source's counters.
 */
class PercentOfTotalCellRenderer implements CellRenderer
{

	PercentOfTotalCellRenderer(PostAction ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		String s = "";
		// A zero overall total leaves the cell text empty instead of dividing by zero; a total of
		// 30 out of 120 becomes 0.25 as a double, which formats as 25%.
		if (0L != owner.rowSource.counters.total) {
			s = NumberFormat.getPercentInstance(owner.context.getLocale()).format((double) ((StatisticsCounters) pair.second).total / owner.rowSource.counters.total);
		}
		td.addElement(s).setAlign(alignment);
	}

	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}

	final PostAction owner;


	private static final String alignment = "".intern();

}
