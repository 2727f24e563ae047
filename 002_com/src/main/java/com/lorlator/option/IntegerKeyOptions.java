/*
 * Turns the integer keys of the manager's integer-keyed variables into strings and sets them as
 * the context's keys, through one shared instance.
 */
package com.lorlator.option;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IntegerKeyOptions
        extends OptionSource {

    private IntegerKeyOptions() {
        super(false);
    }

    public static IntegerKeyOptions instance = new IntegerKeyOptions();

    /**
     * Loads the {@code Integer} keys of the integer-keyed entries as strings.
     */
    @Override
    public void load(OptionContext context) {

        ContextManager manager = context.getManager();
        boolean enabled = guardEnabled();

        Map intKeyValues = manager.getVariables().getIntegerKeys().getMap();

        Set<String> keys = new HashSet<>(intKeyValues.size());
        for (Integer integerKey : (Set<Integer>) intKeyValues.keySet()) {
            keys.add(integerKey.toString());
            // If the guard is off, the loop stops after one key, so a map with keys 3 and 7 yields
            // either "3" or "7", depending on iteration order.
            if (!enabled) {
                break;
            }
        }
        context.setKeys(keys);
    }
}
