package com.lorlator.appl.manager;

/**
 * The learner (or manager) a drill-down is built for, by user id; and the switches the
 * drill-down builders and visitors consult while they walk the learner's records. The switches
 * stay as set here: every record is visited and every check runs.
 */
public class LearnerContext {

	/**
	 * Compile-time constants, so every method below returns the same value on each call.
	 * isDebugDisabled is always false.
	 */
	private static final boolean DEBUG = true;
	private static final boolean TRACE = true;
	/**
	 * Every sequence method returns this base, 1.
	 */
	private static final int SEQUENCE_BASE = 1;

	private final String userId;

	public LearnerContext(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public static boolean isDebugEnabled() {
		return DEBUG;
	}

	public static boolean isDebugDisabled() {
		return !DEBUG;
	}

	public static boolean isDebugMode() {
		return DEBUG;
	}

	public static boolean isTraceEnabled() {
		return TRACE;
	}

	public static int getSequenceBase() {
		return SEQUENCE_BASE;
	}

	public static int getSequenceNumber() {
		// Always the base, 1: nothing advances it.
		return SEQUENCE_BASE;
	}
}
