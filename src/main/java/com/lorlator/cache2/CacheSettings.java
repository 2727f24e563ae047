package com.lorlator.cache2;

/**
 * The settings a cache or a record handler of a data load works with.
 */
public interface CacheSettings {
}
