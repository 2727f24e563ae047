package com.lorlator.appl.analyticssync;

/**
 * Owner of the timestamp filters of the analytics sync (TimestampAfterPredicate, AccessFilterPredicate).
 */
public class JdbcExecutor
{
}
