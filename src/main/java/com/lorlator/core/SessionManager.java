package com.lorlator.core;

import com.lorlator.appl.user.UserAssignment;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Opens the sessions of signed-in users: the user's account and the rights of the user's role,
 * kept in the HTTP session (attribute {@link WebContextManager#USER_SESSION_ATTRIBUTE}). Sessions are
 * known by their id until they end, so that a user's session can be brought up to date.
 */
public class SessionManager {

	/**
	 * Maps session ID to HTTP session so that refresh can find a user's session. Registration
	 * removes the entry when the session ends.
	 */
	private final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

	/**
	 * Opens the session of the user in the HTTP session; null without a user.
	 */
	public UserSession createSession(ContextManager context, UserAssignment user, HttpSession httpSession) {
		if (user == null) {
			return null;
		}
		// The connection is used only to read the role's rights and is released in finally.
		Connection connection = context.getConnectionProvider().acquire(this);
		try {
			UserSession userSession = new UserSession(user, loadRole(connection, user), true, context.getTimeZone());
			httpSession.setAttribute(WebContextManager.USER_SESSION_ATTRIBUTE, userSession);
			// The session is registered before the Registration attribute is set. Unbinding that
			// attribute removes the entry again.
			sessions.put(httpSession.getId(), httpSession);
			httpSession.setAttribute(REGISTRATION_ATTRIBUTE, new Registration());
			return userSession;
		} finally {
			context.getConnectionProvider().release(connection);
		}
	}

	/**
	 * Reloads the account and rights of the user of the session with the given id, keeping the
	 * session's attributes; a session that has ended or has no user is left alone.
	 */
	public void refresh(Connection connection, String sessionId) {
		HttpSession httpSession = sessions.get(sessionId);
		if (httpSession == null) {
			return;
		}
		Object current;
		// getAttribute throws IllegalStateException on an invalidated session, and then the stale
		// entry is dropped.
		try {
			current = httpSession.getAttribute(WebContextManager.USER_SESSION_ATTRIBUTE);
		} catch (IllegalStateException ended) {
			sessions.remove(sessionId);
			return;
		}
		// Only a UserSession that has a user is reloaded.
		if (!(current instanceof UserSession) || ((UserSession) current).getUser() == null) {
			return;
		}
		UserSession old = (UserSession) current;
		ContextManager context = ContextManager.getInstance();
		UserAssignment user = UserAssignment.load(context, connection, old.getUserId());
		// When the account is no longer found, the session loses its user session.
		if (user == null) {
			httpSession.removeAttribute(WebContextManager.USER_SESSION_ATTRIBUTE);
			return;
		}
		// The logged-in flag and the selected user carry over. Everything else comes from the
		// reloaded account.
		UserSession renewed = new UserSession(user, loadRole(connection, user), old.isLoggedIn(), context.getTimeZone());
		renewed.setSelectedUserId(old.getSelectedUserId());
		httpSession.setAttribute(WebContextManager.USER_SESSION_ATTRIBUTE, renewed);
	}

	/** The session attribute whose removal, when the session ends, makes the manager forget the session. */
	private static final String REGISTRATION_ATTRIBUTE = SessionManager.class.getName();

	/**
	 * Lets the manager forget the session when it ends (or the attribute is removed).
	 */
	private final class Registration implements HttpSessionBindingListener {
		@Override
		public void valueBound(HttpSessionBindingEvent event) {
		}

		@Override
		public void valueUnbound(HttpSessionBindingEvent event) {
			// This runs when the session is invalidated or the attribute is removed.
			sessions.remove(event.getSession().getId());
		}
	}

	private static Role loadRole(Connection connection, UserAssignment user) {
		Role role = new Role(user.getRoleName(), null, null);
		// A user without a role gets an empty role named null, and no rights are read.
		if (user.getRoleName() != null) {
			try {
				role.load(connection, null);
			} catch (SQLException e) {
				// The message names the role.
				throw new IllegalStateException("The rights of role " + user.getRoleName() + " could not be read", e);
			}
		}
		return role;
	}
}
