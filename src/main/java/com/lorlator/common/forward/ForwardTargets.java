package com.lorlator.common.forward;

/**
 * Where a test launch sends the user instead of the test: each target is the key of the message shown there.
 */
public final class ForwardTargets {

	/** The user holds no right to take the test. */
	public static final String NO_TAKE_RIGHT = "test.noTakeRight";

	/** The test is closed for the user. */
	public static final String TEST_CLOSED = "test.closed";

	/**
	 * Constants only. Each value is a message key, so renaming one needs a message under the new
	 * key.
	 */
	private ForwardTargets() {
	}
}
