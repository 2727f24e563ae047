package com.lorlator.adapters.virtualclassroom.dto;

/**
 * The role of a member in a virtual classroom group, held as the code the classroom service uses.
 */
public final class GroupRole {

    private final int code;

    private GroupRole(int code) {
        this.code = code;
    }

    public static GroupRole fromValue(int value) {
        // Any int is accepted and each call makes a new instance, so compare codes, not instances.
        return new GroupRole(value);
    }

    public int getCode() {
        return code;
    }
}
