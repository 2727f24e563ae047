package com.lorlator.payment;

/**
 * A payment that failed; its message is shown to the user.
 */
public class PaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is kept exactly as given.
	 */
	public PaymentException(String message) {
		super(message);
	}
}
