package com.lorlator.payment.outcome;

/**
 * Whether a payment went through: a payment outcome fails unless it is set to success.
 */
public enum OutcomeStatus {
	/**
	 * Any outcome not set to SUCCESS counts as FAILURE.
	 */
	SUCCESS,
	FAILURE
}
