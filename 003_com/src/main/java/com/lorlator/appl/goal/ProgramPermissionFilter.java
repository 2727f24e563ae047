/*
 * Mapper that keeps a goal record only when its key is a permitted goal program, checking through
 * ProgramPermissionChecker on each call.
 */
package com.lorlator.appl.goal;

import com.lorlator.util.Mapper;

public class ProgramPermissionFilter implements Mapper<GoalRecord, Boolean>
{
	private final ProgramPermissionChecker permissions;

	public ProgramPermissionFilter(ProgramPermissionChecker permissions)
	{
		this.permissions = permissions;
	}

	@Override
	public Boolean apply(GoalRecord goal)
	{
		return permissions.isPermitted(goal.getKey());
	}

}
