package com.lorlator.util.tracking;

import com.google.gson.JsonObject;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.UUID;

/**
 * A background job whose run is tracked: known by its id, its type and the user who asked for it,
 * with the data it was queued with. Subclasses do their work in {@link #execute(Connection)}.
 */
public abstract class Job {

	private final String taskId;
	private final JobType type;
	private final String requestorUserId;
	private final JsonObject data;
	private final boolean async;

	/**
	 * The data object is kept as given, not copied, so later changes to it show in getData.
	 */
	protected Job(String taskId, JobType type, String requestorUserId, JsonObject data, boolean async) {
		this.taskId = taskId;
		this.type = type;
		this.requestorUserId = requestorUserId;
		this.data = data;
		this.async = async;
	}

	/** A new job id, unique over the instances of the application: the instance's name and a random part. */
	protected static String generateId(String instanceName) {
		// For example, "node1-" followed by a random version-4 UUID. Uniqueness across instances
		// depends on the instance names being distinct.
		return instanceName + "-" + UUID.randomUUID();
	}

	public String getTaskId() {
		return taskId;
	}

	public JobType getType() {
		return type;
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

	protected LoggerFactory.Log getLogger() {
		return LoggerFactory.getLogger();
	}

	/** Does the job's work on the given connection. */
	protected abstract void execute(Connection connection) throws Exception;

	/**
	 * Null until the job sets it.
	 */
	private String failureMessage;

	/** The id of a user (who asks for a job); null for none. */
	protected static String resolveUserId(com.lorlator.appl.user.User user) {
		// A null user gives null rather than throwing.
		return user == null ? null : user.getId();
	}

	/** The message recorded where the job fails. */
	public String getFailureMessage() {
		return failureMessage;
	}

	protected void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	/** The user the job's changes are signed by: the user who asked for it. */
	public String getSignerUserId() {
		return requestorUserId;
	}

	/** Whether the job may be stopped while it runs: a job run in the background may. */
	public boolean isInterruptible() {
		// Tied to async: a job run synchronously always reports that it may not be stopped.
		return async;
	}
}
