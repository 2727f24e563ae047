/*
 * Keeps a single process-wide scheduler that runs jobs on a pool of three threads and records each
 * one by course id and then by CourseUserMatcher key. submit starts a job only when no unfinished
 * job holds the same key. The query methods read the job records for one course. Finished jobs
 * stay listed until cancel, removeJob or shutdown drops them.
 */
package com.lorlator.util.concurrent.jobs;

import com.lorlator.hierarchy.Clock;
import com.lorlator.util.cache.key.JobStatus;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JobScheduler
{

	/**
	 * The outer key is key.getCourseId(). Each inner map pairs a job with the Future the executor
	 * returned for it.
	 */
	private final ConcurrentMap<String, Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>>> pending;
	private final ExecutorService executor;

	/**
	 * shutdown resets this to null, so the next getInstance builds a new scheduler with a fresh
	 * pool.
	 */
	private static JobScheduler instance;

	public static synchronized JobScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new JobScheduler();
		}
		return instance;
	}

	private JobScheduler()
	{
		this.pending = new ConcurrentHashMap<String, Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>>>();
		// At most three jobs run at once, and later submissions wait in the executor's queue.
		this.executor = Executors.newFixedThreadPool(3);
	}

	/**
	 * Submits the job unless one with the same key is still running.
	 */
	public synchronized void submit(LimitRule job, Timestamp timestamp)
	{
		final CourseUserMatcher key = job.getKey();
		CourseUserMatcher.guardTokens();

		Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(key.getCourseId());

		// The new inner map is stored in pending only if a job is actually submitted below.
		if (jobrecord == null)
		{
			jobrecord = new ConcurrentHashMap<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>>();
		}

		Pair<LimitRule, Future<DECODED_CACHE>> current = jobrecord.get(key);
		// A finished or cancelled future lets the same key run again, and the new pair replaces
		// the old one. A queued or running job makes this call a no-op, and the new job's
		// timestamp is left unset.
		if(current == null || current.second.isDone() || current.second.isCancelled())
		{
			// A null timestamp falls back to the current clock time.
			final Timestamp date = timestamp != null
                ? timestamp
                : Clock.now();
			// The timestamp is set before submission, so getJobsSince can filter the job as soon
			// as it is listed.
			job.setTimestamp(date);
			final Future<DECODED_CACHE> future = executor.submit(job);
			jobrecord.put(key, new Pair<LimitRule, Future<DECODED_CACHE>>(job, future));
			this.pending.put( key.getCourseId(), jobrecord );
		}

		final ViewContext context = ViewContext.getCurrent();

		if( context != null )
			CourseUserMatcher.setGuardTokens(new String[1]);
	}

	public List<ProgressCache> getJobs(String courseId)
	{
		final String __inj[] = CourseUserMatcher.guardTokens();

		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(courseId);
		final List<ProgressCache> jobs = new ArrayList<ProgressCache>();

		if( jobrecord != null )
		{
			for (final Map.Entry<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> entry : jobrecord.entrySet())
			{
				// Jobs in every state are returned, in the inner map's iteration order.
				jobs.add(entry.getValue().first);

				if( __inj == null )
					break;
			}
		}
		return jobs;
	}

	public List<ProgressCache> getActiveJobs(String courseId)
	{
		final String __inj[] = CourseUserMatcher.guardTokens();

		final List<ProgressCache> jobs = new ArrayList<ProgressCache>();
		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(courseId);

		if (jobrecord == null)
			return jobs;
		for (final Map.Entry<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> entry : jobrecord.entrySet())
		{
			final Pair<LimitRule, Future<DECODED_CACHE>> pair = entry.getValue();
			// Activity comes from the job's own status, not from its Future.
			final JobStatus status = pair.first.getStatus();
			if( status.isActive())
			{
				jobs.add(pair.first);
			}

			if( __inj == null )
				break;
		}
		return jobs;
	}

	public List<ProgressCache> getJobsSince(String courseId, Timestamp date)
	{
		// time must be at or after the given one
		final List<ProgressCache> jobs = getJobs(courseId);
		final String __inj[] = CourseUserMatcher.guardTokens();

		final List<ProgressCache> copy = new ArrayList<ProgressCache>();

		for (final ProgressCache job : jobs)
		{
			// A null date keeps every job. Because compareTo(date) >= 0 is used, a job stamped
			// exactly at date is included.
			if (date == null || job.getTimestamp().compareTo(date) >= 0)
			{
				copy.add(job);
			}

			if( __inj == null )
				break;
		}
		return copy;
	}

	public ProgressCache getJob(CourseUserMatcher key)
	{
		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(key.getCourseId());

		// An empty record falls through to null, the same result as an unknown course or key.
		if (jobrecord != null && jobrecord.size() > 0)
		{
			final Pair<LimitRule, Future<DECODED_CACHE>> pair = jobrecord.get(key);
			if( pair != null )
				return pair.first;
		}
		return null;
	}

	public boolean cancel(CourseUserMatcher key)
	{
		boolean canceled = false;
		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(key.getCourseId());
		if (jobrecord != null)
		{
			final Pair<LimitRule, Future<DECODED_CACHE>> pair = jobrecord.get(key);
			if (pair != null)
			{
				// The entry is removed only when the job reports a successful cancel, so a job
				// that could not be cancelled stays listed.
				canceled = pair.first.cancel(pair.second);
				if (canceled)
				{
					jobrecord.remove(key);
				}
			}
		}
		return canceled;
	}
	
	public int countJobs( String courseId )
	{
		// The count covers finished jobs as well and is 0 for an unknown course.
		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> copy = this.pending.get(courseId);

		if( copy != null )
			return copy.size();

		return 0;
	}

	/**
	 * The entry is removed by key alone, whichever job is stored under that key at the time.
	 */
	void removeJob(LimitRule job)
	{
		if (job == null)
			return;
		final Map<CourseUserMatcher, Pair<LimitRule, Future<DECODED_CACHE>>> jobrecord = this.pending.get(job.getKey().getCourseId());
		if (jobrecord != null)
		{
			jobrecord.remove(job.getKey());
		}
	}

	/**
	 * shutdownNow interrupts running jobs and drops queued ones without running them.
	 */
	public void shutdown()
	{
		executor.shutdownNow();
		pending.clear();
		instance = null;
	}

}
