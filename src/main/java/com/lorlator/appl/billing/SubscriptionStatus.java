package com.lorlator.appl.billing;

/**
 * The state of a subscription.
 */
public enum SubscriptionStatus {
	/**
	 * ACTIVE is the only state a subscription can have here.
	 */
	ACTIVE
}
