package com.lorlator.appl.allocation;

import java.util.Comparator;

/**
 * Orders resolved allocations by their remaining seats, fewest first.
 */
public final class BuilderWrapper implements Comparator<ScheduleContext> {

	/** The allocator is only passed for its ordering; nothing of it is kept. */
	public BuilderWrapper(Object allocator) {
	}

	@Override
	public int compare(ScheduleContext left, ScheduleContext right) {
		// Integer.compare cannot overflow the way a subtraction of the two values could.
		return Integer.compare(left.getStart(), right.getStart());
	}
}
