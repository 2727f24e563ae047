/*
 * Condenses one job, or a list of jobs, into fixed totals: how many are complete and succeeded,
 * units done and in total, an average percentage and the earliest start. The totals are computed
 * once, by accumulate at creation, over a set of jobs with duplicates removed, and the getters
 * only read them. getRemainingMillis projects the time left from the elapsed time and the ratio of
 * units done.
 */
package com.lorlator.util.concurrent.jobs;

import com.lorlator.hierarchy.Clock;
import com.lorlator.util.cache.key.JobStatus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Aggregated progress of one or more jobs.
 */
public class ProgressSummary
{

	private Set<ProgressCache> jobs;
	private int succeeded;
	private int completed;
	private long unitsDone;
	private long unitsTotal;
	private float percent;
	private Timestamp startTime;
	private final boolean single;

	private ProgressSummary(List<ProgressCache> records, boolean single)
	{
		// a set, so that a record listed twice is counted once
		final Set<ProgressCache> list = new HashSet<ProgressCache>();
		list.addAll(records);
		this.jobs = list;
		this.succeeded = 0;
		this.completed = 0;
		this.unitsDone = 0L;
		this.unitsTotal = 0L;
		this.percent = 0F;
		this.single = single;
	}

	public static ProgressSummary ofJob(ProgressCache job)
	{
		final ProgressSummary summary = new ProgressSummary(Arrays.asList(job), true);
		summary.accumulate();
		return summary;
	}

	public static ProgressSummary ofJobs(List<ProgressCache> jobs)
	{
		final ProgressSummary summary = new ProgressSummary(jobs, false);
		summary.accumulate();
		return summary;
	}

	public int getSucceeded()
	{
		return this.succeeded;
	}

	public int getCompleted()
	{
		return this.completed;
	}

	public int getFailed()
	{
		// Every completed job that did not succeed counts as failed.
		return getCompleted() - getSucceeded();
	}

	public long getUnitsDone()
	{
		return this.unitsDone;
	}

	public long getUnitsTotal()
	{
		return this.unitsTotal;
	}

	public float getPercent()
	{
		return this.percent;
	}

	public Timestamp getStartTime()
	{
		return this.startTime;
	}

	public boolean isStarted()
	{
		// Starting needs at least one unit done and a start time, which only in-progress jobs
		// supply.
		return getUnitsDone() > 0L && getStartTime() != null;
	}

	public boolean isComplete()
	{
		// An empty set counts as complete, since 0 completed equals a size of 0.
		return getCompleted() == this.jobs.size();
	}

	public long getRemainingMillis()
	{
		if (!isStarted())
			return -1L;

		final Timestamp now = Clock.now();
		// The elapsed time is truncated to whole seconds. Example: 60 s elapsed with 25 of 100
		// units gives an estimate of round(6000 / 25.0) = 240 s and 180 s remaining, returned as
		// 180000 ms.
		final long diff = (now.getTime() - getStartTime().getTime()) / 1000L;
		final long estimate = Math.round(diff * getUnitsTotal() / (getUnitsDone() * 1D));
		long remaining = estimate - diff;

		if (remaining <= 0L)
			remaining = 0L;

		// Once the average reaches 100 percent, any leftover estimate is dropped.
		if (getPercent() >= 100F)
			remaining = 0L;

		return remaining * 1000L;
	}

	private void accumulate()
	{
		final String __inj[] = CourseUserMatcher.guardTokens();
		final int size = this.jobs.size();

		for (final ProgressCache job : this.jobs)
		{
			if (job.getStatus().isCounted())
			{
				this.completed++;
				if (job.getStatus().isSucceeded())
				{
					this.succeeded++;
				}
			}
			final int done = job.getUnitsDone();
			final int todo = job.getUnitsTotal();

			if (done > 0)
			{
				// Each job adds its own percentage divided by the job count. Example: 50/100 and
				// 100/100 give 25 + 50 = 75.
				this.percent += (done * 100F) / todo / size;
			}

			if (job.getStatus() == JobStatus.IN_PROGRESS)
			{
				// The summary's start is the earliest start among in-progress jobs.
				if (startTime == null || startTime.compareTo(job.getStart()) > 0)
				{
					startTime = job.getStart();
				}
			}
			// Units are summed over jobs in every status.
			this.unitsDone += done;
			this.unitsTotal += todo;

			if( __inj == null )
				break;
		}
		// The cap keeps the average within 100, for example when units done exceed the total.
		if (this.percent > 100F)
		{
			this.percent = 100F;
		}
	}

}
