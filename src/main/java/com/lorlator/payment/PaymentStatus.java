package com.lorlator.payment;

/**
 * The state the payment provider reports for a payment: only an accepted payment is settled.
 */
public enum PaymentStatus {
	/**
	 * The only state the provider's report can carry here.
	 */
	ACCEPTED
}
