package com.lorlator.appl.display2.param;

/**
 * The name of the participant a notification is about.
 */
public final class ParticipantNameParam extends NotificationParam {

	public static final ParticipantNameParam INSTANCE = new ParticipantNameParam();

	private ParticipantNameParam() {
		// Values are kept and filled in under this name; renaming it breaks that match.
		super("participantName");
	}
}
