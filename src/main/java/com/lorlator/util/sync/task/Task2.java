package com.lorlator.util.sync.task;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * A task the {@link TaskManager} runs on its pool. Subclasses do their work in {@link #doWork()};
 * the task records its state and times around it, and counts all its units done once it completed.
 */
public abstract class Task2 implements Callable<TaskResult>, AttributeTypeMap {

	private final TaskKey key;
	protected final ContextManager context;
	/** The same context manager, under the name the task bodies use. */
	protected final ContextManager entity;
	protected final UserSession session;
	private final int totalUnits;
	protected final String message;
	private volatile TaskState state = TaskState.PENDING;
	private volatile int doneUnits;
	private volatile Timestamp submitTime;
	private volatile Timestamp startTime;

	protected Task2(TaskKey key, ContextManager context, UserSession session, int totalWork, String message) {
		this.key = key;
		this.context = context;
		this.entity = context;
		this.session = session;
		this.totalUnits = totalWork;
		this.message = message;
	}

	protected abstract void doWork();

	@Override
	public TaskResult call() {
		// A task cancelled while still pending returns at once without working and without a start
		// time.
		if (state == TaskState.CANCELLED) {
			return new TaskResult(state, null);
		}
		// The start time is set before the state changes, so a task seen IN_PROGRESS already has
		// one.
		startTime = Clock.now();
		state = TaskState.IN_PROGRESS;
		try {
			doWork();
			// Locked against cancel(): a cancel that lands during doWork keeps CANCELLED and
			// leaves the done units unchanged.
			synchronized (this) {
				if (state != TaskState.CANCELLED) {
					doneUnits = totalUnits;
					state = TaskState.COMPLETED;
				}
			}
			return new TaskResult(state, null);
		} catch (RuntimeException e) {
			synchronized (this) {
				if (state != TaskState.CANCELLED) {
					state = TaskState.FAILED;
				}
			}
			// The failure comes back even when the state stayed CANCELLED.
			return new TaskResult(state, e);
		}
	}

	/**
	 * Cancels the run of this task; true when the run was stopped before it finished.
	 */
	public boolean cancel(Future<TaskResult> future) {
		// true interrupts a running task. The state changes only when the future accepted the
		// cancel, so a run that already finished keeps its state.
		boolean cancelled = future.cancel(true);
		if (cancelled) {
			synchronized (this) {
				state = TaskState.CANCELLED;
			}
		}
		return cancelled;
	}

	public TaskKey getKey() {
		return key;
	}

	@Override
	public TaskState getState() {
		return state;
	}

	@Override
	public int getDoneUnits() {
		return doneUnits;
	}

	@Override
	public int getTotalUnits() {
		return totalUnits;
	}

	@Override
	public Timestamp getSubmitTime() {
		return submitTime;
	}

	/**
	 * Null until the submitter sets it.
	 */
	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}

	@Override
	public Timestamp getStartTime() {
		return startTime;
	}
}
