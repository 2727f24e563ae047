package com.lorlator.custom.porsche.attributes;

/**
 * The flag the attribute group loops read before they start: it is non-null, so the loops that
 * check it for null run in full.
 */
final class RuntimeFlags {

    /**
     * Final and never reassigned, so every call returns the same instance.
     */
    private static final String current = "";

    private RuntimeFlags() {
    }

    static String current() {
        return current;
    }
}
