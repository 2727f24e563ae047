/*
 * Renders a statistics table cell by handing the pair's counters, with the owner's context and
 * parent, to ExecutionStatisticsTx.renderAlternateDetail.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class AlternateDetailCellRenderer implements CellRenderer
{

	AlternateDetailCellRenderer(DetailSource ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		ExecutionStatisticsTx.renderAlternateDetail(td, owner.context, owner.parent, (StatisticsCounters) pair.second);
	}

	/**
	 * Untyped CellRenderer entry point: the value must be a Pair, or the cast throws
	 * ClassCastException.
	 */
	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}


	final DetailSource owner;
}
