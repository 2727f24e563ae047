package com.lorlator.core.i.scheduling;

import com.google.gson.Gson;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.YesNo2;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.JobState;
import com.lorlator.schedule.SimpleRecorder;

import java.util.List;

import org.quartz.SchedulerException;

/**
 * The task events of {@link TaskScheduler}: the same messages as {@link com.lorlator.core.quartz.TaskEvents}
 * (sent through it), applied here to this scheduler. A server ignores its own messages.
 */
enum TaskEvents {
	TASKS_TO_RUN,
	JOB_STATE_UPDATED,
	TASK_FREQUENCY_CHANGED;

	private static final Gson GSON = new Gson();

	/** The content of a message, as com.lorlator.core.quartz.TaskEvents writes it. */
	static final class Body {
		TaskEvents event;
		String taskName;
		List<String> taskNames;
		JobState jobState;
		Frequency frequency;
	}

	/** Tells the other servers of a change to a task. */
	void publish(ContextManager context, String taskName, SimpleRecorder.Log log, JobState jobState, Frequency frequency) {
		com.lorlator.core.quartz.TaskEvents.valueOf(name()).publish(context, taskName, log, jobState, frequency);
	}

	/** Applies a message of another server to this server's scheduler. */
	static void handle(Message message, TaskScheduler scheduler) {
		if (AppSettings.getInstance().getServerName().equals(message.getSender())) {
			return;
		}
		Body body = GSON.fromJson(message.getPayload(), Body.class);
		if (body == null || body.event == null) {
			return;
		}
		try {
			switch (body.event) {
			case TASKS_TO_RUN:
				for (String name : body.taskNames) {
					TaskEntry task = scheduler.findTask(name);
					if (task != null) {
						task.setJobState(JobState.PENDING);
						scheduler.getScheduler().triggerJob(task.getJobDetail().getKey());
					}
				}
				break;
			case JOB_STATE_UPDATED:
				TaskEntry task = scheduler.findTask(body.taskName);
				if (task != null && body.jobState != null) {
					task.setJobState(body.jobState);
				}
				break;
			case TASK_FREQUENCY_CHANGED:
				scheduler.changeFrequency(body.taskName, body.frequency, YesNo2.NO);
				break;
			}
		} catch (SchedulerException e) {
			throw new IllegalStateException("The message of " + message.getSender() + " could not be applied: "
					+ e.getMessage(), e);
		}
	}
}
