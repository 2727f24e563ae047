package com.lorlator.core.dbtasks;

/**
 * The outcome of evaluating a rule for a user: whether its condition matched, whether what it
 * grants is enabled, and the value it found (a completion's id or date), if any.
 */
public class Binding {

	public final boolean matched;
	public final boolean enabled;
	public final String value;
	public final boolean passed;

	public Binding(boolean matched, boolean enabled, String value) {
		this.matched = matched;
		this.enabled = enabled;
		this.value = value;
		// Passes only when both hold: a matched rule that is disabled does not pass.
		this.passed = matched && enabled;
	}
}
