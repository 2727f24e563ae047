package com.lorlator.R;

import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.schedule.TaskType;

/**
 * Runs a scheduled task's class once: a new instance of it is given the task context and the
 * frequency and type the task runs with.
 */
public class TaskExecutor {

	/**
	 * @param batchRunId the run of tasks this run belongs to
	 * @param correlId what the run is correlated with in the logs
	 * @param taskClass the class that does the work: a {@link Task} or an {@link AbstractTask}
	 */
	public void execute(final TaskContext context, final TaskType taskType, final Frequency frequency,
			final String batchRunId, final String correlId, final String taskClass) throws Exception {
		// The class needs an accessible no-argument constructor. Each run gets a new instance, so
		// no state carries over between runs.
		final Object task = Class.forName(taskClass, true, Thread.currentThread().getContextClassLoader())
				.getDeclaredConstructor().newInstance();
		final TaskProperty property = new TaskProperty(frequency, taskType);
		// Task is checked first, so a class that is both runs as a Task.
		if (task instanceof Task) {
			((Task) task).execute(context, property);
		} else if (task instanceof AbstractTask) {
			((AbstractTask) task).execute(context, property);
		} else {
			// The message names the run and correlation ids of the failing run.
			throw new IllegalArgumentException("Not a task class: " + taskClass + " (run " + batchRunId + ", "
					+ correlId + ")");
		}
	}
}
