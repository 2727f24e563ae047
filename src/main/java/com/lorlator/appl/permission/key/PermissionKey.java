package com.lorlator.appl.permission.key;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.objects.ObjectType;

/**
 * The id of a permission: the target's key among the permissions (type code and id) and the
 * permission level, e.g. "PERMISSION_TEMPLATE_SETUP:42:1".
 */
public final class PermissionKey {

	private final String targetId;

	private final ObjectType type;

	private final int level;

	public PermissionKey(final String targetId, final ObjectType type, final int level) {
		this.targetId = targetId;
		this.type = type;
		this.level = level;
	}

	public String getKey() {
		// The target's key from buildKey, then a colon and the level: code
		// PERMISSION_TEMPLATE_SETUP, id 42 and level 1 give "PERMISSION_TEMPLATE_SETUP:42:1".
		// Needs a non-null type.
		return PermissionChecker.buildKey(type.getCode(), targetId) + ':' + level;
	}

	public String toId() {
		return getKey();
	}

	@Override
	public String toString() {
		return getKey();
	}
}
