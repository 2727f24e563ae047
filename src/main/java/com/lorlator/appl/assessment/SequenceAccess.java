package com.lorlator.appl.assessment;

import com.lorlator.appl.permission.PermissionManager;

import java.sql.Connection;

/**
 * Who may change the step scores of an assessment.
 */
public final class SequenceAccess {

	private SequenceAccess() {
	}

	/** Administrators may; other users when every score is unset (-1) or between 0 and 100. */
	public static boolean canUpdate(PermissionManager permissions, boolean admin, Connection connection, int[] scores) {
		if (admin) {
			return true;
		}
		// -1 means unset and passes. {-1, 0, 100} is allowed and {101} is refused. An empty array
		// passes.
		for (int score : scores) {
			if (score < -1 || score > 100) {
				return false;
			}
		}
		return true;
	}
}
