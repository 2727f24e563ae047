package com.lorlator.payment;

/**
 * A payment as the payment provider reports it back: its code and its status.
 */
public class PaymentRequest {

	private final String code;
	private final PaymentStatus status;

	/**
	 * Both values are stored as given; neither is checked for null.
	 */
	public PaymentRequest(final String code, final PaymentStatus status) {
		this.code = code;
		this.status = status;
	}

	public String getCode() {
		return this.code;
	}

	public PaymentStatus getStatus() {
		return this.status;
	}
}
