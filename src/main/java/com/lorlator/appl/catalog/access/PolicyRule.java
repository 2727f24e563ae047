package com.lorlator.appl.catalog.access;

/**
 * A price rule of an enrollment policy: the price per seat from a number of seats bought on.
 */
public class PolicyRule {

	private final int quantity;
	/**
	 * Price of one seat, not of the lot; e.g. a rule (10, 45.0) prices each seat at 45.0 once 10
	 * or more are bought.
	 */
	private final double price;

	public PolicyRule(final int quantity, final double price) {
		this.quantity = quantity;
		this.price = price;
	}

	/** The least number of seats the price applies to. */
	public int getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}
}
