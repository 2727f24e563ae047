package com.lorlator.tx.system.instr;

import com.google.common.collect.ImmutableList;
import com.lorlator.aicc.hacp.command.HacpCommand;
import com.lorlator.page.BreadcrumbBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;
import com.lorlator.util.stats.StatisticsTable;
import com.lorlator.view.component.DataTable;

import java.util.Collection;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.StringElement;
import com.lorlator.report.ReportColumn;

public final class HacpCommandExecutionStatisticsTx extends ExecutionStatisticsTx<HacpCommand> {
	private final static String titleKey;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 172;
		// a string of at most one character is decoded once before the length check
		boolean decode = length <= 1;
		while (true) {
			if (decode) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 204;
						break;
					case 3:
						mask = 162;
						break;
					case 4:
						mask = 227;
						break;
					case 5:
						mask = 254;
						break;
					default:
						mask = 134;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				decode = false;
				continue;
			}
			if (length <= index) {
				titleKey = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}

	public HacpCommandExecutionStatisticsTx() {
		super(true);
	}

	/**
	 * @return the title resource of the statistics page
	 */
	@Override
	protected final String getTitleKey(TransactionContext factory) {
		return factory.getResourceString(titleKey);
	}

	/**
	 * Adds no controls.
	 */
	@Override
	protected final void addControls(TransactionContext factory, DataTable table, ElementContainer members) {

	}

	/**
	 * @return all the rows to be found in the table
	 */
	protected final Collection<Pair<HacpCommand, StatisticsCounters>> fetchRows(TransactionContext factory) {
		return HacpCommand.getStatistics();
	}

	/**
	 * Creates and returns an element describing the given record
	 * @param record an instrumentation record
	 */
	@Override
	protected final Element createKeyElement(TransactionContext factory, HacpCommand record) {
		return new StringElement(record.toString());
	}


	/**
	 * @return a new HACP command execution statistics instrumentation table
	 */
	@Override
	protected final StatisticsTable<HacpCommand> createTable(TransactionContext factory) {
		return new StatisticsTable<HacpCommand>(getColumns(factory), fetchRows(factory));
	}

	/**
	 * @return an empty breadcrumb list
	 */
	@Override
	protected final ImmutableList<BreadcrumbBuilder> getBreadcrumbs(TransactionContext factory) {
		return ImmutableList.of();
	}
	@Override protected final ImmutableList<ReportColumn> getColumns(TransactionContext context)
	{
		return ImmutableList.of();
	}
}
