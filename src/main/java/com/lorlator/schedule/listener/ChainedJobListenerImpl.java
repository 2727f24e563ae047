package com.lorlator.schedule.listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

/**
 * Starts the next task of a chain when a task has run at its scheduled time. A run started by hand
 * (its job data carries {@link #MANUAL_RUN_KEY}) runs that task alone.
 */
public class ChainedJobListenerImpl implements ChainedJobListener {

	/** The job data key that marks a run started by hand. */
	public static final String MANUAL_RUN_KEY = "manualRun";

	private final String name;
	private volatile Map<JobKey, JobKey> chains = Collections.emptyMap();

	public ChainedJobListenerImpl(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setChains(final Map<JobKey, JobKey> chains) {
		this.chains = Collections.unmodifiableMap(new HashMap<>(chains));
	}

	@Override
	public void jobToBeExecuted(final JobExecutionContext context) {
		// nothing to do before a run
	}

	@Override
	public void jobExecutionVetoed(final JobExecutionContext context) {
		// a vetoed run starts no successor
	}

	@Override
	public void jobWasExecuted(final JobExecutionContext context, final JobExecutionException exception) {
		if (context.getMergedJobDataMap().getBooleanValue(MANUAL_RUN_KEY)) {
			return;
		}
		final JobKey next = chains.get(context.getJobDetail().getKey());
		if (next != null) {
			try {
				context.getScheduler().triggerJob(next);
			} catch (final SchedulerException e) {
				throw new IllegalStateException("The task chained after " + context.getJobDetail().getKey()
						+ " could not be started: " + e.getMessage(), e);
			}
		}
	}
}
