package com.lorlator.core.jdbc;

/**
 * Record store; owner of the row callbacks of this package.
 */
class RecordStore {
}
