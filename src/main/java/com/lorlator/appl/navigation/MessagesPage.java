/*
 * A BasicPage coded "messages", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The messages page.
 */
final class MessagesPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	MessagesPage() {
		super("messages");
	}
}
