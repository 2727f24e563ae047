package com.lorlator.core.competency.notification;

/**
 * How the users of a scheduled event are alerted: once for each session, or not at all.
 */
public enum SendMode {

	/**
	 * Unlike AccessLevel there is no per-module mode; new events start per session.
	 */
	SEND_PER_SESSION,
	NOT_SEND;

	/** The mode a new event starts with. */
	public static final SendMode DEFAULT = SEND_PER_SESSION;
}
