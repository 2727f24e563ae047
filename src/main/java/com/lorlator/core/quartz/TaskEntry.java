package com.lorlator.core.quartz;

import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.JobState;
import com.lorlator.schedule.LogData;
import com.lorlator.schedule.SimpleRecorder;
import com.lorlator.schedule.TaskDetail;
import com.lorlator.schedule.TaskType;

import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;

/**
 * A task the scheduler holds: its name, the frequency it is shown with and the one Quartz runs it
 * at (none when chained after another task), its state, the Quartz job that runs its class (see
 * {@link TaskJob}) and the logs of its last runs.
 */
public class TaskEntry implements TaskDetail, Cloneable {

	/** The group of the tasks' jobs. */
	static final String JOB_GROUP = "tasks";

	private final String taskName;
	private final String descriptionKey;
	private final TaskType taskType;
	private final SimpleRecorder taskLogger;
	private JobDetail jobDetail;
	private Frequency displayFrequency;
	private Frequency quartzFrequency;
	private JobState jobState = JobState.INACTIVE;

	/** The next time the task runs, as last read from its trigger. */
	public Date nextFireTime;

	/**
	 * @param taskClass the class that does the task's work (a {@link com.lorlator.schedule.Task} or
	 *            an {@link AbstractTask})
	 */
	public TaskEntry(final String taskName, final String descriptionKey, final TaskType taskType,
			final Frequency displayFrequency, final String taskClass) {
		this.taskName = taskName;
		this.descriptionKey = descriptionKey;
		this.taskType = taskType;
		this.displayFrequency = displayFrequency;
		// Until set apart, Quartz runs the task at the frequency it is shown with.
		this.quartzFrequency = displayFrequency;
		this.taskLogger = new SimpleRecorder();
		// Durable, so Quartz keeps the job even while no trigger points at it, as for a task
		// chained after another.
		this.jobDetail = JobBuilder.newJob(TaskJob.class).withIdentity(taskName, JOB_GROUP).storeDurably()
				.withDescription(taskClass).usingJobData(TaskJob.TASK_CLASS_KEY, taskClass).build();
		// The job data hands the task class, the recorder and, where given, type and frequency
		// names to TaskJob; null type or frequency is left out.
		jobDetail.getJobDataMap().put(TaskJob.RECORDER_KEY, taskLogger);
		if (taskType != null) {
			jobDetail.getJobDataMap().put(TaskJob.TASK_TYPE_KEY, taskType.name());
		}
		if (displayFrequency != null) {
			jobDetail.getJobDataMap().put(TaskJob.FREQUENCY_KEY, displayFrequency.name());
		}
	}

	@Override
	public TaskType getTaskType() {
		return taskType;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	/** The description of the task from the bundle, or its key where the bundle has none. */
	@Override
	public String getDescription(final ResourceBundle messagebundle) {
		try {
			return messagebundle.getString(descriptionKey);
		} catch (final MissingResourceException e) {
			return descriptionKey;
		}
	}

	/** The frequency the task is shown with, in words, or "" for none. */
	@Override
	public String getFreqDisplayName(final Locale locale) {
		if (displayFrequency == null) {
			return "";
		}
		// A name such as DAILY_RUN gives "Daily run", cased in the given locale.
		final String name = displayFrequency.name().replace('_', ' ').toLowerCase(locale);
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	@Override
	public Frequency getDisplayFrequency() {
		return displayFrequency;
	}

	public void setDisplayFrequency(final Frequency displayFrequency) {
		this.displayFrequency = displayFrequency;
		// Only the shown frequency goes into the job data; setQuartzFrequency leaves the job data
		// as it is.
		if (displayFrequency != null) {
			jobDetail.getJobDataMap().put(TaskJob.FREQUENCY_KEY, displayFrequency.name());
		}
	}

	@Override
	public Frequency getQuartzFrequency() {
		return quartzFrequency;
	}

	public void setQuartzFrequency(final Frequency quartzFrequency) {
		this.quartzFrequency = quartzFrequency;
	}

	@Override
	public LogData getLastLogData() {
		return taskLogger.getLastLogData();
	}

	@Override
	public Date getNextRunTime() {
		return nextFireTime;
	}

	@Override
	public JobState getJobState() {
		return jobState;
	}

	public void setJobState(final JobState jobState) {
		this.jobState = jobState;
	}

	public JobDetail getJobDetail() {
		return jobDetail;
	}

	/** The logs of the task's last runs. */
	public SimpleRecorder getTaskLogger() {
		return taskLogger;
	}

	/** A copy with a job of its own (its job data copied); the logs are shared. */
	@Override
	public TaskEntry clone() {
		try {
			// A shallow copy: the recorder and next fire time are shared with or copied from this
			// entry.
			final TaskEntry copy = (TaskEntry) super.clone();
			// The copy's job keeps this job's name and group.
			copy.jobDetail = jobDetail.getJobBuilder().build();
			return copy;
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
