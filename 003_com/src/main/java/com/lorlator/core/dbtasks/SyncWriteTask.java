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

	SyncWriteTask(final PermissionSync paramPermissionSync, final List paramList1, final ObjectType paramObjectType, final int paramInt, final List paramList2, final List paramList3, final List paramList4, final List paramList5, final List paramList6) {
		this.owner = paramPermissionSync;
		this.templates = paramList1;
		this.objectType = paramObjectType;
		this.objectId = paramInt;
		this.permissionHandles = paramList2;
		this.newTemplates = paramList3;
		this.newPermissions = paramList4;
		this.newTemplateLinks = paramList5;
		this.removedEntries = paramList6;
	}

	@Override
	public Void perform(final Connection paramConnection) {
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
