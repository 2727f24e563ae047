package com.lorlator.membership;

import com.google.common.base.Optional;
import com.lorlator.api.MembershipFilter;
import com.lorlator.net.HttpStatus;
import com.lorlator.servlet.Challenge;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpContext;
import com.lorlator.servlet.HttpException;
import com.lorlator.servlet.ResponseHeader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Authenticates a request to the application's interface by the token of its Authorization
 * header ("Bearer TOKEN"): the token's SHA-256 digest must be that of an access token of the
 * api_tokens table that has not expired.
 */
public final class ApiAuthenticator {

	/** The authentication scheme of the interface. */
	static final String SCHEME = "Bearer";

	/**
	 * A NULL expires_at means the token never expires. Expiry is compared with the database's
	 * clock.
	 */
	private static final String SELECT_USER = "SELECT user_id FROM api_tokens WHERE token_hash = ? "
			+ "AND (expires_at IS NULL OR expires_at > CURRENT_TIMESTAMP)";

	private ApiAuthenticator() {
	}

	/**
	 * The user the request's token belongs to, if the request carries a valid one.
	 *
	 * @param challenge whether a request without a valid token is answered 401, asking for one
	 * @throws HttpException the 401 answer, where asked for
	 */
	public static Optional<MembershipFilter> authenticate(final HttpContext context, final boolean challenge)
			throws HttpException {
		// A missing header gives a null token and is treated like an unknown token.
		final String token = token(context.request.request.getHeader("Authorization"));
		if (token != null) {
			final String userId = findUser(context, token);
			if (userId != null) {
				return Optional.of(new MembershipFilter(userId));
			}
		}
		// Without a challenge, a missing or unknown token simply yields absent.
		if (challenge) {
			throw new HttpException(DefaultHttpResponse.builder(HttpStatus.UNAUTHORIZED)
					.addHeader(ResponseHeader.wwwAuthenticate(new Challenge(SCHEME, null)))
					.build(Optional.absent()));
		}
		return Optional.absent();
	}

	/**
	 * The token of an Authorization header of the interface's scheme, or null.
	 */
	static String token(final String authorization) {
		if (authorization == null) {
			return null;
		}
		final String value = authorization.trim();
		// The scheme is matched without regard to case and must be followed by whitespace. For
		// example, "bearer abc" passes while "Bearerabc" fails. Since the value is trimmed first,
		// "Bearer   " shrinks to "Bearer" and is refused by the length test.
		if (value.length() <= SCHEME.length() || !value.regionMatches(true, 0, SCHEME, 0, SCHEME.length())
				|| !Character.isWhitespace(value.charAt(SCHEME.length()))) {
			return null;
		}
		// Only the ends are trimmed; "Bearer  a b " gives "a b".
		final String token = value.substring(SCHEME.length()).trim();
		return token.isEmpty() ? null : token;
	}

	private static String findUser(final HttpContext context, final String token) {
		try (PreparedStatement ps = context.connection.prepareStatement(SELECT_USER)) {
			// Only the digest is compared: the UTF-8 bytes of the token, written as 64 lower-case
			// hex characters.
			ps.setString(1, DigestUtils.sha256Hex(token));
			try (ResultSet rs = ps.executeQuery()) {
				// Where several rows match, the first row's user is taken.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (final SQLException e) {
			// A database failure is rethrown unchecked and not turned into a 401.
			throw new IllegalStateException("The access token could not be checked: " + e.getMessage(), e);
		}
	}
}
