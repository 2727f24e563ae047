package com.lorlator.core.index;

/**
 * Indexable object from which to add or update documents.
 */
public interface IndexedEntity {

    String getId();

    public String getName();

}
