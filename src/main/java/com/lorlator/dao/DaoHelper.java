package com.lorlator.dao;

/**
 * The data access objects shared by callers that keep none of their own.
 */
public final class DaoHelper {

	/** Saves the records of the tasks run by the task manager. */
	public static final TaskRecordDao taskRecordDao = new TaskRecordDao();

	/**
	 * Never instantiated; its one TaskRecordDao has no fields, so it is shared by all callers.
	 */
	private DaoHelper() {
	}
}
