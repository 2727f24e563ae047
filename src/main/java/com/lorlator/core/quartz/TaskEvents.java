package com.lorlator.core.quartz;

import com.google.gson.Gson;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageType;
import com.lorlator.messaging.YesNo2;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.JobState;
import com.lorlator.schedule.SimpleRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * What the task scheduler of one server tells those of the others, as messages on the message
 * bus (type {@link MessageType#QUARTZ_TASK_SCHEDULER}, JSON content), and how a scheduler applies
 * what another one told it. A server ignores its own messages.
 */
public enum TaskEvents {
	/** Tasks were asked to run now. */
	TASKS_TO_RUN,
	/** The state of a task changed. */
	JOB_STATE_UPDATED,
	/** The frequency of a task changed. */
	TASK_FREQUENCY_CHANGED;

	/**
	 * Gson writes enums by their names, so event, job state and frequency travel as names.
	 */
	private static final Gson GSON = new Gson();

	/** The content of a message. */
	static final class Body {
		TaskEvents event;
		String taskName;
		List<String> taskNames;
		JobState jobState;
		Frequency frequency;
	}

	/** Tells the other servers to run the tasks. */
	public void publishTaskNames(final ContextManager context, final List<String> taskNames) {
		final Body body = new Body();
		body.event = this;
		// Copied, so the body holds its own list.
		body.taskNames = new ArrayList<>(taskNames);
		send(context, body);
	}

	/**
	 * Tells the other servers of a change to a task.
	 *
	 * @param log the log of the task's run, if the change is about one (not sent)
	 */
	public void publish(final ContextManager context, final String taskName, final SimpleRecorder.Log log,
			final JobState jobState, final Frequency frequency) {
		final Body body = new Body();
		body.event = this;
		body.taskName = taskName;
		body.jobState = jobState;
		body.frequency = frequency;
		send(context, body);
	}

	private static void send(final ContextManager context, final Body body) {
		// The sender is this server's name, which lets receivers skip their own messages.
		context.getMessageBus().publish(new Message(MessageType.QUARTZ_TASK_SCHEDULER,
				AppSettings.getInstance().getServerName(), GSON.toJson(body)));
	}

	/** Changes the frequency of a task without telling the other servers again. */
	public interface FrequencyChange {
		void apply(String taskName, Frequency frequency) throws SchedulerException;
	}

	/** Applies a message of another server to this server's scheduler. */
	public static void dispatch(final Message message, final QuartzTaskScheduler scheduler) {
		// NO keeps the change from sending a message of its own back to the other servers.
		dispatch(message, scheduler::findTask, scheduler.getScheduler(),
				(taskName, frequency) -> scheduler.changeFrequency(taskName, frequency, YesNo2.NO));
	}

	/**
	 * Applies a message of another server to a scheduler of this server, given by its task lookup, its
	 * Quartz scheduler and its frequency change.
	 */
	public static void dispatch(final Message message, final Function<String, TaskEntry> tasks, final Scheduler scheduler,
			final FrequencyChange frequencyChange) {
		// A server skips its own messages; it has already applied what they announce.
		if (AppSettings.getInstance().getServerName().equals(message.getSender())) {
			return;
		}
		// Gson gives null for an empty payload and null for an event name this server does not
		// know, so such messages are ignored below.
		final Body body = GSON.fromJson(message.getPayload(), Body.class);
		if (body == null || body.event == null) {
			return;
		}
		try {
			switch (body.event) {
			case TASKS_TO_RUN:
				for (final String name : body.taskNames) {
					final TaskEntry task = tasks.apply(name);
					if (task != null) {
						// Marked pending before the trigger fires, so the state shows the run as
						// soon as it is asked for.
						task.setJobState(JobState.PENDING);
						scheduler.triggerJob(task.getJobDetail().getKey());
					}
				}
				break;
			case JOB_STATE_UPDATED:
				final TaskEntry task = tasks.apply(body.taskName);
				// Tasks this server does not hold, and messages without a state, change nothing.
				if (task != null && body.jobState != null) {
					task.setJobState(body.jobState);
				}
				break;
			case TASK_FREQUENCY_CHANGED:
				frequencyChange.apply(body.taskName, body.frequency);
				break;
			default:
				break;
			}
		} catch (final SchedulerException e) {
			// The sender's name is kept in the message so the failure can be traced to the server
			// that sent it.
			throw new IllegalStateException("The message of " + message.getSender() + " could not be applied: "
					+ e.getMessage(), e);
		}
	}
}
