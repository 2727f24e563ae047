package com.lorlator.appl.matching;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * Decides what a user may access.
 */
public class AccessChecker {

	private final User user;

	/**
	 * A checker made this way has no user, so getUser returns null.
	 */
	public AccessChecker() {
		this(null);
	}

	private AccessChecker(User user) {
		this.user = user;
	}

	/** The checker of what the given user may access. */
	public static AccessChecker forUser(ContextManager context, Connection connection, User user) {
		return new AccessChecker(user);
	}

	/** The user whose access this checks, or null. */
	public User getUser() {
		return user;
	}

	/** Whether the access profile grants the right of the given name (an {@code AccessRight}). */
	public boolean isPermitted(String permission, AccessRights profile) {
		try {
			// A null profile grants nothing.
			return profile != null && profile.hasPermission(Permissions.AccessRight.valueOf(permission));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
