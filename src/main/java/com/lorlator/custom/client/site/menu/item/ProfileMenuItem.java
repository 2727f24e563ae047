package com.lorlator.custom.client.site.menu.item;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The menu entry of the user's profile.
 */
public class ProfileMenuItem extends MenuItem {

	public ProfileMenuItem(final ItemContext context) {
		// Passes a fixed code and label, so every instance is the same entry.
		super(context, "profile", "Profile");
	}
}
