package com.lorlator.util.concurrent.task;

import com.google.gson.JsonObject;
import com.lorlator.schedule.TaskType;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.Logger;

import java.sql.Connection;
import java.util.Locale;
import java.util.UUID;

/**
 * A task of the background queue: known by its id, its type and the user who asked for it, with
 * the data it was queued with. Subclasses do their work in {@link #execute(Connection)}.
 */
public abstract class BaseTask {

	private final String taskId;
	private final TaskType taskType;
	private final String requestorUserId;
	/**
	 * Stored as passed, not copied, so later changes to the object show through getData().
	 */
	private final JsonObject data;
	private final boolean async;

	protected BaseTask(String taskId, TaskType taskType, String requestorUserId, JsonObject data, boolean async) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.requestorUserId = requestorUserId;
		this.data = data;
		this.async = async;
	}

	/** A new task id: the given locale's tag and a random part. */
	protected static String resolveLocale(Locale locale) {
		// Locale.GERMANY gives "de-DE-" followed by a 36-character UUID. Null gives the UUID
		// alone.
		return (locale == null ? "" : locale.toLanguageTag() + "-") + UUID.randomUUID();
	}

	public String getTaskId() {
		return taskId;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public String getRequestorUserId() {
		return requestorUserId;
	}

	public JsonObject getData() {
		return data;
	}

	public boolean isAsync() {
		return async;
	}

	protected Logger getLogger() {
		// The application-wide logger, not one for each task.
		return AbstractLogger.getLogger();
	}

	/** Does the task's work on the given connection. */
	protected abstract void execute(Connection connection) throws Exception;
}
