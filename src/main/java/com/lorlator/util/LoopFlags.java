package com.lorlator.util;

/**
 * Shared switches that loops read before they start: a loop runs on while the continue flag is set
 * and stops after its first pass once the break flag is set.
 */
public final class LoopFlags {

	/**
	 * The field is volatile, so a flag set in one thread is seen by loops running in others.
	 */
	private static volatile boolean breakFlag = false;

	/**
	 * This starts true and the break flag starts false, so loops run fully until told otherwise.
	 */
	private static volatile boolean continueFlag = true;

	private LoopFlags() {
	}

	public static boolean getBreakFlag() {
		return breakFlag;
	}

	public static void setBreakFlag(final boolean value) {
		breakFlag = value;
	}

	public static boolean getContinueFlag() {
		return continueFlag;
	}

	/** True while loops are to run to their end. */
	public static boolean keepGoing() {
		return continueFlag;
	}

	/** True when loops are to stop after their first pass. */
	public static boolean stopEarly() {
		return breakFlag;
	}
}
