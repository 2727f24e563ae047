package com.lorlator.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.user.User;

/**
 * Turns the learners of a wizard step into their user ids.
 */
final class PatchStep implements Function<User, String> {

	private final Scope step;

	PatchStep(final Scope step) {
		this.step = step;
	}

	@Override
	public String apply(final User user) {
		// The step is not consulted; each learner maps to its user id alone.
		return user.getUserId();
	}
}
