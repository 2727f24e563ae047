package com.lorlator.appl.user;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

import org.apache.commons.codec.digest.Crypt;

/**
 * Makes new user accounts: the login name is the user id, the password is kept in the crypt(3)
 * form the sign-in checks (see PasswordHasher).
 */
public class UserFactory {

	/** A new account with the given login name and password, saved at once where save is set. */
	public UserAssignment createUser(ContextManager context, Connection connection, String loginName, String password,
			boolean save) {
		UserAssignment user = new UserAssignment(loginName);
		user.setLoginName(loginName);
		// A null or empty password is stored as null rather than hashed. Crypt.crypt without a
		// salt picks a random one, so the same password gives a different hash on each call.
		user.setPassword(password == null || password.isEmpty() ? null : Crypt.crypt(password));
		if (save) {
			user.save(context, connection, false, true);
		}
		return user;
	}
}
