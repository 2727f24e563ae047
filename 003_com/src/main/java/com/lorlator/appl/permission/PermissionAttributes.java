/*
 * Mutable holder of two string maps, attributes and overrides, each stored and returned by
 * reference without copying; either one stays null until its setter is called.
 */
package com.lorlator.appl.permission;

import java.util.Map;

public class PermissionAttributes {
    private Map<String, String> attributes;
    private Map<String, String> overrides;

    public final void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public final Map<String, String> getAttributes() {
        return this.attributes;
    }

    public final void setOverrides(Map<String, String> overrides) {
        this.overrides = overrides;
    }

    public final Map<String, String> getOverrides() {
        return this.overrides;
    }
}
