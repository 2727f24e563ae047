package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;

/**
 * The menu entry of the certification programs, for users with access to them.
 */
public class ProgramItem extends MenuItem {

	public ProgramItem(final ItemContext context) {
		super(context, "programs", "Programs");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Checks a MenuPermission, not an AccessRight like the other gated entries. Null throws.
		return access.hasAccess(MenuPermission.CERTIFICATION_PROGRAMS);
	}
}
