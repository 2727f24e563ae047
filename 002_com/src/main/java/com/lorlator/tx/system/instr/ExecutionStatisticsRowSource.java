package com.lorlator.tx.system.instr;

import com.google.common.base.Optional;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.stats.StatisticsCounters;
import com.lorlator.view.ViewContext;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Supplies the tables and the summary row for one StatisticsCounters set. The first table is a
 * TaskSource and the second a PostAction, each built around this source and the given context. The
 * summary row is a single TR whose cells come from ExecutionStatisticsTx helpers applied to the
 * counters and the overall total time.
 */
class ExecutionStatisticsRowSource implements ExecutionStatisticsSource
{

	ExecutionStatisticsRowSource(ExecutionStatisticsTx txIn, StatisticsCounters counters)
	{
		this.statsTx = txIn;
		this.counters = counters;
	}

	@Override public final Optional getFirstTable(TransactionContext context)
	{
		// Each call builds a new TaskSource with this source as its owner, and the result is never
		// absent.
		return Optional.of(new TaskSource(this, context));
	}

	@Override public final Optional getSecondTable(TransactionContext context)
	{
		// Each call builds a new PostAction with this source as its owner, and the result is never
		// absent.
		return Optional.of(new PostAction(this, context));
	}

	@Override public final Optional<TR> getSummaryRow(TransactionContext context, long totalTime)
	{
		TR tr = new TR();
		// Cells go in a fixed order: title, count, blank, total time, blank, average time, four
		// range percentages, maximum time, share of the total, and average share.
		tr.addElement(new TD(context.getBundle().getString(titleKey)));
		tr.addElement(ExecutionStatisticsTx.countCell(context, counters));
		tr.addElement(ExecutionStatisticsTx.blankCell(context));
		tr.addElement(ExecutionStatisticsTx.totalTimeCell(counters));
		tr.addElement(ExecutionStatisticsTx.blankCell(context));
		tr.addElement(ExecutionStatisticsTx.averageTimeCell(counters));
		// Each range percentage divides that range's count by the overall count; a range holding 5
		// of 20 calls gives 25%.
		tr.addElement(ExecutionStatisticsTx.percentCell(counters.firstRangeCount, counters.count));
		tr.addElement(ExecutionStatisticsTx.percentCell(counters.secondRangeCount, counters.count));
		tr.addElement(ExecutionStatisticsTx.percentCell(counters.thirdRangeCount, counters.count));
		tr.addElement(ExecutionStatisticsTx.percentCell(counters.fourthRangeCount, counters.count));
		String flag = ExecutionStatisticsTx.getFlag();
		tr.addElement(ExecutionStatisticsTx.maximumTimeCell(counters));
		// totalTime is the overall time that this row's share cells are measured against.
		tr.addElement(ExecutionStatisticsTx.shareOfTotalCell(context, totalTime, counters));
		tr.addElement(ExecutionStatisticsTx.averageShareCell(context, totalTime, counters));
		Optional<TR> result = Optional.of(tr);
		if (flag != null) {
			ViewContext.updateFlags(new String[1]);
		}
		return result;
	}

	/**
	 * Aggregate counters summarized by this row and used in its cells.
	 */
	final StatisticsCounters counters;

	final ExecutionStatisticsTx statsTx;


	private static final String titleKey = "".intern();

}
