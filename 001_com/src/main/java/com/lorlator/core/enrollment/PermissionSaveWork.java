/*
 * Carries one batch of rows built by PermissionCacheLoader.storePermissions and writes them when
 * run as connection work, through the loader's DAOs. The writes go in a fixed order: new template
 * setups, then grants, then permissions, then link entries.
 */
package com.lorlator.core.enrollment;

import com.lorlator.hierarchy.ConnectionWork;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

class PermissionSaveWork implements ConnectionWork<Void> {
   final List newTemplates;
   final ObjectType objectType;
   final int level;
   final List templateIds;
   final List newPermissions;
   final List objectAssignments;
   final List typeRows;
   final List permissionRows;
   final PermissionCacheLoader owner;

   PermissionSaveWork(PermissionCacheLoader owner, List newTemplates, ObjectType objectType, int level, List templateIds, List newPermissions, List objectAssignments, List typeRows, List permissionRows) {
      this.owner = owner;
      this.newTemplates = newTemplates;
      this.objectType = objectType;
      this.level = level;
      this.templateIds = templateIds;
      this.newPermissions = newPermissions;
      this.objectAssignments = objectAssignments;
      this.typeRows = typeRows;
      this.permissionRows = permissionRows;
   }

   @Override
   public Void perform(Connection connection) {
      PermissionCacheLoader.getTemplateSetupDao(this.owner).insertAll(this.newTemplates);
      PermissionCacheLoader.getObjectDao(this.owner).deleteForObjects(this.objectType, this.level, this.templateIds);
      PermissionCacheLoader.getObjectDao(this.owner).insertGrants(this.newPermissions);
      PermissionCacheLoader.getPermissionDao(this.owner).deletePermissions(this.objectType, this.level, this.templateIds);
      PermissionCacheLoader.getPermissionDao(this.owner).insertPermissions(this.objectAssignments);
      PermissionCacheLoader.getGroupDao(this.owner).insertEntries(this.typeRows);
      PermissionCacheLoader.getGroupDao(this.owner).insertLinks(this.permissionRows);
      // Only for learning objects, the batch ids are also passed to updateLearningObjects with a
      // null value.
      if(this.objectType == ObjectType.LEARNING_OBJECT) {
         PermissionCacheLoader.getPermissionDao(this.owner).updateLearningObjects(this.templateIds, (String)null);
      }

      return null;
   }
}
