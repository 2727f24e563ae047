package com.lorlator.appl.resourcemanager.item;

/**
 * An item a resource lists among its attributes (the resource manager's summary of it).
 */
public interface ItemSummary {
}
