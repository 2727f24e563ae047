package com.lorlator.appl.tincan;

/**
 * The result of applying a Tin Can statement to a course record, stored by its code, which is its
 * ordinal.
 */
public enum ActionType {
	/**
	 * The code is the ordinal, so reordering or inserting constants changes stored codes.
	 */
	SUCCEED_CHANGE_STATUS,
	NOT_SUCCEED_TO_CHANGE_STATUS,
	SUCCEED_TO_UPDATE_COURSE_SCORE,
	SUCCEED_TO_UPDATE_COURSE_DURATION;

	public int getCode() {
		return ordinal();
	}
}
