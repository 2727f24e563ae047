/*
 * Checks a password against stored user data. login delegates to authenticate, which loads the
 * User by the event's username and checks the password through verifyCredential and
 * PasswordHasher. On a mismatch it records a failed attempt and then throws
 * InvalidCredentialsException. Runtime failures during loading or checking are logged under logTag
 * and reported as GeneralAuthenticationException, so callers see only the two checked exceptions.
 */
package com.lorlator.auth.login;

import com.lorlator.security.PasswordHasher;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.FailedLoginTracker;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public final class DatabaseLoginAdapter implements LoginAdapter {

	private static final String logTag;

	static {
		// decodes the obfuscated message text
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 216;
				break;
			case 1:
				mask = 178;
				break;
			case 2:
				mask = 164;
				break;
			case 3:
				mask = 254;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 175;
				break;
			default:
				mask = 194;
				break;
			}
			chars[i] = (char) (chars[i] ^ (232 ^ mask));
			i++;
		} while (i < chars.length);
		// The interned result is the tag passed to the default logger when authenticate fails at
		// runtime.
		logTag = new String(chars).intern();
	}

@Override
public final boolean login(LoginEvent event, Connection connection, HttpServletRequest request)
		throws InvalidCredentialsException, GeneralAuthenticationException {
	authenticate(event, connection);
	// Reaching this line means authenticate threw nothing, so login never returns false.
	return true;
}

final void authenticate(LoginEvent event, Connection connection)
		throws InvalidCredentialsException, GeneralAuthenticationException {
	try {
		User user = User.load(
				event.engine, 
				connection, 
				event.credentials.username);
		try {
			AuthenticationContext context = new AuthenticationContext(
					event, 
					user.getCredential());
			if (!this.verifyCredential(context)) {
				FailedLoginTracker tracker = new FailedLoginTracker(connection);
				tracker.recordFailure(user.getUserId());
				// The failure is recorded before the throw ends the attempt. Because this is a
				// checked exception, it passes through both RuntimeException catches unchanged.
				throw new InvalidCredentialsException();
			}
		}
		catch (RuntimeException exc) {
			// unwrap returns the same exception, which the outer catch then logs and converts.
			throw unwrap(exc);
		}
	}
	catch (RuntimeException exc) {
		BaseLogger.getDefaultLogger().log(LogLevel.ERROR, logTag, exc);
		// The original exception is logged but not attached, because the no-argument constructor
		// leaves the cause unset.
		throw new GeneralAuthenticationException();
	}
}

@Override
public final void afterLogin(LoginEvent event, User user) {
}

@Override
public boolean verifyCredential(AuthenticationContext context) {
	return PasswordHasher.matches(context.event.credentials.password, context.credential);
}

private static RuntimeException unwrap(RuntimeException exc) {
	return exc;
}
}
