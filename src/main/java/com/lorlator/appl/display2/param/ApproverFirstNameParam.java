package com.lorlator.appl.display2.param;

/**
 * The first name of the approver of the request a notification is about.
 */
public final class ApproverFirstNameParam extends NotificationParam {

	public static final ApproverFirstNameParam INSTANCE = new ApproverFirstNameParam();

	private ApproverFirstNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("approverFirstName");
	}
}
