package com.lorlator.appl.user.search;

/**
 * A role a user holds, as a user search lists it.
 */
public final class UserRole {
}
