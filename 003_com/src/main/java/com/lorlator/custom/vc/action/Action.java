/*
 * Three single-letter actions, converted to and from their enum names.
 */
package com.lorlator.custom.vc.action;

public enum Action {
    A,
    U,
    D;

    public String getName() {
        return name();
    }

    public static Action fromName(String name) {
        return valueOf(name);
    }
}
