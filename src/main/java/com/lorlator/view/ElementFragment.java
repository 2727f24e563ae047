package com.lorlator.view;

import org.apache.ecs.ElementContainer;

/**
 * A named part of a page: elements written one after the other, without an element around them.
 */
public class ElementFragment extends ElementContainer
{
	private final String name;

	public ElementFragment(String name)
	{
		// Only getName() reads the name.
		this.name = name;
	}

	/** The name of the part. */
	public String getName()
	{
		return name;
	}
}
