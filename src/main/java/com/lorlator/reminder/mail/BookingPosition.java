package com.lorlator.reminder.mail;

/**
 * The shared flag that PollTally.tallyOptions reads: while it is set, only the first option is
 * tallied. Nothing in the tree sets it, so it stays unset.
 */
public final class BookingPosition {

	/**
	 * A static field, so one value is shared by every caller and thread.
	 */
	private static String flag;

	private BookingPosition() {
	}

	public static String getFlag() {
		return flag;
	}
}
