package com.lorlator.net;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the parts of URLs and of form bodies.
 */
public final class UrlDecoder {

	private UrlDecoder() {
	}

	/** The text of a URL-encoded (UTF-8) value: '+' and %XX sequences decoded; null stays null. */
	public static String decode(final String encoded) {
		// Malformed % sequences throw IllegalArgumentException.
		return encoded == null ? null : URLDecoder.decode(encoded, StandardCharsets.UTF_8);
	}
}
