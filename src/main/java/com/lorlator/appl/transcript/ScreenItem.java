package com.lorlator.appl.transcript;

/**
 * The answer to whether a user may do a step, with the key of the message shown where not.
 */
public final class ScreenItem {

	private final boolean allowed;
	private final String message;

	/**
	 * Nothing ties the message to allowed: an allowed item may still carry one.
	 */
	public ScreenItem(final boolean allowed, final String message) {
		this.allowed = allowed;
		this.message = message;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public String getMessage() {
		return message;
	}
}
