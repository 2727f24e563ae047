package com.lorlator.adapters.virtualclassroom.meeting;

/**
 * The part a participant takes in a virtual classroom meeting.
 */
public enum ParticipantRole {
	/**
	 * Reordering the constants changes their ordinal() values and their compareTo order.
	 */
	ATTENDEE,
	PRESENTER,
	HOST
}
