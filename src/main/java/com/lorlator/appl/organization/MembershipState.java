package com.lorlator.appl.organization;

/**
 * The state of a user's membership in an organization.
 */
public enum MembershipState {
	ACTIVE("A"),
	MANAGER("M"),
	INACTIVE("I");

	private final String code;

	MembershipState(final String code) {
		// The code, not the name, is what is stored, so codes must stay unique and unchanged.
		this.code = code;
	}

	/** The code the state is stored under. */
	public String getCode() {
		return code;
	}

	/** The states in which a member may buy courses on the organization's account. */
	public static MembershipState[] purchaseStates() {
		// A new array on each call, so callers may change it freely.
		return new MembershipState[] { ACTIVE, MANAGER };
	}
}
