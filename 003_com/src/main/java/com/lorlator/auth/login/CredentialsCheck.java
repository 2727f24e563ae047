/*
 * Gives a yes-or-no answer for a username and password. It looks up the stored user record, wraps
 * the attempt in a LoginEvent, and lets the login adapter named by the record's adapter type
 * compare the attempt with the stored credential.
 */
package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.security.Credentials;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;

public class CredentialsCheck {

	public static boolean authenticate(ContextManager engine, Connection connection, String username, String password) {
		// Blank input returns false before any database lookup is made.
		if (Validate.isBlank(username) || Validate.isBlank(password))
			return false;
		
		Optional<UserRecord> userRecord = UserRecord.find(connection, username);
		if (userRecord.isPresent()) {
			LoginEvent loginEvent = new LoginEvent(
					engine, 
					new Credentials(username, password));
			// verify credentials against the saved credentials
			AuthenticationContext authContext = new AuthenticationContext(loginEvent, userRecord.get().credential);
			LoginAdapter loginAdapter = engine.getLoginAdapter(userRecord.get().adapterType);
			// Unlike DatabaseLoginAdapter.authenticate, a mismatch here records no failed attempt
			// and throws nothing; it only yields false.
			return loginAdapter.verifyCredential(authContext);
		}
		// user not found
		return false;
	}
}
