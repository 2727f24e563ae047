package com.lorlator.appl.display2.param;

/**
 * Where the approver of the request a notification is about comes from.
 */
public final class ApproverOriginParam extends NotificationParam {

	public static final ApproverOriginParam INSTANCE = new ApproverOriginParam();

	private ApproverOriginParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("approverOrigin");
	}
}
