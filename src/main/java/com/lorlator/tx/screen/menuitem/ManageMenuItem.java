package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the system administration, for users with access to it.
 */
public class ManageMenuItem extends MenuItem {

	public ManageMenuItem(final ItemContext context) {
		super(context, "administration", "SystemAdministration");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Shown only with SYSTEM_ADMINISTRATION. A null access throws instead of hiding the entry.
		return access.hasAccess(AccessRight.SYSTEM_ADMINISTRATION);
	}
}
