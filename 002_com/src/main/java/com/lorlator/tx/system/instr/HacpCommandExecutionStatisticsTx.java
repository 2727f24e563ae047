/*
 * Reports execution statistics per HacpCommandType through ExecutionStatisticsTx. The statistics
 * table is built from the keys the base class supplies and the pairs that
 * HacpCommandType.getStatistics returns. Each key is displayed as its toString text. No extra
 * content or report columns are added.
 */
package com.lorlator.tx.system.instr;

import com.google.common.collect.ImmutableList;
import com.lorlator.aicc.hacp.command.HacpCommandType;
import com.lorlator.report.ReportColumn;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;
import com.lorlator.util.stats.StatisticsTable;
import com.lorlator.view.component.StatisticsComponent;

import java.util.Collection;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.StringElement;

public final class HacpCommandExecutionStatisticsTx extends ExecutionStatisticsTx<HacpCommandType>
{

	public HacpCommandExecutionStatisticsTx()
	{
		super(true);
	}


	@Override protected final String getTitleKey(TransactionContext context)
	{
		// The key is resolved through the context's resource strings, and ExecutionStatisticsPage
		// then looks the result up again in the view bundle.
		return context.getResourceString(titleKey);
	}


	@Override protected final void addExtraContent(TransactionContext context, StatisticsComponent component, ElementContainer buffer)
	{

	}


	@Override protected final ImmutableList<ReportColumn> getColumns(TransactionContext context)
	{
		// Returns an empty immutable list, so no report columns are defined here.
		return ImmutableList.of();
	}

	protected final Collection<Pair<HacpCommandType, StatisticsCounters>> getCommandPairs(TransactionContext context)
	{
		return HacpCommandType.getStatistics();
	}


	@Override protected final Element toElement(TransactionContext context, HacpCommandType key)
	{
		// The command type's toString text becomes the key cell's content.
		return new StringElement(key.toString());
	}

	@Override protected StatisticsTable<HacpCommandType> createStatisticsTable(TransactionContext context)
	{
		// getCommandPairs is called each time a table is created, so the table holds whatever
		// getStatistics returns at that moment.
		return new StatisticsTable<>(getKeys(context), getCommandPairs(context));
	}


	private static final String titleKey = "".intern();
}
