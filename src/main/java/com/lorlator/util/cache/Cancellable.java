package com.lorlator.util.cache;

/**
 * What runs the tasks of the preload queue and can be stopped: tasks commit their work only while
 * it is active.
 */
public interface Cancellable {

	/** Whether tasks may still commit their work. */
	boolean isActive();

	/** Whether it is running now. */
	boolean isRunning();
}
