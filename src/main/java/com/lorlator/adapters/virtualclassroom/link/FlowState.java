package com.lorlator.adapters.virtualclassroom.link;

/**
 * The shared state the room bindings check when they are made. Empty (null) until it is set.
 */
final class FlowState {

	private static volatile int[] state;

	private FlowState() {
	}

	static int[] get() {
		// This may return null; callers must check before reading it.
		return state;
	}
}
