package com.lorlator.appl.enrollment4;

/**
 * The run mode the enrollment tree builders check: production unless the test mode is on.
 */
public class TranscriptLoader {

	/**
	 * Volatile, so a change is seen by every thread. False by default, which means production.
	 */
	private static volatile boolean testMode;

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isProduction() {
		return !isTestMode();
	}
}
