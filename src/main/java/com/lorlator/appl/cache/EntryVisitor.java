package com.lorlator.appl.cache;

/**
 * An action applied to a cached value, with an argument: the cache stores the value again after
 * the visit.
 */
public interface EntryVisitor<V, F> {

    /**
     * The visitor changes the record in place, since it returns nothing.
     */
    void visit(V record, F argument);
}
