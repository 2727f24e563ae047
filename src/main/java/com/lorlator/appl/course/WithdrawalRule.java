package com.lorlator.appl.course;

/**
 * How a course lets its learners withdraw: at once, or by a request that waits for an approval.
 */
public final class WithdrawalRule {

	private final boolean immediate;

	public WithdrawalRule(boolean immediate) {
		// False means a withdrawal is a request that waits for an approval.
		this.immediate = immediate;
	}

	/**
	 * When false, a withdrawal waits for approval.
	 */
	public boolean isImmediate() {
		return immediate;
	}
}
