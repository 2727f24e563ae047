package com.lorlator.util.sync.task;

/**
 * What a finished task run gives back: the state it ended in and, for a failure, its cause.
 */
public final class TaskResult {

	private final TaskState state;
	private final Exception failure;

	/**
	 * Package-private, so only this package makes results. The failure is null for a run that did
	 * not throw.
	 */
	TaskResult(TaskState state, Exception failure) {
		this.state = state;
		this.failure = failure;
	}

	public TaskState getState() {
		return state;
	}

	public Exception getFailure() {
		return failure;
	}
}
