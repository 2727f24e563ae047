package com.lorlator.util.concurrent.jobs;

import com.lorlator.util.cache.key.JobStatus;

import java.sql.Timestamp;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * A job the {@link JobScheduler} runs on its pool. It keeps its key, its status and progress, and
 * the time it was submitted; subclasses do the work in {@link #call()} and report their progress.
 */
public abstract class LimitRule implements Callable<DECODED_CACHE>, ProgressCache
{
	private final CourseUserMatcher key;
	private final int unitsTotal;
	/**
	 * The volatile fields are written on the pool thread and read by others, so each read sees the
	 * latest write. Status and units are read separately and may not match each other.
	 */
	private volatile JobStatus status = JobStatus.PENDING;
	private volatile int unitsDone;
	private volatile Timestamp start;
	private volatile Timestamp timestamp;

	protected LimitRule(CourseUserMatcher key, int unitsTotal)
	{
		this.key = key;
		this.unitsTotal = unitsTotal;
	}

	public CourseUserMatcher getKey()
	{
		return key;
	}

	/**
	 * Cancels the run of this job; true when the run was stopped.
	 */
	public boolean cancel(Future<DECODED_CACHE> future)
	{
		// cancel(true) interrupts the thread if the job is running. call() must check for the
		// interrupt to stop early. Returns false once the job has already ended.
		return future.cancel(true);
	}

	@Override
	public JobStatus getStatus()
	{
		return status;
	}

	protected void setStatus(JobStatus status)
	{
		this.status = status;
	}

	@Override
	public int getUnitsDone()
	{
		return unitsDone;
	}

	protected void setUnitsDone(int unitsDone)
	{
		this.unitsDone = unitsDone;
	}

	@Override
	public int getUnitsTotal()
	{
		return unitsTotal;
	}

	@Override
	public Timestamp getStart()
	{
		return start;
	}

	protected void setStart(Timestamp start)
	{
		this.start = start;
	}

	@Override
	public Timestamp getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Public, unlike the other setters, so the time can be stamped from outside a subclass.
	 */
	public void setTimestamp(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	}
}
