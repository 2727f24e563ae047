package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the reviews of the user's direct reports, for users with access to it.
 */
public class ReviewListMenuItem extends MenuItem {

	public ReviewListMenuItem(final ItemContext context) {
		super(context, "reviewList", "ReviewList");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Needs DIRECT_APPRAISER_REVIEW. A null access throws, so check for a signed-in user
		// first.
		return access.hasAccess(AccessRight.DIRECT_APPRAISER_REVIEW);
	}
}
