package com.lorlator.adapters.password;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reversible encryption of the passwords the application keeps for outside systems (Exchange
 * server accounts): AES under the application's default key, the result Base64 encoded.
 */
public final class CustomPasswordAlgorithm {

	private static final String ALGORITHM = "AES";

	private CustomPasswordAlgorithm() {
	}

	/** The application's AES key, derived from the name of this class. */
	public static SecretKey defaultKey() throws NoSuchAlgorithmException {
		// The key depends only on this class's fully qualified name. Renaming or moving the class
		// changes the key, and stored passwords then no longer decrypt.
		final byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(CustomPasswordAlgorithm.class.getName().getBytes(StandardCharsets.UTF_8));
		// The first 16 of the 32 digest bytes give a 128-bit AES key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), ALGORITHM);
	}

	public static String encrypt(final String text) {
		return Base64.getEncoder().encodeToString(apply(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(final String encrypted) {
		// Input that isn't valid Base64 throws IllegalArgumentException; cipher failures come back
		// as IllegalStateException.
		return new String(apply(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	private static byte[] apply(final int mode, final byte[] input) {
		try {
			final Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, defaultKey());
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
