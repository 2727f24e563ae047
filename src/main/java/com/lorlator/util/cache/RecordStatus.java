package com.lorlator.util.cache;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;

/**
 * Makes the task of the preload queue that a stored task describes: its id, its type and its
 * settings.
 */
@FunctionalInterface
public interface RecordStatus {

	/**
	 * taskType is the stored text, which TaskScheduler writes as the enum name.
	 */
	AbstractTask create(ContextManager context, String taskId, String taskType, JsonObject config);
}
