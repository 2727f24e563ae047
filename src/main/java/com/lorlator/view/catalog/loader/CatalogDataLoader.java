package com.lorlator.view.catalog.loader;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the user may do with the values of dynamic attributes, by attribute id: a module attribute may be selected
 * where the user's pool permits it and modified where it is granted to the user directly; the attributes of the
 * other scopes may be selected and modified.
 */
public final class CatalogDataLoader {

	/**
	 * Only static methods; not meant to be instantiated.
	 */
	private CatalogDataLoader() {
	}

	public static Map<String, PermissionRecord> loadPermissions(Connection connection, ContextManager contextManager, User user,
			Collection<DynamicAttribute> attributes, AttributeScope scope) {
		Set<String> visible = null;
		Set<String> direct = null;
		// Only the module scope consults the pool; for other scopes both sets stay null.
		if (scope == AttributeScope.MODULE) {
			// With no user, a null id goes to the pool.
			PermittedObjectPool pool = contextManager.getPermittedObjectPool(user == null ? null : user.getUserId(), connection);
			visible = pool.getPermittedAttributeIds(ObjectType.MODULE_ATTRIBUTE);
			direct = pool.getDirectIds(ObjectType.MODULE_ATTRIBUTE);
		}
		Map<String, PermissionRecord> permissions = new HashMap<String, PermissionRecord>();
		for (DynamicAttribute attribute : attributes) {
			String id = attribute.getAttributeId();
			// A null set means no restriction, so select and modify are both granted.
			boolean select = visible == null || visible.contains(id);
			boolean modify = direct == null || direct.contains(id);
			// The middle flag is always false here. Duplicate ids get the same record again.
			permissions.put(id, new PermissionRecord(select, false, modify));
		}
		return permissions;
	}
}
