package com.lorlator.payment;

/**
 * Fixed values of payments.
 */
public final class PaymentConstants {

	/** The currency of prices where the site keeps a single currency. */
	public static final String CURRENCY = "USD";

	/**
	 * Holds constants only, so no instance is made.
	 */
	private PaymentConstants() {
	}
}
