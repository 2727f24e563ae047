package com.lorlator.dao.binders;

/**
 * Source of the question columns; owner of the column predicates of this package.
 */
class ColumnSource {
}
