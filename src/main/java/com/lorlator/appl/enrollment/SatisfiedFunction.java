package com.lorlator.appl.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.ScheduleContext;

/**
 * Maps a result of the result cache to whether it is satisfied.
 */
final class SatisfiedFunction implements Function<ScheduleContext, Boolean> {

	/** The cache is only passed by its caller; the result alone is read. */
	SatisfiedFunction(Object cache) {
	}

	@Override
	public Boolean apply(ScheduleContext result) {
		// A null result throws NullPointerException. "Satisfied" is read from isEnabled().
		return result.isEnabled();
	}
}
