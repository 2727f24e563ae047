package com.lorlator.util.meta;

/**
 * The configuration of a report, kept in the cache by report type and context.
 */
public class MetaInfo {
}
