package com.lorlator.appl.allocation;

import java.util.Comparator;

/**
 * Orders resolved allocations by their slack, smallest first.
 */
public final class SlackOrder implements Comparator<ScheduleContext> {

	/** The allocator is only passed for its ordering; nothing of it is kept. */
	public SlackOrder(Object allocator) {
	}

	@Override
	public int compare(ScheduleContext left, ScheduleContext right) {
		// Integer.compare avoids the overflow that a subtraction could hit with large or negative
		// slacks.
		return Integer.compare(left.getSlack(), right.getSlack());
	}
}
