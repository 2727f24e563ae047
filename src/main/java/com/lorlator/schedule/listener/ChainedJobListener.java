package com.lorlator.schedule.listener;

import java.util.Map;

import org.quartz.JobKey;
import org.quartz.JobListener;

/**
 * Listens to the runs of the scheduled tasks and starts, when a task has run, the task chained
 * after it.
 */
public interface ChainedJobListener extends JobListener {

	/** Sets the chains: the task that runs next after each task. */
	void setChains(Map<JobKey, JobKey> chains);
}
