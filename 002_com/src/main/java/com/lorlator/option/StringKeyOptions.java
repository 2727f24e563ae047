/*
 * Copies the keys of the manager's string-keyed variables into the context's key set, through one
 * shared instance.
 */
package com.lorlator.option;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringKeyOptions
        extends OptionSource {

    public static StringKeyOptions instance = new StringKeyOptions();

    private StringKeyOptions() {
        super(false);
    }

    /**
     * Loads the keys of the string-keyed entries.
     */
    @Override
    public void load(OptionContext context) {

        ContextManager manager = context.getManager();
        boolean enabled = guardEnabled();

        Map stringKeyValues = manager.getVariables().getStringKeys().getMap();

        Set<String> keys = new HashSet<>(stringKeyValues.size());
        for (String key : (Set<String>) stringKeyValues.keySet()) {
            keys.add(key);
            // If the guard is off, only the first key in the map's iteration order is kept.
            if (!enabled) {
                break;
            }
        }
        context.setKeys(keys);
    }
}
