package com.lorlator.appl.display2.param;

/**
 * The full name of the user a notification is about, in the site's name format.
 */
public final class NameFormatter extends NotificationParam {

	public static final NameFormatter INSTANCE = new NameFormatter();

	private NameFormatter() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("userName");
	}
}
