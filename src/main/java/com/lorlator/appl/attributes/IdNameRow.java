package com.lorlator.appl.attributes;

/**
 * A row of an id and a name.
 */
public final class IdNameRow {

    /**
     * Immutable: both values are fixed at construction.
     */
    private final int id;
    private final String name;

    public IdNameRow(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
