package com.lorlator.cart.model;

import com.lorlator.payment.PaymentException;

/**
 * The cart a user checks out: the steps of its payment, then its purchase committed or rolled
 * back.
 */
public interface Cart {

	/** The steps of the payment of the cart. */
	CartFlow flow();

	/** Completes the purchase of the cart's items. */
	void commit() throws PaymentException;

	/** Cancels the purchase, undoing what its steps did. */
	void rollback() throws PaymentException;
}
