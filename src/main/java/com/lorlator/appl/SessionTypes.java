package com.lorlator.appl;

/**
 * The kinds of session a learner takes part in.
 */
public final class SessionTypes {

	private SessionTypes() {
	}

	/** How a learner takes part in a session. */
	public enum Mode {
		guestMode;

		/** The name the mode is stored under. */
		public String getName() {
			return name();
		}
	}
}
