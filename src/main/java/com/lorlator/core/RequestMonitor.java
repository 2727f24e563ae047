package com.lorlator.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests being served and the state each has reached (a code set by the request's handler,
 * 0 when it has run), by thread.
 */
public class RequestMonitor {

	/** The state of a request that has come in and is not handled yet. */
	public static final int STARTED = -1;

	/**
	 * Entries are keyed by thread. An entry stays after its request until that thread's next begin
	 * or setState overwrites it.
	 */
	private final Map<Thread, Integer> states = new ConcurrentHashMap<Thread, Integer>();

	/**
	 * Notes that the current thread begins to serve a request.
	 */
	public void begin() {
		// STARTED (-1) is kept apart from 0, which means the request has run.
		states.put(Thread.currentThread(), STARTED);
	}

	/**
	 * Sets the state the request of the current thread has reached.
	 */
	public void setState(int state) {
		states.put(Thread.currentThread(), state);
	}
}
