package com.lorlator.util.sync.task;

/**
 * The state of a task submitted to the {@link TaskManager}.
 */
public enum TaskState {
	PENDING,
	IN_PROGRESS,
	COMPLETED,
	FAILED,
	CANCELLED;

	public boolean isRunning() {
		return this == IN_PROGRESS;
	}

	public boolean isFinished() {
		// PENDING and IN_PROGRESS are the only unfinished states. CANCELLED is finished but not
		// succeeded.
		return this == COMPLETED || this == FAILED || this == CANCELLED;
	}

	public boolean isSucceeded() {
		return this == COMPLETED;
	}
}
