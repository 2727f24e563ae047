package com.lorlator.appl.user;

/**
 * The scope of users a context state applies to.
 */
public class UserScope {
}
