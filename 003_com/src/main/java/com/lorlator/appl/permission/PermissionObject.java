package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * Common interface of object instances.
 */
public interface PermissionObject {
	/**
	 * Identifies the instance by type and id together, since ids alone may repeat across types.
	 */
	public ObjectType getObjectType();
	public String getObjectId();
}
