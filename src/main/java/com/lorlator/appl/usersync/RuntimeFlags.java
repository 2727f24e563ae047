package com.lorlator.appl.usersync;

/**
 * The diagnostic flag of the user sync row handlers, shared by the threads that run them. Off
 * until a caller sets it.
 */
final class RuntimeFlags {

    /**
     * volatile makes a value written by update visible to the next read on any handler thread,
     * without locking.
     */
    private static volatile boolean primary;

    private RuntimeFlags() {
    }

    static boolean primary() {
        return primary;
    }

    static void update(boolean value) {
        primary = value;
    }
}
