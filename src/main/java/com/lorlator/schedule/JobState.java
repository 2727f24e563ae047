package com.lorlator.schedule;

/**
 * Where a scheduled task stands with the scheduler.
 */
public enum JobState {
	/** Scheduled: the task runs at the times of its frequency. */
	ACTIVE,
	/** Not scheduled: the task runs only when started by hand. */
	INACTIVE,
	/** A run has been asked for and has not started yet. */
	PENDING
}
