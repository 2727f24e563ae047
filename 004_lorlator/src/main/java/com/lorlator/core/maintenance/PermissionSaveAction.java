/*
 * Writes one batch of permission-template changes, built by
 * PermissionTemplateSync.applyPermissions, through the DAOs owned by that sync object. The
 * constructor only stores what it is given. perform then runs deletes and inserts in a fixed order
 * when applyPermissions passes the action to JdbcUtils.inTransaction as a ConnectionCallback.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

class PermissionSaveAction implements ConnectionCallback<Void> {
    final List<PermissionTemplate> newTemplates;
    final ObjectType objectType;
    final int objectId;
    final List<PermissionGrant> grants;
    final List<String> templates;
    final List templatePermissions;
    final List templateLinks;
    final List extraPermissions;
    final PermissionTemplateSync owner;

    /**
     * Parameters are stored under other names: objectOids becomes templates, templateGrants
     * becomes grants, newPermissions becomes templatePermissions, newLinks becomes templateLinks,
     * and permissionsToSave becomes extraPermissions. The lists are kept by reference, not copied.
     */
    PermissionSaveAction(PermissionTemplateSync owner, List<PermissionTemplate> newTemplates, ObjectType objectType, int objectId, List<String> objectOids, List<PermissionGrant> templateGrants, List newPermissions, List newLinks, List permissionsToSave) {
        this.owner = owner;
        this.newTemplates = newTemplates;
        this.objectType = objectType;
        this.objectId = objectId;
        this.grants = templateGrants;
        this.templates = objectOids;
        this.templatePermissions = newPermissions;
        this.templateLinks = newLinks;
        this.extraPermissions = permissionsToSave;
    }

    @Override
    public Void perform(Connection connection) {
        // New templates are written before the grant, permission and link rows in the later calls
        // of this method.
        PermissionTemplateSync.getTemplateDao(this.owner).insertAll(this.newTemplates);
        // On each DAO, the delete for this object type, object id and batch ids runs before that
        // DAO's insert.
        PermissionTemplateSync.getObjectPermissionDao(this.owner).deleteForObjects(this.objectType, this.objectId, this.templates);
        PermissionTemplateSync.getObjectPermissionDao(this.owner).insertGrants(this.grants);
        PermissionTemplateSync.getPermissionDao(this.owner).deletePermissions(this.objectType, this.objectId, this.templates);
        PermissionTemplateSync.getPermissionDao(this.owner).insertPermissions(this.templatePermissions);
        PermissionTemplateSync.getTemplateLinkDao(this.owner).insertEntries(this.templateLinks);
        PermissionTemplateSync.getTemplateLinkDao(this.owner).insertLinks(this.extraPermissions);
        // Only learning objects get this extra update, over the same batch ids, with a null second
        // argument.
        if (this.objectType == ObjectType.LEARNING_OBJECT)
            PermissionTemplateSync.getPermissionDao(this.owner).updateLearningObjects(this.templates, (String) null);
        return null;
    }
}
