package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry that signs the user out, for a signed-in user.
 */
public class LogoutItem extends MenuItem {

	public LogoutItem(final ItemContext context) {
		super(context, "signOut", "Logout");
	}

	/** Whether there is a signed-in user to sign out. */
	public static boolean isVisible(final AccessRights accessRights) {
		// Only null hides the entry. Any rights object shows it, even one granting nothing.
		return accessRights != null;
	}
}
