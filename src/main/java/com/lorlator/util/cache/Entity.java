package com.lorlator.util.cache;

import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;

/**
 * A task of the preload queue, known by its id: its type and the user who asked for it.
 */
public abstract class Entity {

	private final String taskId;
	private final PreloadType taskType;
	private final String requestorUserId;

	/**
	 * The id, type and requestor are fixed at construction.
	 */
	protected Entity(String taskId, PreloadType taskType, String requestorUserId) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.requestorUserId = requestorUserId;
	}

	public String getTaskId() {
		return taskId;
	}

	public PreloadType getTaskType() {
		return taskType;
	}

	public String getRequestorUserId() {
		return requestorUserId;
	}

	/** Does the task's work on the given connection. */
	protected abstract void execute(Connection connection) throws Exception;

	/** The logger the task reports to. */
	protected LoggerFactory.Log getLogger() {
		// Subclasses may override this to report elsewhere.
		return LoggerFactory.getLogger();
	}
}
