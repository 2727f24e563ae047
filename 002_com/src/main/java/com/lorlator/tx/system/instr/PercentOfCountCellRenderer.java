package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import java.text.NumberFormat;

import org.apache.ecs.html.TD;

/**
 * Fills a cell with a row's count, shown as a locale-formatted percentage of the count in the
 * owning row source's counters.
 */
class PercentOfCountCellRenderer implements CellRenderer
{

	PercentOfCountCellRenderer(TaskSource ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		String s = "";
		// A zero overall count leaves the cell text empty instead of dividing by zero; a count of
		// 5 out of 20 becomes 0.25 as a double, which formats as 25%.
		if (0 != owner.rowSource.counters.count) {
			s = NumberFormat.getPercentInstance(owner.context.getLocale()).format((double) ((StatisticsCounters) pair.second).count / owner.rowSource.counters.count);
		}
		td.addElement(s).setAlign(alignment);
	}

	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}

	final TaskSource owner;


	private static final String alignment = "".intern();

}
