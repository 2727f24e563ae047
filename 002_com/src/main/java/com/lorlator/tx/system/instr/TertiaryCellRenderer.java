package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

/**
 * Renders a cell from the pair's counters alone, handing them to ExecutionStatisticsTx.writeValue
 * without any context.
 */
class TertiaryCellRenderer implements CellRenderer
{

	TertiaryCellRenderer(TimingSource ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		ExecutionStatisticsTx.writeValue(td, (StatisticsCounters) pair.second);
	}

	/**
	 * Untyped CellRenderer entry point: the value must be a Pair, or the cast throws
	 * ClassCastException.
	 */
	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}

	final TimingSource owner;

}
