package com.lorlator.adapters.virtualclassroom.request.builder.user;

/**
 * The status a user is given on the meeting server: the value a request sends for it.
 */
public final class UserStatus {

	private final String value;

	/**
	 * The value is not checked, and null is kept as well.
	 */
	public UserStatus(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
