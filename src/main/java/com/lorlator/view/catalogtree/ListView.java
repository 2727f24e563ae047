package com.lorlator.view.catalogtree;

/**
 * List view of a catalog tree search (SearchState).
 */
public class ListView {
}
