package com.lorlator.core.store;

/**
 * Owner of the item row readers (StringRowCollector, ItemRowMapper).
 */
public class ItemQuery {
}
