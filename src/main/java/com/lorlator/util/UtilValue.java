package com.lorlator.util;

/**
 * The value of a metric, kept in the cache by name and group.
 */
public class UtilValue {
}
