package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's notifications.
 */
public class NotificationMenuItem extends MenuItem {

	public NotificationMenuItem(final ItemContext context) {
		// No access test here; the menu builder decides when it appears.
		super(context, "notifications", "Notifications");
	}
}
