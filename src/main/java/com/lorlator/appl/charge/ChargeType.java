package com.lorlator.appl.charge;

/**
 * How a course is charged for.
 */
public enum ChargeType {
	NO_CHARGE,
	ONLINE_PAYMENT,
	/**
	 * These checks neither ask an organization of USE_MODULE_SETTING nor always allow it.
	 */
	USE_MODULE_SETTING,
	/** Each registration is charged on its own. */
	CHARGED_PER_REGISTRATION;

	/** Online payment is charged to the buyer's organization, so it needs one. */
	public boolean requiresOrganization() {
		return this == ONLINE_PAYMENT;
	}

	/** Nothing is charged, so enrollment is always allowed. */
	public boolean isAlwaysAllowed() {
		return this == NO_CHARGE;
	}
}
