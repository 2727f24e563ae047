package com.lorlator.appl.enrollment;

/**
 * What a row of an enrollment batch does to its enrollment: enroll, update, mark it as
 * deactivated, or report a shared transcript.
 */
public enum ActionType {
	/**
	 * Each constant names the one action a batch row carries.
	 */
	ACTION_ENROLL,
	ACTION_UPDATE,
	ACTION_MARK_AS_DEACTIVATED,
	ACTION_REPORT_SHARED_TRANSCRIPT
}
