package com.lorlator.appl.catalog.listing;

/**
 * Which items of a catalog listing are shown; items are ordered by the priority of their scope.
 */
public enum CatalogScope {
    /**
     * With one scope, every item has priority 0, and ordering by scope leaves the order as it was.
     */
    ALL(0);

    private final int priority;

    CatalogScope(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
