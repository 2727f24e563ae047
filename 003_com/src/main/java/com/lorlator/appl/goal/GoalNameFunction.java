/*
 * Guava function that maps a goal template to its name, used by GoalListLoader when asking the
 * pool which templates are permitted.
 */
package com.lorlator.appl.goal;

import com.google.common.base.Function;

class GoalNameFunction implements Function<GoalTemplate, String>
{
	final GoalListLoader loader;

	GoalNameFunction(final GoalListLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public String apply(final GoalTemplate goal)
	{
		return goal.getName();
	}
}
