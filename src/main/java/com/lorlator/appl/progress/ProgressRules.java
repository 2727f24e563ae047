package com.lorlator.appl.progress;

import java.util.Comparator;

/**
 * The order of course item progress records in a learning plan: required items first, then by
 * the completion status of their activity, then from the worst outcome to the best.
 */
public class ProgressRules {

	/**
	 * Each comparator is consulted only on a tie in those before it, so their order sets
	 * precedence.
	 */
	private final Comparator<CourseItemProgress> order = new RequiredFirstComparator(this)
			.thenComparing(new CompletionStatusComparator(this))
			.thenComparing(new BestToWorstComparator(this));

	public int compare(CourseItemProgress that, CourseItemProgress other) {
		return order.compare(that, other);
	}
}
