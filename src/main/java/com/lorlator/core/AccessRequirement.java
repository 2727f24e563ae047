package com.lorlator.core;

/**
 * A right a role must grant: its id in the role tables.
 */
public interface AccessRequirement
{
	/**
	 * The right's id, as the role tables store it.
	 */
	int getId();
}
