package com.lorlator.custom.computerbookshops.menu.search;

import com.lorlator.appl.settings.Permission;
import com.lorlator.view.ViewContext;

/** Whether the user of a page may use the custom search menu: the user may search the catalog. */
public final class MenuAccess {

	private MenuAccess() {
	}

	public static boolean isAllowed(final ViewContext context) {
		// Needs a page with a user session and access rights; the catalog search permission alone
		// decides.
		return context.getUserSession().getAccessRights().hasPermission(Permission.CATALOG_SEARCH);
	}
}
