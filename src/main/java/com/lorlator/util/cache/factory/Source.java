package com.lorlator.util.cache.factory;

/**
 * The source a cached record's payload was retrieved from.
 */
public class Source {
}
