package com.lorlator.core.data;

import com.lorlator.appl.user.User;

/**
 * The {@link UserEntry} class holds the label, owner and note of an entry
 * that belongs to a {@link Store}.
 */
public class UserEntry {

    /**
     * Optional label assigned to this user entry
     */
    private String label;

    /**
     * The owner associated with the user entry
     */
    private User owner;

    /**
     * Optional note associated with the user entry
     */
    private String note;

    /**
     * The store that owns this user entry
     */
    final Store store;

    /**
     * Constructs a {@link UserEntry} instance with the specified parameters
     * @param store The store that owns this user entry
     * @param label Optional label assigned to this user
     * @param owner The owner associated with the user entry
     * @param note Optional note associated with the user entry
     */
    UserEntry(Store store, String label, User owner, String note) {
        this.store = store;
        this.label = label;
        this.owner = owner;
        this.note = note;
    }

    /**
     * Returns the optional label assigned to this user entry
     * @return The optional label assigned to this user entry
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Sets the optional label assigned to this user entry, null is permitted
     * @param label The optional label assigned to this user entry
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the owner associated with this user entry
     * @return The owner associated with this user entry
     */
    public User getOwner() {
        return this.owner;
    }

    /**
     * Sets the owner associated with this user entry
     * @param owner The owner associated with this user entry
     */
    public void setOwner(User owner) {
        this.owner = owner;
    }

    /**
     * Returns the optional note associated with this user entry
     * @return The optional note associated with this user entry
     */
    public String getNote() {
        return this.note;
    }

    /**
     * Sets the optional note associated with this user entry, null is permitted
     * @param note The optional note associated with this user entry
     */
    public void setNote(String note) {
        this.note = note;
    }

}
