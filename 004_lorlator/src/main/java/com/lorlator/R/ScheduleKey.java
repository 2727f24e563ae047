package com.lorlator.R;

import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskType;

import java.util.Date;

/**
 * A quick and dirty hashtable key class.
 */
public final class ScheduleKey {
	private TaskType taskType;

	private Frequency frequency;

	private MailSettings target;

	private Date date;

	private TaskOptions options;

	private String cachedKey;

	private static boolean initialized;

	static {
		if (!needsInitialization()) {
			setInitialized(true);
		}

	}

	public ScheduleKey(TaskType pTaskType, Frequency pFrequency,
			MailSettings pTarget, Date pDate, TaskOptions pOptions) {
		this.taskType = pTaskType;
		this.frequency = pFrequency;
		this.target = pTarget;
		this.date = pDate;
		this.options = pOptions;
	}

	/**
	 * @return the task type
	 */
	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * @return the frequency
	 */
	public Frequency getFrequency() {
		return frequency;
	}

	/**
	 * @return the target
	 */
	public MailSettings getTarget() {
		return target;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the options
	 */
	public TaskOptions getOptions() {
		return options;
	}

	@Override
	public boolean equals(Object pObject) {
		if (this == pObject) {
			return true;
		}

		if (!(pObject instanceof ScheduleKey)) {
			return false;
		} else {
			ScheduleKey other = (ScheduleKey) pObject;
			// Only task type, frequency and the target's user and password are compared; date and
			// options are ignored, so keys differing only in those are equal. A null field or
			// target throws NullPointerException.
			return (getTaskType().equals(other.getTaskType())
					&& getFrequency().equals(other.getFrequency())
					&& getTarget().getUser().equals(other.getTarget().getUser())
			        && getTarget().getPassword().equals(other.getTarget().getPassword()));
					
		}
	}

	/**
	 * @return the cached hash of task type, frequency, user and password as a String
	 */
	public String toKey() {
        // Caching is valid because the fields are set only in the constructor and have no setters.
        if (cachedKey == null) {
        // The key is the decimal hash of "type-frequency-user-password", so different combinations
        // can give the same key. A null user or password makes concat throw NullPointerException.
        cachedKey = String.valueOf(getTaskType().toString().concat("-").concat(
				getFrequency().toString()).concat("-").concat(
				getTarget().getUser()).concat("-").concat(
				getTarget().getPassword()).hashCode()); 
        }
        return this.cachedKey;
	}

	/**
	 * @param pInitialized
	 *            the initialized to set
	 */
	public static void setInitialized(boolean pInitialized) {
		initialized = pInitialized;
	}

	/**
	 * @return the initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * @return true if this class needs a run through the initialize method
	 */
	public static boolean needsInitialization() {
		if (!isInitialized()) {
			return true;
		}
		return false;
	}

}
