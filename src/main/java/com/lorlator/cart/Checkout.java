package com.lorlator.cart;

/**
 * Owner of the cart selections; its flags are unset unless given.
 */
class Checkout {

	private static int[] flags;

	static int[] getFlags() {
		return flags;
	}
}
