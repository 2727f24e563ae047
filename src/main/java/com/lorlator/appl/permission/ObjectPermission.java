package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * One permission on an object: the entry of the object's access list that gives it (by name), and
 * the permission value the entry grants.
 */
public class ObjectPermission {

	private final int objectId;
	private final String name;
	private final ObjectType objectType;
	private final String permission;
	private final String templateId;

	public ObjectPermission(int objectId, String name, ObjectType objectType, String permission, String templateId) {
		this.objectId = objectId;
		this.name = name;
		this.objectType = objectType;
		this.permission = permission;
		this.templateId = templateId;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public String getPermission() {
		return permission;
	}

	public String getTemplateId() {
		return templateId;
	}

	/** Whether the entry grants a permission at all. */
	public boolean isGranted() {
		return permission != null;
	}

	/** Whether the entry lets the object be changed: an access of 2 (edit) and up. */
	public boolean canModify() {
		// Anything from 2 up counts, e.g. "3" allows a change, "1" doesn't.
		return accessLevel() >= 2;
	}

	/** Whether the entry lets the object be deleted: as changing it, edit access. */
	public boolean canDelete() {
		// Deleting takes no higher level than changing.
		return canModify();
	}

	/**
	 * A null or non-numeric permission counts as level 0, which allows no change; spaces are
	 * trimmed, so " 2 " is 2.
	 */
	private int accessLevel() {
		if (permission == null) {
			return 0;
		}
		try {
			return Integer.parseInt(permission.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
