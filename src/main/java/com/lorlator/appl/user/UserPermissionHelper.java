package com.lorlator.appl.user;

import com.lorlator.appl.user.name.UserName;

import java.sql.Connection;

/**
 * Names of the users a report lists beside a learner (its first and second tutor).
 */
public final class UserPermissionHelper {

	private UserPermissionHelper() {
	}

	/** The display name of the user in the given column of the report, or null where there is no such user. */
	public static String lookupName(Connection connection, int column, String userId) {
		if (userId == null)
			return null;
		// A null id gives null without a lookup, as does an id with no name found.
		UserName name = UserName.find(connection, userId);
		return name != null ? name.getDisplayName() : null;
	}
}
