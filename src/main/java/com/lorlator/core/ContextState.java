package com.lorlator.core;

/**
 * The application's running state: the mode its pages work in, which a transaction sets before it
 * builds its view (the logical domain selector sets mode 6).
 */
public final class ContextState {

	private static final ContextState INSTANCE = new ContextState();

	/**
	 * Volatile, so a mode set on one request thread is seen by other threads at once.
	 */
	private volatile int mode;

	private ContextState() {
	}

	static ContextState getInstance() {
		return INSTANCE;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(final int mode) {
		this.mode = mode;
	}
}
