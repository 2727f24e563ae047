package com.lorlator.core.store;

import java.sql.Timestamp;

/**
 * An item read by the item row mapper (ItemRowMapper): its code, title, description, id and
 * the time it was last modified.
 */
public class Item2 {
    /**
     * These fields are public and unchecked, and each stays null until set.
     */
    public String code;
    public String title;
    public String description;
    public String id;
    public Timestamp modified;
}
