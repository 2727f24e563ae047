package com.lorlator.util.concurrent.jobs;

import com.lorlator.util.cache.key.JobStatus;

import java.sql.Timestamp;

/**
 * The progress of a job: its status, the units of work it has done out of its total, when it
 * started and when it was submitted.
 */
public interface ProgressCache
{
	JobStatus getStatus();

	/**
	 * Done over total gives the share finished; a total of zero leaves it undefined.
	 */
	int getUnitsDone();

	int getUnitsTotal();

	Timestamp getStart();

	Timestamp getTimestamp();
}
