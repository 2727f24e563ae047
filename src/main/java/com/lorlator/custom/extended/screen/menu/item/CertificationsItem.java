package com.lorlator.custom.extended.screen.menu.item;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The menu entry of the user's certifications.
 */
public class CertificationsItem extends MenuItem {

	public CertificationsItem(final ItemContext context) {
		// Both strings are fixed; nothing from the context changes them.
		super(context, "certifications", "Certifications");
	}
}
