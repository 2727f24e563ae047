package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the reports, for users with access to it.
 */
public class ReportMenuItem extends MenuItem {

	public ReportMenuItem(final ItemContext context) {
		super(context, "reports", "Reports");
	}

	public static boolean isAvailable(final AccessRights access) {
		// Needs REPORT_MANAGER. A null access throws rather than returning false.
		return access.hasAccess(AccessRight.REPORT_MANAGER);
	}
}
