package com.lorlator.appl.cache;

/**
 * The application's cache of settings and lookups.
 */
public class AppCache {
}
