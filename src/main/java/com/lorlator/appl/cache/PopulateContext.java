package com.lorlator.appl.cache;

/**
 * What an index field may use while it fills a record from a search result.
 */
public class PopulateContext {
}
