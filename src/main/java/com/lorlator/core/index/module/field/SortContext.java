package com.lorlator.core.index.module.field;

/**
 * Sort context; owner of the ordinal comparator source.
 */
class SortContext {
}
