package com.lorlator.api.rest.jobprofile.service;

/**
 * Which job profiles a listing covers: those associated with the user, those not associated,
 * or all of them.
 */
public enum Category {
    ASSOCIATED,
    UNASSOCIATED,
    ALL;

    /**
     * The key of the category a listing takes when none is given: the associated profiles.
     */
    public static String defaultKey() {
        // Returns "ASSOCIATED"; valueOf of that key gives the constant back.
        return ASSOCIATED.name();
    }
}
