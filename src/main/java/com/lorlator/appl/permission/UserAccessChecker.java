package com.lorlator.appl.permission;

import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * What the user of a session may use and manage: the objects granted to the user in the
 * permitted_object table, read through a {@link PermittedObjectPool} on the caller's connection.
 */
public class UserAccessChecker {

	private final String userId;

	public UserAccessChecker(final String userId) {
		this.userId = userId;
	}

	/**
	 * A new pool is built on every call; the checker holds nothing but the user id, so each check
	 * works on the connection passed in.
	 */
	private PermittedObjectPool pool(final Connection connection) {
		return new PermittedObjectPool(ContextManager.current(), connection, userId);
	}

	/** Whether the user may see and use the object. */
	public boolean canUse(final Connection connection, final String objectId, final ObjectType type) {
		return pool(connection).isPermitted(type, objectId);
	}

	/**
	 * The same as canUse.
	 */
	public boolean isPermitted(final Connection connection, final String objectId, final ObjectType type) {
		return canUse(connection, objectId, type);
	}

	/** Whether the user may edit the object. */
	public boolean canManage(final Connection connection, final String objectId, final ObjectType type) {
		return pool(connection).isEditable(type, objectId);
	}

	/**
	 * Whether the user may see the object of a permission key ("type code:id", as
	 * {@link PermissionChecker#buildKey} makes it).
	 */
	public boolean hasAccess(final Connection connection, final String accessKey) {
		// A null key, or one with no colon, is denied rather than failing. The key is split at the
		// first colon, so any later colons stay in the id.
		final int colon = accessKey == null ? -1 : accessKey.indexOf(':');
		if (colon < 0) {
			return false;
		}
		return canUse(connection, accessKey.substring(colon + 1), ObjectType.fromCode(accessKey.substring(0, colon)));
	}
}
