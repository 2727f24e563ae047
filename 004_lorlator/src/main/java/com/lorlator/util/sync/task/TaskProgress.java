/*
 * Snapshot of progress across a set of tasks: counts, summed units, percent complete and earliest
 * start time. Both factories compute these once at creation, so later task changes are not
 * reflected until a new instance is built.
 */
package com.lorlator.util.sync.task;

import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskProgress {
	private Set<AttributeTypeMap> tasks;
	private int succeededCount;
	private int finishedCount;
	private long doneUnits;
	private long totalUnits;
	private float percentComplete;
	private Timestamp startTime;
	private final boolean isSingle;

	/**
	 * Copying into a set collapses tasks that are equal, so such a task is counted once, both in
	 * the totals and in the size used by isFinished and the percent weighting.
	 */
	private TaskProgress(final List<AttributeTypeMap> tasks, final boolean duplicateFinishedCount) {
		final Set<AttributeTypeMap> set = new HashSet<AttributeTypeMap>();
		set.addAll(tasks);
		this.tasks = set;
		this.succeededCount = 0;
		this.finishedCount = 0;
		this.doneUnits = 0;
		this.totalUnits = 0;
		this.percentComplete = 0;
		this.isSingle = duplicateFinishedCount;
	}

	public static TaskProgress forSingleItem(final AttributeTypeMap task) {
		final TaskProgress taskprog = new TaskProgress(Arrays.asList(task), true);
		taskprog.computeProgress();
		return taskprog;
	}

	public static TaskProgress forItems(final List<AttributeTypeMap> tasks) {
		final TaskProgress rval = new TaskProgress(tasks, false);
		rval.computeProgress();
		return rval;
	}

	public int getSucceededCount() {
		return this.succeededCount;
	}

	public int getFinishedCount() {
		return this.finishedCount;
	}

	public int getFailedCount() {
		// Counts every finished task that has not succeeded as failed.
		return (getFinishedCount() - getSucceededCount());
	}

	public long getDoneUnits() {
		return this.doneUnits;
	}

	public long getTotalUnits() {
		return this.totalUnits;
	}

	public float getPercentComplete() {
		return this.percentComplete;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public boolean hasProgress() {
		return (getDoneUnits() > 0 && getStartTime() != null);
	}

	public boolean isFinished() {
		// An empty set counts as finished, since both counts are zero.
		return getFinishedCount() == this.tasks.size();
	}

	public long getEstimatedRemainingMillis() {
		if (hasProgress()) {
			// Elapsed time is cut to whole seconds. With 30 s elapsed and 25 of 100 units done,
			// round(30*100/25) - 30 = 90 s, so 90000 ms is returned. Without progress the result
			// is -1.
			long now = (Clock.now().getTime() - getStartTime().getTime()) / 1000;
			long remainingEstimate = Math.round((now * getTotalUnits()) /
					(getDoneUnits() * 1.0)) - now;
			if (remainingEstimate <= 0) {
				remainingEstimate = 0;
			}
			if (getPercentComplete() >= 100) {
				remainingEstimate = 0;
			}
			return remainingEstimate * 1000;
		} else {
			return -1;
		}
	}

	private void computeProgress() {
		final int totalCount = this.tasks.size();

		for (final AttributeTypeMap task : this.tasks) {
			if (task.getState().isFinished()) {
				this.finishedCount += 1;
				if (task.getState().isSucceeded()) {
					this.succeededCount += 1;
				}
			}
			final int taskUnits = task.getDoneUnits();
			final int totalTaskUnits = task.getTotalUnits();
			if (taskUnits > 0) {
				// Each task adds its own fraction, weighted by 1/totalCount. Two tasks at 50/100
				// and 10/10 give 25 + 50 = 75. Tasks with no done units add nothing.
				this.percentComplete += (taskUnits * 100f / totalTaskUnits / totalCount);
			}
			// Only tasks in IN_PROGRESS count, and the earliest start among them wins. If none is
			// in progress, startTime stays null and hasProgress is false.
			if (task.getState() == TaskState.IN_PROGRESS &&
					(this.startTime == null || this.startTime.compareTo(task.getStartTime()) > 0)) {
				this.startTime = task.getStartTime();
			}
			this.doneUnits += taskUnits;
			this.totalUnits += totalTaskUnits;
		}
		// The sum is capped at 100 so later checks of the percent never see a larger value.
		if (this.percentComplete > 100) {
			this.percentComplete = 100;
		}
	}
}
