package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the groups of learners the user reviews, for users with access to it.
 */
public class CohortMenuItem extends MenuItem {

	public CohortMenuItem(final ItemContext context) {
		super(context, "cohort", "Cohort");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Needs GROUP_REVIEW through hasAccess. A null access throws rather than hiding the entry.
		return access.hasAccess(AccessRight.GROUP_REVIEW);
	}
}
