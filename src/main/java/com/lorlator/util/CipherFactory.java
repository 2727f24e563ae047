package com.lorlator.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the site's encrypted content files (AES, CBC, PKCS#5 padding). The site's key is
 * kept in its configuration and set here by {@link #initialize(String)}; until then no cipher can
 * be had. The initialisation vector is drawn from the key, so that a file needs no header.
 */
public final class CipherFactory {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** The site's key, Base64, or null before initialisation. */
	private static volatile String key;

	/**
	 * The site's key as stored in the configuration (Base64), or null where none is set.
	 */
	public static String getCipher() {
		return key;
	}

	/**
	 * Sets the site's key from its stored form (Base64 of a 128, 192 or 256 bit AES key).
	 */
	public static void initialize(final String storedKey) throws GeneralSecurityException {
		final byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(storedKey);
		} catch (final IllegalArgumentException e) {
			throw new GeneralSecurityException("The stored content key is not Base64", e);
		}
		// AES takes only 16-, 24- or 32-byte keys (128, 192 or 256 bits). Checking here makes a
		// bad key fail when it is set, not at the first cipher.
		if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
			throw new GeneralSecurityException("The stored content key has " + bytes.length + " bytes");
		}
		// Stored only after both checks pass, so a rejected key leaves the previous one in place.
		key = storedKey;
	}

	/** A cipher that encrypts content with the site's key. */
	public Cipher createCipher() {
		return cipher(Cipher.ENCRYPT_MODE);
	}

	/** A cipher that decrypts content encrypted with the site's key. */
	public Cipher decryptCipher() {
		return cipher(Cipher.DECRYPT_MODE);
	}

	private static Cipher cipher(final int mode) {
		// Read once into a local, so a concurrent initialize cannot change the key between the
		// null check and the decode.
		final String current = key;
		if (current == null) {
			throw new IllegalStateException("No content key is set");
		}
		// Cannot fail on format, because key is only ever set by initialize after its checks.
		final byte[] bytes = Base64.getDecoder().decode(current);
		try {
			// The IV is the first 16 bytes (one AES block) of the key's SHA-256 digest. Every
			// cipher of a key therefore has the same IV. Changing this derivation makes existing
			// content unreadable.
			final byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bytes), 16);
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(bytes, ALGORITHM), new IvParameterSpec(iv));
			return cipher;
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException("The content cipher could not be made: " + e.getMessage(), e);
		}
	}
}
