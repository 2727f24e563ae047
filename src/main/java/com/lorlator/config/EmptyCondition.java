package com.lorlator.config;

/**
 * The condition that no object meets: what a restriction to an empty set of ids comes to.
 */
public final class EmptyCondition implements Condition {

	/**
	 * The only instance, so comparing by identity with it is enough.
	 */
	public static final EmptyCondition INSTANCE = new EmptyCondition();

	private EmptyCondition() {
	}
}
