package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the user's current courses, for users with access to it.
 */
public class CourseMenuItem extends MenuItem {

	public CourseMenuItem(final ItemContext context) {
		super(context, "courses", "Courses");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Needs CURRENT_LEARNING_MODULES. A null access throws, unlike LogoutItem, which treats
		// null as hidden.
		return access.hasAccess(AccessRight.CURRENT_LEARNING_MODULES);
	}
}
