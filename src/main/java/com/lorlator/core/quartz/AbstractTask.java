package com.lorlator.core.quartz;

import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

/**
 * A scheduled task: the scheduler runs it with the application's context and the task's
 * schedule settings.
 */
public abstract class AbstractTask {

	/**
	 * Does the task's work once.
	 */
	public abstract void execute(TaskContext context, TaskProperty property) throws Exception;
}
