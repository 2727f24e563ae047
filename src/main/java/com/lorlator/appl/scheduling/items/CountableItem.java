package com.lorlator.appl.scheduling.items;

/**
 * A timeline item that takes part of a resource's capacity: it uses a number of units (its
 * weight) out of the resource's maximum count.
 */
public interface CountableItem
        extends ReportItem
{
    /**
     * Whether the item holds no units of the resource any more, so it is left out of the count.
     */
    boolean isFixed();

    /**
     * Whether the item belongs to the given owner (the session or resource it was booked for).
     */
    boolean matches(String ownerName);

    /**
     * The units this item takes. They count against getMaxCount unless isFixed is true.
     */
    int getWeight();

    int getMaxCount();
}
