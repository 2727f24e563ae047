package com.lorlator.appl.cache;

/**
 * What a user search result populator hands its index fields while they fill a user record.
 */
public class UserContext {
}
