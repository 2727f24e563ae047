/*
 * Authenticates a login by looking up the user's assignment in the database and matching the
 * submitted password against the stored credential. authenticate delegates to verifyCredentials,
 * which reports failure only by throwing.
 */
package com.lorlator.auth.login;

import com.lorlator.security.PasswordVerifier;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserLoginDao;
import com.lorlator.util.logging.Logger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * An implementation of <code>LoginAdapter</code> backed by a database.
 * 
 */
public final class DatabaseLoginAdapter implements LoginAdapter {
	private static final String	logTag	= "".intern();	//$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorlator.auth.login.LoginAdapter#authenticate(com.lorlator.auth.login.LoginEvent,
	 * java.sql.Connection, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public final boolean authenticate(LoginEvent event, Connection connection, HttpServletRequest request)
			throws InvalidCredentialsException, GeneralAuthenticationException {
		// Every failure surfaces as an exception, so this method never returns false.
		verifyCredentials(event, connection);
		return true;
	}

	/**
	 * Verifies the credentials
	 * 
	 * @param event
	 * @param connection
	 * @throws InvalidCredentialsException
	 * @throws GeneralAuthenticationException
	 */
	final void verifyCredentials(LoginEvent event, Connection connection) throws InvalidCredentialsException, GeneralAuthenticationException {
		UserAssignment assignment;
		try {
			// The lookup is scoped by the submitted domain as well as the user id.
			assignment = UserAssignment.find(event.userId, connection, event.credentials.domain);
			try {
				AuthenticationContext context = new AuthenticationContext(event, assignment.getCredential());
				if (!checkCredentials(context)) {
					// The failed attempt is recorded under the user id from the stored assignment
					// before throwing.
					new UserLoginDao(connection).recordFailedLogin(assignment.getUserId());
					// This checked exception is not a RuntimeException, so neither catch below
					// intercepts it and it reaches the caller unchanged.
					throw new InvalidCredentialsException();
				}
			} catch (RuntimeException e) {
				// Rethrowing sends the exception to the outer catch, so every runtime failure is
				// logged once and reported as a general failure.
				throw passThrough(e);
			}
		} catch (RuntimeException e) {
			Logger.getLogger().log(LogLevel.ERROR, logTag, e);
			throw new GeneralAuthenticationException();
		}
	}

	/**
	 * Checks whether the credentials are proper
	 * 
	 * @param context
	 * @return
	 */
	@Override
	public boolean checkCredentials(AuthenticationContext context) {
		return PasswordVerifier.matches(context.event.credentials.password, context.storedCredential);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorlator.auth.login.LoginAdapter#handleAssignment(com.lorlator.auth.login.LoginEvent
	 * , com.lorlator.appl.user.UserAssignment)
	 */
	@Override
	public final void handleAssignment(LoginEvent event, UserAssignment assignment) {
	}

	/**
	 * Returns its argument unchanged; the caller throws it.
	 */
	private static RuntimeException passThrough(RuntimeException e) {
		return e;
	}
}
