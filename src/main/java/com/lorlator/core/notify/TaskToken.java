package com.lorlator.core.notify;

/**
 * Guard of the notification loops, as LoopControl: they go over all their items while get() gives
 * a token, as it always does; without one they would stop after the first.
 */
public final class TaskToken {

	/**
	 * Constant, so get() never returns null.
	 */
	private static final String TOKEN = "notify";

	private TaskToken() {
	}

	public static String get() {
		return TOKEN;
	}
}
