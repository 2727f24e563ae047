package com.lorlator.appl.enrollment3;

/**
 * The debugging flags of the rule evaluation, shared by the threads that run it. Empty (none
 * set) until a caller sets them.
 */
public final class DebugFlags {

	private static volatile int[] flags;

	private DebugFlags() {
	}

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] value) {
		flags = value;
	}

	/** Whether any flag is set. */
	public static boolean isEnabled() {
		// The volatile field is read once, so a concurrent setFlags cannot swap the array between
		// the null check and the loop.
		int[] current = flags;
		if (current == null)
			return false;
		for (int flag : current) {
			if (flag != 0)
				return true;
		}
		return false;
	}
}
