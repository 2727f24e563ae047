package com.lorlator.dao.tasklog;

/**
 * One entry of a task's log (table task_log): the server that wrote it, the task, its position in
 * the log and its text.
 */
public class TaskLogRecord {

	private String serverId;
	private String taskId;
	/**
	 * Orders a task's entries. Loads sort by it, and deletes match it together with the task id.
	 */
	private int position;
	private String text;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The position, as the chunk of work the entry holds. */
	public int getChunkIndex() {
		// Same field as getPosition, under another name.
		return position;
	}

	/** The text, as the data of the chunk of work the entry holds. */
	public String getData() {
		// Same field as getText, under another name.
		return text;
	}
}
