package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

import java.io.Serializable;

/**
 * A basic permission entry representing a entry access permission.
 */
public class PermissionEntry implements Serializable {
    private static final long serialVersionUID = 8232152680251068372L;
    private final String objectId;
    private final ObjectType objectType;
    private final String templateId;
    private final ObjectCategory kind;
    /**
     * Position of this entry, kept as given; the constructor does no range check.
     */
    private final int index;

    public PermissionEntry(
            String objectId, ObjectType objectType, int index, String templateId, ObjectCategory kind) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.index = index;
        this.templateId = templateId;
        this.kind = kind;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public ObjectType getObjectType() {
        return this.objectType;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Returns null for non-template entries, so callers can use the result directly as a template
     * key.
     */
    public String getTemplateIdIfTemplate() {
        return this.isTemplate()?this.templateId:null;
    }

    public ObjectCategory getKind() {
        return this.kind;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isTemplate() {
        return ObjectCategory.TEMPLATE_OBJECT_TYPE.equals(this.kind);
    }
}
