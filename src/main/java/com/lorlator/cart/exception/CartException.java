package com.lorlator.cart.exception;

/**
 * A cart that can't be checked out; its message is shown to the user.
 */
public class CartException extends Exception {

	private static final long serialVersionUID = 1L;

	public CartException(String message) {
		// No cause is kept; only the message travels with it.
		super(message);
	}
}
