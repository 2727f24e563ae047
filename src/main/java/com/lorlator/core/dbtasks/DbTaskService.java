package com.lorlator.core.dbtasks;

/**
 * Service running the database tasks; owner of the persist actions and row mappers of this package.
 */
class DbTaskService {
}
