package com.lorlator.api;

/**
 * The user a request to the application's interface was authenticated as.
 */
public final class MembershipFilter {

	/** The ID of the user the credentials belong to. */
	public final String userId;

	/**
	 * The id is kept as given; this class does not check it.
	 */
	public MembershipFilter(final String userId) {
		this.userId = userId;
	}
}
