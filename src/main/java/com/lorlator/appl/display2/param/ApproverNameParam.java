package com.lorlator.appl.display2.param;

/**
 * The full name of the approver of the request a notification is about.
 */
public final class ApproverNameParam extends NotificationParam {

	public static final ApproverNameParam INSTANCE = new ApproverNameParam();

	private ApproverNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("approverName");
	}
}
