/*
 * Job whose completion reports every entry and whose error handler reports the failure, both
 * through an ErrorReporter built from the job's context.
 */
package com.lorlator.transaction.jobs;

import com.lorlator.S.api.ServiceCall;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.response.Tracker;
import com.lorlator.portal.request.Target2;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;

public class ReportingTransactionJob extends BaseTransactionJob
{
	private final ErrorReporter reporter;
	
	public ReportingTransactionJob(TransactionContext context) throws ApiException2
	{
		super(context);
		// Each job gets its own reporter, created after the base class has stored the context.
		this.reporter = new ErrorReporter(context);
	}
	
	public ReportingTransactionJob(TransactionContext context, ArrayList<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>> entries) throws ApiException2
	{
		super(context, entries);
		this.reporter = new ErrorReporter(context);
	}
	
	@Override
	public void handleError(Exception ex)
	{
		this.reporter.reportError(ex);
	}
	
	@Override
	public void complete() throws ApiException2
	{
		// The whole list is reported, including entries skipped while the master switch is off.
		this.reporter.reportEntries(this.entries);
	}
}
