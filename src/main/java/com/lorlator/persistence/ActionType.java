package com.lorlator.persistence;

/**
 * The kind of record a logged change (insert, update, delete) is about.
 */
public enum ActionType {
	/**
	 * Only name() tells the kinds apart; they carry no codes of their own.
	 */
	APPROVAL_QUEUE_STEP,
	COMPETENCY,
	JOB_PROFILE,
	SUBSCRIPTION,
	TRANSCRIPT,
	TX
}
