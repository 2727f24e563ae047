package com.lorlator.appl.user.search;

/**
 * One entry of a user's request history, as kept in a user profile.
 */
public class RequestEntry {
}
