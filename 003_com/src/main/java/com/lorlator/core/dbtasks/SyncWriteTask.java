/*
 * Carries out the database writes for one syncPermissions batch as a CheckedTask, reaching the
 * owner's DAOs through PermissionSync's static accessors. perform runs in a fixed order: template
 * inserts, an object-permission delete and then an insert, a permission delete and then an insert,
 * two template-link inserts, and, for LEARNING_OBJECT only, an update with a null value. Every
 * fixed list is passed to the DAO unchanged. The connection argument is not used, because the DAOs
 * already hold the connection they were built with.
 */
package com.lorlator.core.dbtasks;

import java.sql.Connection;
import java.util.List;

import com.lorlator.db.CheckedTask;
import com.lorlator.objects.ObjectType;

class SyncWriteTask implements CheckedTask<Void> {

	final List templates;
	final ObjectType objectType;
	final int objectId;
	final List permissionHandles;
	final List newTemplates;
	final List newPermissions;
	final List newTemplateLinks;
	final List removedEntries;
	final PermissionSync owner;

	SyncWriteTask(final PermissionSync owner, final List templates, final ObjectType objectType, final int objectId, final List permissionHandles, final List newTemplates, final List newPermissions, final List newTemplateLinks, final List removedEntries) {
		this.owner = owner;
		this.templates = templates;
		this.objectType = objectType;
		this.objectId = objectId;
		this.permissionHandles = permissionHandles;
		this.newTemplates = newTemplates;
		this.newPermissions = newPermissions;
		this.newTemplateLinks = newTemplateLinks;
		this.removedEntries = removedEntries;
	}

	@Override
	public Void perform(final Connection connection) {
		PermissionSync.getTemplateDao(this.owner).insertAll(this.templates);
		PermissionSync.getObjectDao(this.owner).deleteForObjects(this.objectType, this.objectId, this.permissionHandles);
		PermissionSync.getObjectDao(this.owner).insertGrants(this.newTemplates);
		PermissionSync.getPermissionDao(this.owner).deletePermissions(this.objectType, this.objectId, this.permissionHandles);
		PermissionSync.getPermissionDao(this.owner).insertPermissions(this.newPermissions);
		PermissionSync.getGroupDao(this.owner).insertEntries(this.newTemplateLinks);
		PermissionSync.getGroupDao(this.owner).insertLinks(this.removedEntries);
		if (this.objectType == ObjectType.LEARNING_OBJECT) {
			PermissionSync.getPermissionDao(this.owner).updateLearningObjects(this.permissionHandles, (String)null);
		}
		return null;
	}
}
