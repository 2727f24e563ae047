/*
 * Stateless Guava function mapping a goal template to its name, without the loader reference that
 * GoalNameFunction holds.
 */
package com.lorlator.appl.goal;

import com.google.common.base.Function;

final class RawGoalNameFunction implements Function<GoalTemplate, String>
{
	@Override
	public String apply(final GoalTemplate goal)
	{
		return goal.getName();
	}
}
