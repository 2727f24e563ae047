/*
 * Declares the read-only view of a scheduled task: its type, name, localized description and
 * frequency name, two frequencies, last log data, next run time and state.
 */
package com.lorlator.schedule;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public interface TaskDetail {

	public TaskType getTaskType();

	public String getTaskName();

	public String getDescription(ResourceBundle messagebundle);

	public String getFreqDisplayName(Locale locale);

	public Frequency getDisplayFrequency();
	
	public Frequency getQuartzFrequency();

	public LogData getLastLogData();

	public Date getNextRunTime();
	
	public JobState getJobState();
}
