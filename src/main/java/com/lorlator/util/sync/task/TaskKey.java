package com.lorlator.util.sync.task;

import java.util.Objects;

/**
 * Identifies a task: the group it is listed under and the object it works on. Two keys are equal
 * when both are, so a task is submitted once a key at a time.
 */
public final class TaskKey {

	private final String group;
	private final String objectId;

	public TaskKey(String group, String objectId) {
		this.group = group;
		this.objectId = objectId;
	}

	public String getGroup() {
		return group;
	}

	public String getObjectId() {
		return objectId;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TaskKey)) {
			return false;
		}
		TaskKey that = (TaskKey) other;
		// Either part may be null, and two null parts match. For example, new TaskKey("sync",
		// "42") prints "sync:42".
		return Objects.equals(group, that.group) && Objects.equals(objectId, that.objectId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(group, objectId);
	}

	@Override
	public String toString() {
		return group + ":" + objectId;
	}
}
