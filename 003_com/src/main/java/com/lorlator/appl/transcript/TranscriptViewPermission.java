/*
 * Decides whether a session or a user may view another person's transcript. When viewFullAccess is
 * false and permission checking is disabled in the context settings, each overload returns true
 * without a lookup. Otherwise the answer is the THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION check
 * for the owner on the given connection.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

public class TranscriptViewPermission {

	private TranscriptViewPermission() {
	}

	/**
	 * Delegates with viewFullAccess false, so disabled permission checking always allows viewing.
	 */
	public static final boolean checkViewPermission(ContextSettings l, UserSession us, Connection c, String owner) {
		return TranscriptViewPermission.checkViewPermission(l, us, c, owner, false);
	}

	public static final boolean checkViewPermission(ContextSettings l, UserSession us, Connection con, String owner, boolean viewFullAccess) {
		// check if this is an profile which has the permission to view another people's
		// transcript
		if (!viewFullAccess && !l.getSettings().isPermissionCheckEnabled()) {
			return true;
		}
		boolean checkView = us.getPermissionChecker().hasPermission(con, owner, ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION);
		return checkView;
	}

	public static final boolean checkViewPermission(ContextSettings l, User db, Connection con, String owner, boolean viewFullAccess) {
		if (!viewFullAccess && !l.getSettings().isPermissionCheckEnabled()) {
			return true;
		}

		// Builds a new PermissionChecker for the given user on each call instead of using a
		// session's checker, with false as its second argument.
		PermissionChecker checker = new PermissionChecker(db, false);

		boolean checkView = checker.hasPermission(con, owner, ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION);
		return checkView;
	}

}
