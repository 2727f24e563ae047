package com.lorlator.appl.user.search;

/**
 * One result of a user search.
 */
public class UserSearchResult {
}
