package com.lorlator.appl.display2.param;

/**
 * The last name of the approver of the request a notification is about.
 */
public final class ApproverLastNameParam extends NotificationParam {

	public static final ApproverLastNameParam INSTANCE = new ApproverLastNameParam();

	private ApproverLastNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("approverLastName");
	}
}
