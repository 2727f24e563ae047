package com.lorlator.view.organization;

/**
 * The column a list of search results is sorted on.
 */
public enum ColumnSortOrder {
    /** The order of the index: the best matches first. */
    INDEX_ORDER
}
