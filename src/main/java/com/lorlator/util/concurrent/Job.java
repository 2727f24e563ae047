package com.lorlator.util.concurrent;

/**
 * A piece of work run once, on its own.
 */
public interface Job {

	/**
	 * Takes and returns nothing, so any result has to be kept by the job itself.
	 */
	void run();
}
