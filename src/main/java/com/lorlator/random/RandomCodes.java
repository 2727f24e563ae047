package com.lorlator.random;

import java.security.SecureRandom;

/**
 * Random access codes: a number of characters drawn from a given alphabet.
 */
public final class RandomCodes {

	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomCodes() {
	}

	public static String generate(int length, String alphabet) {
		StringBuilder code = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// An empty alphabet makes nextInt throw IllegalArgumentException. A length of 0 gives
			// an empty code.
			code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return code.toString();
	}
}
