/*
 * Guava function that turns a template id into a permission key string by building a PermissionKey
 * from the id and the object type and access level fixed at construction.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Function;
import com.lorlator.appl.permission.key.PermissionKey;
import com.lorlator.objects.ObjectType;

class PermissionKeyFunction implements Function<String, String> {

	final ObjectType permissionType;

	final int permissionLevel;

	final PermissionSync owner;

	PermissionKeyFunction(PermissionSync v, ObjectType cType, int accessLevel) {
		this.owner = v;
		this.permissionType = cType;
		this.permissionLevel = accessLevel;
	}

	@Override
	public String apply(String templateId) {
		// PermissionSync.toPermissionIds maps lists of template ids through this function, for
		// example with type PERMISSION_TEMPLATE_SETUP and level 1.
		final PermissionKey templateKey = new PermissionKey(templateId, this.permissionType, this.permissionLevel);
		return templateKey.getKey();
	}

}
