package com.lorlator.net;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the credentials an outside client sends with its call: HTTP basic authentication (client id and secret).
 */
public final class ClientRequest {

	private static final String BASIC = "Basic ";

	private ClientRequest() {
	}

	/** The client id (as user id) and secret (as password) of the call; absent without basic authentication. */
	public static Optional<Credentials> wrap(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		// The scheme is matched ignoring case, so "basic " counts too.
		if (header == null || !header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
			return Optional.absent();
		}
		String decoded;
		try {
			// Text that isn't valid Base64 means no credentials, not an error.
			decoded = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return Optional.absent();
		}
		// Split at the first colon: "app:a:b" gives id "app" and secret "a:b".
		int colon = decoded.indexOf(':');
		if (colon < 0) {
			return Optional.absent();
		}
		return Optional.of(new Credentials(decoded.substring(0, colon), decoded.substring(colon + 1)));
	}
}
