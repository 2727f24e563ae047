package com.lorlator.appl.display2.param;

/**
 * The last name of the user a notification is about.
 */
public final class LastNameParam extends NotificationParam {

	public static final LastNameParam INSTANCE = new LastNameParam();

	private LastNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("lastName");
	}
}
