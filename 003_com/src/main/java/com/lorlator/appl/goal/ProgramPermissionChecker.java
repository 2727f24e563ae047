/*
 * Wraps a PermissionChecker and a connection so that goal-program permission calls need only a
 * name. Every method passes ObjectType.GOAL_PROGRAM. All except the call that stores names also
 * pass the held connection.
 */
package com.lorlator.appl.goal;

import java.sql.Connection;
import java.util.Set;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.objects.ObjectType;

public class ProgramPermissionChecker
{
	private final PermissionChecker permissionManager;
	private final Connection connection;
	
	public ProgramPermissionChecker(PermissionChecker permissionManager, Connection connection)
	{
		this.permissionManager = permissionManager;
		this.connection = connection;
	}

	public void syncProgramGoal()
	{
		// syncProgramGoal reloads the permitted names through the connection and hands the result
		// back to the checker with setPermittedNames.
		Set<String> programNames = permissionManager.loadPermittedNames(connection, ObjectType.GOAL_PROGRAM);
		permissionManager.setPermittedNames(ObjectType.GOAL_PROGRAM, programNames);
	}

	public boolean isPermitted(String name)
	{
		return permissionManager.isPermitted(connection, name, ObjectType.GOAL_PROGRAM);
	}
	
	public boolean canManage(String name)
	{
		return permissionManager.canManage(connection, name, ObjectType.GOAL_PROGRAM);
	}

	public Set<String> getPermittedNames()
	{
		return permissionManager.getPermittedNames(connection, ObjectType.GOAL_PROGRAM);
	}

}
