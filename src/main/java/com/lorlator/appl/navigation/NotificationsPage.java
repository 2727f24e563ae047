/*
 * A BasicPage coded "notifications", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The notifications page.
 */
final class NotificationsPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	NotificationsPage() {
		super("notifications");
	}
}
