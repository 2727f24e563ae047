package com.lorlator.appl.goal;

/**
 * A goal template users can build goals from: its name, which is also the id it is permitted by,
 * and whether the current user is permitted to use it.
 */
public class GoalTemplate
{
	private final String name;
	/**
	 * False until setPermitted runs; the name doubles as the id permission is granted on.
	 */
	private boolean permitted;

	public GoalTemplate(final String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPermitted(final boolean permitted)
	{
		this.permitted = permitted;
	}
}
