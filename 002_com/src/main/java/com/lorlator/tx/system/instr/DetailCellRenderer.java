/*
 * Renders a statistics table cell by handing the pair's counters, with the owning
 * ConditionOperator's context and parent, to ExecutionStatisticsTx.writeKeyedStatistics.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;

import org.apache.ecs.html.TD;

class DetailCellRenderer implements CellRenderer
{

	DetailCellRenderer(ConditionOperator ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		ExecutionStatisticsTx.writeKeyedStatistics(td, owner.context, owner.parent, (StatisticsCounters) pair.second);
	}

	/**
	 * Untyped CellRenderer entry point: the value must be a Pair, or the cast throws
	 * ClassCastException.
	 */
	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}


	final ConditionOperator owner;
}
