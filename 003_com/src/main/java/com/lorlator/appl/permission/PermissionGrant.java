package com.lorlator.appl.permission;

import com.lorlator.appl.permission.model.PermittedObject;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pairs an entry with an allow or deny outcome; both fields are fixed at construction.
 */
public class PermissionGrant {
    private final PermissionEntry entry;
    private final boolean allowed;

    /** The object whose permissions are set, as the permissions screen edits them. */
    private String objectId;
    private ObjectType objectType;
    private int version;
    private String options;
    private String targetingTemplateId;
    /** The holders of the object and whether each may edit it. */
    private final Map<PermittedObject, Boolean> permittedObjects = new LinkedHashMap<PermittedObject, Boolean>();

    public PermissionGrant(PermissionEntry entry, boolean allowed) {
        this.entry = entry;
        this.allowed = allowed;
    }

    /** The grant, allowed, of the entry of the given object, level, template and kind. */
    public PermissionGrant(String objectId, ObjectType objectType, int index, String templateId, ObjectCategory kind) {
        this(new PermissionEntry(objectId, objectType, index, templateId, kind), true);
    }

    /** The permissions of the object, of the version, under the site's permission options. */
    public PermissionGrant(String objectId, ObjectType objectType, int version, String options) {
        this((PermissionEntry) null, true);
        this.objectId = objectId;
        this.objectType = objectType;
        this.version = version;
        this.options = options;
    }

    /** Reads the holders the object has now. */
    public void load(Connection connection) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT user_id, editable FROM permitted_object WHERE object_type = ? AND object_id = ?")) {
            ps.setString(1, objectType.getCode());
            ps.setString(2, objectId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    permittedObjects.put(new PermittedObject(rs.getString(1), rs.getBoolean(2)), rs.getBoolean(2));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the holders the request sets (viewers and editors, comma-separated ids) and its targeting template. */
    public void readFrom(TransactionContext context) {
        String viewers = context.getStringParameter("viewerIds", null);
        String editors = context.getStringParameter("editorIds", null);
        if (viewers != null || editors != null) {
            permittedObjects.clear();
            putAll(viewers, false);
            putAll(editors, true);
        }
        targetingTemplateId = context.getStringParameter("targetingTemplateId", targetingTemplateId);
    }

    private void putAll(String ids, boolean editable) {
        if (ids == null) {
            return;
        }
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                PermittedObject holder = new PermittedObject(id.trim(), editable);
                permittedObjects.remove(holder);
                permittedObjects.put(holder, editable);
            }
        }
    }

    public Map<PermittedObject, Boolean> getPermittedObjects() {
        return permittedObjects;
    }

    public String getTargetingTemplateId() {
        return targetingTemplateId;
    }

    /** The version the permissions belong to. */
    public int getOwnerId() {
        return version;
    }

    public PermissionEntry getEntry() {
        return this.entry;
    }

    public boolean isAllowed() {
        return this.allowed;
    }
}
