/*
 * Carries one login attempt: the engine and the submitted credentials, which must not be null.
 * findUserId resolves the attempt to a user id. It looks up the stored record, picks the login
 * adapter named by the record's adapter type, and lets that adapter verify the password against
 * the stored credential.
 */
package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

public final class LoginEvent {

	/**
	 * Package-private so that DatabaseLoginAdapter can pass it to User.load.
	 */
	final ContextManager engine;
	public final Credentials credentials;
	
	private static final String logTag;

	static {
		// decodes the obfuscated message text
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 51;
				break;
			case 2:
				mask = 206;
				break;
			case 3:
				mask = 69;
				break;
			case 4:
				mask = 24;
				break;
			case 5:
				mask = 3;
				break;
			default:
				mask = 215;
				break;
			}
			chars[i] = (char) (chars[i] ^ (97 ^ mask));
			i++;
		} while (i < chars.length);
		logTag = new String(chars).intern();
	}

	public LoginEvent(ContextManager engine, Credentials credentials) {
		if (credentials == null)
			throw new NullPointerException(logTag);
		this.engine = engine;
		this.credentials = credentials;
	}

	/**
	 * An unknown username and a wrong password both give absent, so callers cannot tell the two
	 * apart.
	 */
	public final Optional<String> findUserId(final Connection connection) {
		Optional<UserRecord> userRecord = UserRecord.find(connection, credentials.username);
		if (userRecord.isPresent()) {
			LoginAdapter loginAdapter = engine.getLoginAdapter(userRecord.get().adapterType);
			AuthenticationContext authContext = new AuthenticationContext(this, userRecord.get().credential);
			if (loginAdapter.verifyCredential(authContext))
				return Optional.of(userRecord.get().userId);
			else
				return Optional.absent();
		}
		else
			return Optional.absent();
	}

	private static NullPointerException unwrap(NullPointerException e) {
		return e;
	}
}
