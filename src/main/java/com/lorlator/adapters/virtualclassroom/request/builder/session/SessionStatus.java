package com.lorlator.adapters.virtualclassroom.request.builder.session;

/**
 * The status of the sessions a search asks for: the value a request sends for it.
 */
public final class SessionStatus {

	private final String value;

	/**
	 * The value is not checked, and null is kept as well.
	 */
	public SessionStatus(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
