package com.lorlator.cart.model;

/**
 * What the payment of a cart does after a step: commit the purchase or roll it back.
 */
public enum CartStep {
	/**
	 * A step always ends in one of these two; no other outcome exists.
	 */
	COMMIT,
	ROLLBACK
}
