package com.lorlator.appl.resourcemanager.item;

import com.lorlator.appl.scheduling.allocation.Allocation;

/**
 * A booking a resource lists among its attributes (the resource manager's summary of it).
 */
public interface ItemSummary extends Allocation {
}
