package com.lorlator.appl.catalog.access;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.UserSession;

import java.sql.Connection;

/**
 * Who may edit a course (the module editors) and manage its sessions (the session editors with
 * full access).
 */
public final class CourseEditPermission {

	private CourseEditPermission() {
	}

	/**
	 * False for a user without access rights. Editing needs MODULE_EDITOR at any level, while
	 * managing sessions needs full MODULE_SESSION_EDITOR access.
	 */
	public static boolean canEditCourse(UserSession user, Connection connection, String courseId) {
		return user.getAccessRights() != null && user.getAccessRights().hasAccess(AccessRight.MODULE_EDITOR);
	}

	public static boolean canManageSessions(ContextSettings settings, UserSession user, Connection connection, String courseId) {
		return user.getAccessRights() != null && user.getAccessRights().hasFullAccess(AccessRight.MODULE_SESSION_EDITOR);
	}
}
