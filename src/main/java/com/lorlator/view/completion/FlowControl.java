package com.lorlator.view.completion;

/**
 * The render marker of the completion pages: the stop token their loops consult (none while a page
 * renders its normal course, so every entry is drawn) and the step last recorded after a row was
 * built.
 */
final class FlowControl {

	/**
	 * Both fields are volatile, so a value written by one thread is seen by rendering threads
	 * without locking.
	 */
	private static volatile String token;
	private static volatile String lastStep;

	private FlowControl() {
	}

	/** The stop token; null while rendering runs its normal course. */
	static String getToken() {
		return token;
	}

	/** Records the step just done. */
	static void record(final String step) {
		lastStep = step;
	}
}
