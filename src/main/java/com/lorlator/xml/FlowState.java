package com.lorlator.xml;

/**
 * The diagnostic state of building XML documents, shared by the threads that build them. Empty
 * (null) until a caller sets it.
 */
final class FlowState {

	/**
	 * Volatile so an array newly set by one thread is seen by every thread.
	 */
	private static volatile String[] state;

	private FlowState() {
	}

	static String[] get() {
		return state;
	}

	static void set(String[] value) {
		state = value;
	}
}
