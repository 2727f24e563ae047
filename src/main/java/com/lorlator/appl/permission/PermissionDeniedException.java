package com.lorlator.appl.permission;

/**
 * Thrown where the user lacks the permission an action needs.
 */
public class PermissionDeniedException extends RuntimeException
{
	private static final long serialVersionUID = 2697741235811473917L;

	public PermissionDeniedException()
	{
		super();
	}

	public PermissionDeniedException(String message)
	{
		super(message);
	}

	/** The user lacks the permission to the object of the given type and id. */
	public PermissionDeniedException(String userId, String objectType, String objectId)
	{
		super("User " + userId + " has no permission to " + objectType + " " + objectId);
	}
}
