package com.lorlator.util.cache.factory;

/**
 * What a task submitted to the task manager does.
 */
public enum TaskScope {
	/** A synchronization of this client with its MEKP host. */
	MEKP_SYNC
}
