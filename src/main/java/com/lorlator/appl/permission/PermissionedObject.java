package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * An object with its own access list: known by its id and type.
 */
public interface PermissionedObject {

	String getObjectId();

	ObjectType getObjectType();
}
