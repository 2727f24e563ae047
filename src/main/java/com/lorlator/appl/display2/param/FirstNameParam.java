package com.lorlator.appl.display2.param;

/**
 * The first name of the user a notification is about.
 */
public final class FirstNameParam extends NotificationParam {

	public static final FirstNameParam INSTANCE = new FirstNameParam();

	private FirstNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("firstName");
	}
}
