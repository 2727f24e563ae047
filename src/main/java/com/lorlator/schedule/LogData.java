package com.lorlator.schedule;

import java.io.Serializable;
import java.util.Date;

/**
 * The log of one run of a task: when it started and ended, how it ended, and the messages it
 * logged.
 */
public abstract class LogData implements Serializable {

	/**
	 * Serialized logs read back only while the fields stay compatible with this version.
	 */
	private static final long serialVersionUID = 1L;

	private Date startTime;
	private Date endTime;
	/**
	 * The result is UNKNOWN until the run sets one. Both times are null until set.
	 */
	private JobResult jobResult = JobResult.UNKNOWN;

	/** The name of the task that ran. */
	public abstract String getTaskName();

	/** Adds a message to the log. */
	public abstract void addMessage(String message);

	/** The messages logged, one a line. */
	public abstract String getMessages();

	/** The messages logged, for an HTML page. */
	public abstract String getMessagesInHtml();

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(final Date startTime) {
		// The date is kept as passed, so changing that Date afterwards changes the log.
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(final Date endTime) {
		this.endTime = endTime;
	}

	public JobResult getJobResult() {
		return jobResult;
	}

	public void setJobResult(final JobResult jobResult) {
		this.jobResult = jobResult;
	}
}
