package com.lorlator.util.sync.task;

import java.sql.Timestamp;

/**
 * What can be read of a submitted task while and after it runs: its state, its progress in
 * units of work, and when it was submitted and started.
 */
public interface AttributeTypeMap {

	TaskState getState();

	/**
	 * Progress out of getTotalUnits. Task2 sets it only once, to the total, when the task
	 * completes.
	 */
	int getDoneUnits();

	int getTotalUnits();

	Timestamp getSubmitTime();

	Timestamp getStartTime();
}
