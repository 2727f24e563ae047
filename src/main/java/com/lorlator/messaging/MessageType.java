package com.lorlator.messaging;

/**
 * The part of the application a message on the message bus is for.
 */
public enum MessageType {
	/**
	 * Serialized messages carry the constant's name, so renaming one breaks reading them.
	 */
	ACCESS_MANAGER,
	CONNECTION_POOL_MANAGER,
	GENERAL_PERMISSION_MANAGER,
	QUARTZ_TASK_SCHEDULER,
	LOCAL_CACHE
}
