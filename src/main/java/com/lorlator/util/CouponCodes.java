package com.lorlator.util;

import java.security.SecureRandom;

/**
 * Random codes (coupons, initial passwords) drawn from an alphabet.
 */
public final class CouponCodes {

	private static final String DEFAULT_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	private CouponCodes() {
	}

	/**
	 * A code of the given length whose characters are drawn at random from the alphabet; an empty
	 * or missing alphabet draws from letters and digits that cannot be mistaken for each other.
	 */
	public static String generate(int length, String alphabet) {
		String chars = alphabet == null || alphabet.isEmpty() ? DEFAULT_ALPHABET : alphabet;
		// A length of zero gives an empty code; a negative length throws here.
		StringBuilder code = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			code.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return code.toString();
	}
}
