/*
 * Holds one named item's score and active flag as a mutable value object; the constructor sets all
 * three fields, and each can be changed later through its setter.
 */
package com.lorlator.adapters.virtualclassroom.tracking.model;

public final class ItemRecord {
    private Integer score;
    private String name;
    private boolean active;

    public final String getName() {
        return this.name;
    }

    public final Integer getScore() {
        return this.score;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * The score is a boxed Integer, so null is accepted here and getScore can return null.
     */
    public final void setScore(Integer score) {
        this.score = score;
    }

    public ItemRecord(String name, Integer score, boolean active) {
        this.name = name;
        this.score = score;
        this.active = active;
    }
}
