package com.lorlator.appl.permission;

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

    public PermissionEntry getEntry() {
        return this.entry;
    }

    public boolean isAllowed() {
        return this.allowed;
    }
}
