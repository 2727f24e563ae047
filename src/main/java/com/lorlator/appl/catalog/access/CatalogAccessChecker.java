package com.lorlator.appl.catalog.access;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Who may see, edit and delete the sessions of the catalog: the session editors (the right of the
 * session editor), the sessions among those the user is permitted.
 */
public final class CatalogAccessChecker {

	private CatalogAccessChecker() {
	}

	public static boolean canEditSession(UserSession user, Connection connection, String courseId, String sessionId) {
		// The right applies to all sessions alike, so courseId and sessionId don't matter; null
		// rights deny.
		return user.getAccessRights() != null && user.getAccessRights().hasAccess(AccessRight.MODULE_SESSION_EDITOR);
	}

	/** Deleting takes the session editor's full right. */
	public static boolean canDeleteSession(UserSession user, Connection connection, String courseId, String sessionId) {
		// Asks for full access, where editing needs only access.
		return user.getAccessRights() != null && user.getAccessRights().hasFullAccess(AccessRight.MODULE_SESSION_EDITOR);
	}

	public static boolean isPermitted(PermittedObjectPool pool, String courseId, String sessionId) {
		// Looked up by the bare session id, not the "course:session" key that AccessRules builds;
		// courseId is not used.
		return pool.isPermitted(ObjectType.LO_SESSION, sessionId);
	}

	/** The session ids among the given ones that the pool permits. */
	public static List<String> filterPermitted(PermittedObjectPool pool, List<String> sessionIds) {
		// Keeps the input order and any repeated ids.
		List<String> permitted = new ArrayList<>();
		for (String sessionId : sessionIds) {
			if (pool.isPermitted(ObjectType.LO_SESSION, sessionId)) {
				permitted.add(sessionId);
			}
		}
		return permitted;
	}
}
