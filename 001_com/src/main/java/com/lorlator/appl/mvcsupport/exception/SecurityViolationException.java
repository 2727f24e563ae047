/*
 * Declares a checked exception type that also carries a static boolean flag with a getter, a
 * setter and an inverted query.
 */
package com.lorlator.appl.mvcsupport.exception;

public class SecurityViolationException extends Exception {

    private static boolean initialized;

    static {
        // initialized starts false, so isUninitialized returns true, this test fails, and the flag
        // stays false.
        if (!isUninitialized()) {
            setInitialized(true);
        }
    }

    public static void setInitialized(boolean initialized) {
        SecurityViolationException.initialized = initialized;
    }

    public static boolean getInitialized() {
        return initialized;
    }

    public static boolean isUninitialized() {
        if (!getInitialized()) {
            return true;
        }

        return false;
    }
}
