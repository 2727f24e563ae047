/*
 * Holds everything createPermissions gathered for one block of ids, and writes it through the
 * setup's four DAOs when JdbcUtils.withTransaction runs perform. Templates are inserted first. For
 * both stored permission tables, a delete for this type, clause and id list comes before the
 * matching insert. Only learning-object blocks finish with an update that passes a null value.
 */
package com.lorlator.core.indexing;

import com.lorlator.db.CheckedTask;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

/**
 * Writes the data collected by {@link PermissionTemplateSetup#createPermissions} 
 * in one transaction.
 */
class PermissionSetupCallback implements CheckedTask<Void> {
	/**
	 * objectId receives the inClause value from createPermissions, objectKeys the block's ids,
	 * grants the related entries and links the template links; each list is kept by reference, not
	 * copied.
	 */
	final PermissionTemplateSetup owner; final List newTemplates; 
	final ObjectType objectType; final int objectId; final List objectKeys; 
	final List permissions; final List permissionRows; final List grants; 
	final List links; 

	PermissionSetupCallback(PermissionTemplateSetup obj, List permiss, ObjectType oType,
			int targetIds, List objKeys, List permString, List permRow, List duplRows,
			List localLinks) {
		owner = obj;
				newTemplates = permiss;
				objectType = oType;
				objectId = targetIds;
				objectKeys = objKeys;
				permissions = permString;
				permissionRows = permRow;
				grants = duplRows;
				links = localLinks;
	}

	@Override
	public Void perform(Connection connection) {
		// New templates go in ahead of the rows built from their keys.
		PermissionTemplateSetup.getTemplateDao(owner).insertAll(newTemplates);
		// Each delete for this type, clause and id list runs before the matching insert, so rows
		// already stored for these ids are cleared rather than kept beside the new ones.
		PermissionTemplateSetup.getPermissionDao(owner).deleteForObjects(objectType, objectId, objectKeys);
		PermissionTemplateSetup.getPermissionDao(owner).insertGrants(permissions);
		PermissionTemplateSetup.getObjectDao(owner).deletePermissions(objectType, objectId, objectKeys);
		PermissionTemplateSetup.getObjectDao(owner).insertPermissions(permissionRows);
		PermissionTemplateSetup.getAclDao(owner).insertEntries(grants);
		PermissionTemplateSetup.getAclDao(owner).insertLinks(links);
		if (objectType == ObjectType.LEARNING_OBJECT) {	
			PermissionTemplateSetup.getObjectDao(owner).updateLearningObjects(objectKeys, (String) null);
		}
		return null;
	}
}
