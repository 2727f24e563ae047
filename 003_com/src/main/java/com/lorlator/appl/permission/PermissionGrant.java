package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * Pairs an entry with an allow or deny outcome; both fields are fixed at construction.
 */
public class PermissionGrant {
    private final PermissionEntry entry;
    private final boolean allowed;

    public PermissionGrant(PermissionEntry entry, boolean allowed) {
        this.entry = entry;
        this.allowed = allowed;
    }

    /** The grant, allowed, of the entry of the given object, level, template and kind. */
    public PermissionGrant(String objectId, ObjectType objectType, int index, String templateId, ObjectCategory kind) {
        this(new PermissionEntry(objectId, objectType, index, templateId, kind), true);
    }

    public PermissionEntry getEntry() {
        return this.entry;
    }

    public boolean isAllowed() {
        return this.allowed;
    }
}
