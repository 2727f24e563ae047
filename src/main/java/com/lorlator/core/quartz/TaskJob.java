package com.lorlator.core.quartz;

import com.lorlator.R.TaskExecutor;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.SimpleRecorder;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskType;
import com.lorlator.util.logging.LogLevel;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * The Quartz job of a scheduled task: runs the task's class through {@link TaskExecutor} with the
 * task context the scheduler holds, and records the run in the task's logs.
 */
@DisallowConcurrentExecution
public class TaskJob implements Job {

	/** Job data: the class that does the task's work. */
	static final String TASK_CLASS_KEY = "taskClass";
	/** Job data: the type of the task, if it has one. */
	static final String TASK_TYPE_KEY = "taskType";
	/** Job data: the frequency the task is shown with. */
	static final String FREQUENCY_KEY = "frequency";
	/** Job data: the recorder of the task's runs. */
	static final String RECORDER_KEY = "recorder";

	@Override
	public void execute(final JobExecutionContext jobContext) throws JobExecutionException {
		// The merged map lays the trigger's job data over the job's own, so a trigger can override
		// any of these keys.
		final JobDataMap data = jobContext.getMergedJobDataMap();
		final String taskName = jobContext.getJobDetail().getKey().getName();
		// Resolved before the recorder starts, so a missing task context fails the run with no log
		// opened.
		final TaskContext context = taskContext(jobContext);
		final SimpleRecorder recorder = (SimpleRecorder) data.get(RECORDER_KEY);
		if (recorder != null) {
			recorder.startLog(taskName, context.getLogger());
		}
		try {
			// A missing type or frequency is passed as null; a name that is not a constant of its
			// enum throws here and fails the run below.
			new TaskExecutor().execute(context, enumValue(TaskType.class, data.getString(TASK_TYPE_KEY)),
					enumValue(Frequency.class, data.getString(FREQUENCY_KEY)), jobContext.getFireInstanceId(),
					taskName, data.getString(TASK_CLASS_KEY));
		} catch (final Exception e) {
			// Logged under the task's name before Quartz sees the failure as a
			// JobExecutionException.
			context.getLogger().log(LogLevel.ERROR, taskName, e);
			throw new JobExecutionException(e);
		} finally {
			// Closed in every case, so a failed run still ends its log.
			if (recorder != null) {
				recorder.endLog();
			}
		}
	}

	/** The task context the scheduler holds in its context. */
	private static TaskContext taskContext(final JobExecutionContext jobContext) throws JobExecutionException {
		try {
			// The first TaskContext among the scheduler context's values is used, in the map's
			// iteration order.
			for (final Object value : jobContext.getScheduler().getContext().values()) {
				if (value instanceof TaskContext) {
					return (TaskContext) value;
				}
			}
		} catch (final SchedulerException e) {
			throw new JobExecutionException(e);
		}
		throw new JobExecutionException("The scheduler holds no task context");
	}

	private static <E extends Enum<E>> E enumValue(final Class<E> type, final String name) {
		// A null name gives null; an unknown name throws IllegalArgumentException.
		return name == null ? null : Enum.valueOf(type, name);
	}
}
