package com.lorlator.util.cache.factory;

import java.util.Objects;

/**
 * The tasks of one caller within one scope, as the task manager tracks them.
 */
final class TaskKey {

	private final String callerId;
	private final TaskScope scope;

	TaskKey(final String callerId, final TaskScope scope) {
		this.callerId = callerId;
		this.scope = scope;
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof TaskKey)) {
			return false;
		}
		final TaskKey that = (TaskKey) other;
		// A plain == on the enum scope is enough. Two keys with null callers are equal.
		return Objects.equals(callerId, that.callerId) && scope == that.scope;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so keys work in hash maps.
		return Objects.hash(callerId, scope);
	}
}
