package com.lorlator.appl;

/**
 * A result object assembled from a search index document (a user, a news item, a transcript
 * entry...), as filled by the result populators and field accessors.
 */
public interface IndexResult {
}
