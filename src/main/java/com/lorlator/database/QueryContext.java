package com.lorlator.database;

/**
 * Query context; owner of the result set extractors of this package.
 */
class QueryContext {
}
