/*
 * Builds the page for one ExecutionStatisticsTx. The title comes from the view bundle string for
 * the transaction's title key, and the heading repeats that title. The body is the markup that
 * ExecutionStatisticsTx.buildBody produces for the transaction, the context and the includeDetails
 * flag. The collection given at construction is added to the page's change event when items are
 * collected.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.report.ChangeEvent;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.List;

class ExecutionStatisticsPage extends BasePage
{

	ExecutionStatisticsPage(ExecutionStatisticsTx txIn, TransactionContext contextIn, boolean includeDetailsIn, Collection itemsIn)
	{
		this.statsTx = txIn;
		this.context = contextIn;
		this.includeDetails = includeDetailsIn;
		items = itemsIn;
	}

	/**
	 * The page is enabled for every view context.
	 */
	@Override protected boolean isEnabled()
	{
		return true;
	}

	@Override protected final void collectItems(ChangeEvent pageEvent)
	{
		pageEvent.addAll(items);
	}

	@Override protected void appendJavaScriptFileNames(List<String> fileNames)
	{
		fileNames.add(scriptFileName);
	}

	@Override protected void formatHeading(ViewContext viewContext)
	{
		// The heading goes through getTitle, so heading and title always show the same string.
		viewContext.getPageBuffer().append(getTitle(viewContext));
	}

	@Override protected String getTitle(ViewContext viewContext)
	{
		return viewContext.getBundle().getString(statsTx.getTitleKey(context));
	}

	@Override protected void formatBody(ViewContext viewContext)
	{
		// includeDetails is passed straight through, so the builder decides which detail tables
		// appear.
		viewContext.getPageBuffer().append(ExecutionStatisticsTx.buildBody(statsTx, context, includeDetails));
	}

	final boolean includeDetails;

	final ExecutionStatisticsTx statsTx;
	
	final TransactionContext context;
	
	final Collection items;

	private static final String scriptFileName = "".intern();
}
