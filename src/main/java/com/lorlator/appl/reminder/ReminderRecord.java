package com.lorlator.appl.reminder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reminder of one recipient: the recipient's name and the items (id and title) it reminds
 * of, in the order they were added.
 */
public class ReminderRecord {

    private final String name;

    /**
     * A LinkedHashMap keeps items in the order added. Adding an id again replaces its title but
     * keeps the id's first place.
     */
    private final Map<String, String> items = new LinkedHashMap<String, String>();

    public ReminderRecord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addItem(String id, String title) {
        items.put(id, title);
    }

    /** The titles of the items, by item id. */
    public Map<String, String> getItems() {
        // A read-only view: callers see later additions but cannot change the items through it.
        return Collections.unmodifiableMap(items);
    }
}
