package com.lorlator.cart;

import java.util.ResourceBundle;

/**
 * What came of putting an item or a charge into the cart.
 */
public enum CartResult {
	ADDED,
	ALREADY_IN_CART,
	UNKNOWN;

	/** The text telling the user of the result, from the bundle. */
	public String getMessage(final ResourceBundle bundle) {
		// ALREADY_IN_CART looks up "cart.result.already_in_cart"; a missing key throws
		// MissingResourceException.
		return bundle.getString("cart.result." + name().toLowerCase());
	}
}
