package com.lorlator.util.cache.factory;

import com.google.gson.JsonObject;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

/**
 * A background task that an import leaves to run after it, on the task queue.
 */
public abstract class PersistentTask extends Job {

	protected PersistentTask(final String taskId, final JobType type, final String requestorUserId, final JsonObject data) {
		// Every persistent task passes true as the last argument, and subclasses cannot change it.
		super(taskId, type, requestorUserId, data, true);
	}
}
