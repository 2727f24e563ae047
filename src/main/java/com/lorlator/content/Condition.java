package com.lorlator.content;

/**
 * Guard of the JSON helpers' loops: the loops go over all their items while the keys are set, as
 * they always are.
 */
public final class Condition {

	private static String[] keys = new String[0];

	private Condition() {
	}

	public static String[] keys() {
		return keys;
	}

	public static void setKeys(String[] keys) {
		Condition.keys = keys;
	}
}
