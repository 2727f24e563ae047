package com.lorlator.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

/**
 * Reads the passwords the site stores for outside servers: Base64 of the password encrypted with
 * the site's key ({@link CipherFactory}).
 */
public final class PasswordCodec {

	private PasswordCodec() {
	}

	/**
	 * The password in plain text; an empty or missing stored value gives an empty password.
	 */
	public static String decode(final String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			// An empty value is never passed to the cipher.
			return "";
		}
		try {
			// The basic Base64 decoder throws IllegalArgumentException for URL-safe or line-broken
			// input, and that is not wrapped below.
			final byte[] bytes = new CipherFactory().decryptCipher().doFinal(Base64.getDecoder().decode(encoded));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (final GeneralSecurityException e) {
			// Wrapping it unchecked spares callers a throws clause; the cause is kept.
			throw new IllegalStateException("The stored password could not be decrypted", e);
		}
	}

	public static String decrypt(final String encrypted) {
		return decode(encrypted);
	}
}
