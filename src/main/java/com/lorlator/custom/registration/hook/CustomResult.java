package com.lorlator.custom.registration.hook;

/**
 * How the site's custom registration steps ended: whether the registration is complete, whether
 * it goes on through the usual flow (the usual welcome message) or the custom one, and the key
 * of the message they leave for the user (null for none).
 */
public final class CustomResult {

	private final boolean completed;
	private final boolean defaultFlow;
	private final String messageKey;

	/**
	 * The values are fixed at construction. A null message key stands for no message to show.
	 */
	public CustomResult(boolean completed, boolean defaultFlow, String messageKey) {
		this.completed = completed;
		this.defaultFlow = defaultFlow;
		this.messageKey = messageKey;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isDefaultFlow() {
		return defaultFlow;
	}

	public String getMessageKey() {
		return messageKey;
	}
}
