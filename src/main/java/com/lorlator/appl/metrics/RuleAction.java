package com.lorlator.appl.metrics;

import com.lorlator.appl.sharedstate.MaxValueRecord;
import com.lorlator.appl.sharedstate.ValueSlot;

/**
 * The shared slots of the registry: the highest value recorded and the registry's timestamp.
 */
final class RuleAction
{
    /**
     * Starts with a record of 0 rather than null, so a reader before any update still finds a
     * record.
     */
    private static final ValueSlot MAX_RECORD = new ValueSlot(new MaxValueRecord(0, null));

    /**
     * Holds a Long from the start, 0 until set.
     */
    private static final ValueSlot TIME = new ValueSlot(0L);

    private RuleAction()
    {
    }

    static ValueSlot maxRecordSlot()
    {
        return MAX_RECORD;
    }

    static ValueSlot timeSlot()
    {
        return TIME;
    }
}
