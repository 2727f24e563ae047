package com.lorlator.appl.display2.param;

/**
 * Where the user a notification is about comes from.
 */
public final class OriginParam extends NotificationParam {

	public static final OriginParam INSTANCE = new OriginParam();

	private OriginParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("origin");
	}
}
