package com.lorlator.appl.logon;

import com.lorlator.core.ContextManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;

/**
 * The logon credentials a request carries in a cookie: the user, until when they hold, and the
 * server's signature over both ("user.expiry.signature", each part Base64url). They are valid only
 * while they have not expired and the signature is the application's own.
 */
public final class LogonCredentials {

	/** The cookie that carries the credentials. */
	public static final String COOKIE_NAME = "lorlator_logon";

	private static final String ALGORITHM = "SHA256withRSA";

	private final String userId;
	private final long expiresAt;
	private final byte[] signature;

	private LogonCredentials(String userId, long expiresAt, byte[] signature) {
		this.userId = userId;
		this.expiresAt = expiresAt;
		this.signature = signature;
	}

	/**
	 * The credentials written in the cookie value, or null where the value is not of their form.
	 */
	public static LogonCredentials parse(String value) {
		if (value == null) {
			return null;
		}
		// Base64url uses no dots, so a well-formed value splits into exactly three parts. Trailing
		// empty parts are dropped, so "a.b." yields two parts and is rejected.
		String[] parts = value.split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			Base64.Decoder decoder = Base64.getUrlDecoder();
			String userId = new String(decoder.decode(parts[0]), StandardCharsets.UTF_8);
			// A non-numeric expiry throws NumberFormatException, which is an
			// IllegalArgumentException and so lands in the catch below.
			long expiresAt = Long.parseLong(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
			return userId.isEmpty() ? null : new LogonCredentials(userId, expiresAt, decoder.decode(parts[2]));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Whether the credentials have not expired and carry the application's signature.
	 */
	public boolean isValid(ContextManager context) {
		// The expiry is in epoch milliseconds. The credentials count as expired from that instant
		// on, not only after it.
		if (System.currentTimeMillis() >= expiresAt) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance(ALGORITHM);
			verifier.initVerify(context.getKeyPair().getPublic());
			// The signed text is rebuilt as user id, a dot and the expiry in decimal. The signer
			// has to have signed this exact form.
			verifier.update((userId + "." + expiresAt).getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
