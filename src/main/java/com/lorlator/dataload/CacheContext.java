package com.lorlator.dataload;

/**
 * The context a record handler of a data load works in.
 */
public interface CacheContext {
}
