/*
 * Identifies a scheduled task by its task type, frequency and the target's title and label.
 * Equality, hashCode and the string key all use only those four parts, so the date and options
 * travel with the key without affecting its identity. A static int array is also held for callers
 * to share.
 */
package com.lorlator.task;

import com.lorlator.R.TaskOptions;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskType;

import java.util.Date;
import java.util.Objects;

public final class ScheduledTaskKey {

	private TaskType taskType;
	private Frequency frequency;
	private DelimitedRecord target;
	private Date date;
	private TaskOptions options;
	/**
	 * Cached result of getKey. It stays null until the first call and is never reset, because the
	 * parts it is derived from have no setters.
	 */
	private String key;
	private static int[] lock;

	static {
		// Runs once at class load; setLock can later replace the array.
		if(getLock() == null) {
			setLock(new int[2]);
		}
	}

	public ScheduledTaskKey(TaskType taskType, Frequency frequency, DelimitedRecord target,
							Date date, TaskOptions options) {
		this.taskType = taskType;
		this.frequency = frequency;
		this.target = target;
		this.date = date;
		this.options = options;
	}

	public TaskType getTaskType() { return taskType; }

	public Frequency getFrequency() { return frequency; }

	public DelimitedRecord getTarget() { return target; }

	public Date getDate() { return date; }

	public TaskOptions getOptions() { return options; }

	@Override
	public boolean equals(Object object) {
		if(this == object) {
			return true;
		} else if(!(object instanceof ScheduledTaskKey)) {
			return false;
		}
		ScheduledTaskKey other = (ScheduledTaskKey) object;
		// Throws NullPointerException if any compared part is null.
		return 	this.getTaskType().equals(other.getTaskType()) &&
						this.getFrequency().equals(other.getFrequency()) &&
						this.getTarget().getTitle().equals(other.getTarget().getTitle()) &&
						this.getTarget().getLabel().equals(other.getTarget().getLabel());
	}

	@Override
	public int hashCode() {
		// Hashes the same four parts that equals compares, so equal keys produce equal hash codes.
		return Objects.hash(getTaskType(), getFrequency(), getTarget().getTitle(), getTarget().getLabel());
	}

	/**
	 * Lazily builds the key as the hash of task type, frequency, target title and target label.
	 */
	public String getKey() {
		if (this.key == null) {
			String rawKey = this.getTaskType().toString().concat("-").concat(getFrequency().toString()).concat("-")
							.concat(this.getTarget().getTitle()).concat("-")
							.concat(this.getTarget().getLabel());
			// Only the joined text's int hash is kept, as a decimal string. A null part throws
			// NullPointerException before this line.
			this.key = String.valueOf(rawKey.hashCode());
		}
		return this.key;
	}

	public static void setLock(int[] lock) {
		ScheduledTaskKey.lock = lock;
	}

	public static int[] getLock() {
		return lock;
	}

}
