package com.lorlator.tx.system;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The selectors the permissions screen is opened from: each names the access right that guards it.
 */
public final class PermissionsSelectorTX {

	private PermissionsSelectorTX() {
	}

	/**
	 * Whether the user's rights allow the selector: no selector is the plain screen; else the
	 * right it names must be held.
	 */
	public static boolean isAllowed(final String selector, final AccessRights rights) {
		if (selector == null || selector.isEmpty()) {
			return true;
		}
		// The selector must equal a right's enum name exactly, case included; an unknown name
		// falls through to false.
		for (AccessRight right : AccessRight.values()) {
			if (right.name().equals(selector)) {
				// Null rights refuse every named right.
				return rights != null && rights.hasAccess(right);
			}
		}
		return false;
	}
}
