package com.lorlator.appl.permission;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * Told when the permissions of an object change: the search index of objects of that kind is
 * marked to be brought up to date.
 */
public class PermissionChangeHandler {

	private final IndexManager indexManager;

	public PermissionChangeHandler(final IndexManager indexManager) {
		this.indexManager = indexManager;
	}

	public void onPermissionsChanged(final ObjectType objectType, final int version, final Connection connection, final String objectId) {
		// Index types are matched by enum name, e.g. an object type named USER marks the USER
		// index; a type with no same-named index marks nothing.
		for (IndexType type : IndexType.values()) {
			if (type.name().equals(objectType.name())) {
				indexManager.update(type);
			}
		}
	}
}
