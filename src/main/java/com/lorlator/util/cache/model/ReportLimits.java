package com.lorlator.util.cache.model;

/**
 * The source a cached data record was read from (DataRecord).
 */
public class ReportLimits {
}
