package com.lorlator.newreports;

/**
 * The context of a report the scheduler runs for a user, with no request of that user behind it;
 * reports tell such a run by this type.
 */
public abstract class SchedulerContext extends ReportContext
{
	protected SchedulerContext(String reportRoot)
	{
		super(reportRoot);
	}
}
