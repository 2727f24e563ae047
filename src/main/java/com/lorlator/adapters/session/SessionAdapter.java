package com.lorlator.adapters.session;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.security.PasswordHasher;

import java.sql.Connection;

/**
 * Checks a signer within the user's signing session: the login typed must be the session user's own,
 * and the password the one stored for him.
 */
public class SessionAdapter {

	private final ContextManager context;
	private final Connection connection;

	public SessionAdapter(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** Whether the login and password are those of the user; never for no user. */
	public boolean validate(User user, String loginId, String password) {
		// The login must match exactly, case included, before the database is read.
		if (user == null || loginId == null || !loginId.equals(user.getLoginName())) {
			return false;
		}
		// The password is checked against the stored user, not against the user object passed in.
		User stored = User.findById(context, connection, user.getId());
		return stored != null && PasswordHasher.matches(password, stored.getPassword());
	}
}
