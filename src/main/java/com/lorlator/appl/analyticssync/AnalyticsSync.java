package com.lorlator.appl.analyticssync;

/**
 * Owner of the row mappers that build the analytics sync records (StringListRowMapper and the others).
 */
public class AnalyticsSync
{
}
