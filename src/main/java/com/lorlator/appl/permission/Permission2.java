package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * The permissions of an object at one access level, as a snapshot taken before the object is
 * copied or imported: the new object is given the same.
 */
public class Permission2 {

	public final String objectId;
	public final ObjectType objectType;
	public final int accessLevel;
	public final boolean inherited;

	/**
	 * Fields are public and final: a snapshot can't change once taken, and is read field by field.
	 */
	public Permission2(String objectId, ObjectType objectType, int accessLevel, boolean inherited) {
		this.objectId = objectId;
		this.objectType = objectType;
		this.accessLevel = accessLevel;
		this.inherited = inherited;
	}
}
