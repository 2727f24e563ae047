package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's preferences.
 */
public class PreferencesItem extends MenuItem {

	public PreferencesItem(final ItemContext context) {
		// Opens Preferences in the context's target frame, main unless changed.
		super(context, "preferences", "Preferences");
	}
}
