package com.lorlator.appl;

/**
 * A record read back from a search index (a catalog entry, a news item, a search result ...),
 * which the index fields and binders fill in.
 */
public interface SearchHit {
}
