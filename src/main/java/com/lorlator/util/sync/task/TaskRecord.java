package com.lorlator.util.sync.task;

import com.lorlator.core.ContextScope;

import java.sql.Timestamp;

/**
 * What is saved of a task after it ran: its key, the scope it ran in, its state and progress, its
 * message and when it was submitted and started.
 */
public final class TaskRecord {

	private final String scopeId;
	private final TaskKey key;
	private final TaskState state;
	private final int doneUnits;
	private final int totalUnits;
	private final String message;
	private final Timestamp submitTime;
	private final Timestamp startTime;

	private TaskRecord(String scopeId, TaskKey key, TaskState state, int doneUnits, int totalUnits, String message,
			Timestamp submitTime, Timestamp startTime) {
		this.scopeId = scopeId;
		this.key = key;
		this.state = state;
		this.doneUnits = doneUnits;
		this.totalUnits = totalUnits;
		this.message = message;
		this.submitTime = submitTime;
		this.startTime = startTime;
	}

	/** The record of the task as it stands now. */
	public static TaskRecord of(ContextScope scope, Task2 task) {
		// A snapshot read one getter at a time. A task that is still running may change between
		// the reads, so the state and units need not match. The timestamps are the task's own
		// objects, not copies. A null scope throws.
		return new TaskRecord(scope.getId(), task.getKey(), task.getState(), task.getDoneUnits(), task.getTotalUnits(),
				task.message, task.getSubmitTime(), task.getStartTime());
	}

	public String getScopeId() {
		return scopeId;
	}

	public TaskKey getKey() {
		return key;
	}

	public TaskState getState() {
		return state;
	}

	public int getDoneUnits() {
		return doneUnits;
	}

	public int getTotalUnits() {
		return totalUnits;
	}

	public String getMessage() {
		return message;
	}

	public Timestamp getSubmitTime() {
		return submitTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}
}
