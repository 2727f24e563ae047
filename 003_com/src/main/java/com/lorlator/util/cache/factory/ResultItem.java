/*
 * Marker interface with no methods, the element type of task results.
 */
package com.lorlator.util.cache.factory;

public interface ResultItem {}
