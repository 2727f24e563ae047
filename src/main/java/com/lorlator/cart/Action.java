package com.lorlator.cart;

/**
 * What an item is put into the cart for: to enroll in it or to ask for its approval.
 */
public enum Action {
	/**
	 * Passed to each item when it is put into the cart.
	 */
	ENROLL,
	APPROVE
}
