package com.lorlator.appl;

/**
 * A hit of a search over one of the application's indexes; the index fields apply their values
 * to it.
 */
public interface SearchResult {
}
