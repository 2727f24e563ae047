package com.lorlator.tx.system.instr;

import com.lorlator.ui.CellRenderer;
import com.lorlator.util.Pair;

import org.apache.ecs.html.TD;

/**
 * Fills a cell with the element that the owner's ExecutionStatisticsTx builds for the pair's key
 * in the owner's context.
 */
class KeyCellRenderer implements CellRenderer
{

	KeyCellRenderer(RuleAction ownerIn)
	{
		owner = ownerIn;
	}


	public final void render(TD td, Pair pair)
	{
		// Only pair.first is used here, and the counters are ignored.
		td.addElement(owner.statsTx.toElement(owner.context, pair.first));
	}

	@Override public void render(TD td, Object o)
	{
		render(td, (Pair) o);
	}

	final RuleAction owner;

}
