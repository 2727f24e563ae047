/*
 * Immutable pairing of a user id with that user's GroupRole, as Group2 builds it from schema
 * participants.
 */
package com.lorlator.adapters.virtualclassroom.dto;

public class Participant {

    private final int userId;
    private final GroupRole role;

    public Participant(int userId, GroupRole role) {
        this.userId = userId;
        this.role = role;
    }

    public int getUserId() {
        return userId;
    }

    public GroupRole getRole() {
        return role;
    }
}
