/*
 * Holds a module's name, description, active flag, owning ButtonLayout and path, plus four lists
 * (entries, tags, notes, aliases) that start empty and are filled by callers through the getters.
 * Construction may also change shared EnvironmentHelper state, so creating a descriptor has a side
 * effect.
 */
package com.lorlator.appl.common;

import com.lorlator.config.ButtonLayout;
import com.lorlator.util.KeyValue;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class ModuleDescriptor {

    private final String name;
    private final String description;
    private final boolean active;
    /**
     * owner and path are package-private, so code in this package can read them without the
     * getters.
     */
    final ButtonLayout owner;
    private final List<KeyValue> entries;
    private final List<String> tags;
    private final List<String> notes;
    private final List<String> aliases;
    final String path;
    private static final String lookupKey = "".intern();


    public ModuleDescriptor(String name, String description, boolean active, ButtonLayout owner, String path) {
        this.name = name;
        this.description = description;
        this.active = active;
        this.owner = owner;
        String title = EnvironmentHelper.getValue();
        this.path = path;
        this.entries = new ArrayList();
        this.tags = new ArrayList();
        this.notes = new ArrayList();
        this.aliases = new ArrayList();

        // Only when ViewContext reports no flag does construction overwrite the shared
        // EnvironmentHelper value with lookupKey; otherwise that value is left alone.
        if (ViewContext.getFlag() == null) {
            EnvironmentHelper.setValue(lookupKey);
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the held list itself, so additions by callers change this descriptor; the other list
     * getters behave the same way.
     */
    public List<KeyValue> getEntries() {
        return entries;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getNotes() {
        return notes;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public ButtonLayout getOwner() {
        return owner;
    }

    public String getPath() {
        return path;
    }
}
