package com.lorlator.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.Crypt;

/**
 * The check of a password typed at login against the one stored for the user. Passwords are
 * stored in the crypt(3) form ("$6$salt$hash" and the like), whose salt and method the stored
 * value itself carries.
 */
public final class PasswordHasher {

	private PasswordHasher() {
	}

	/**
	 * Whether the password typed matches the stored one; never for a blank stored password or one
	 * not in the crypt(3) form.
	 */
	public static boolean matches(final String password, final String stored) {
		if (password == null || stored == null || stored.isEmpty()) {
			return false;
		}
		final String hashed;
		try {
			// The stored value serves as the salt, so Crypt uses its method and salt again, and
			// equal output means the same password. A salt that Crypt does not accept raises
			// IllegalArgumentException, which counts as no match.
			hashed = Crypt.crypt(password, stored);
		} catch (final IllegalArgumentException e) {
			return false;
		}
		// MessageDigest.isEqual compares every byte, so the time taken does not depend on how many
		// leading bytes agree.
		return MessageDigest.isEqual(hashed.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
	}
}
