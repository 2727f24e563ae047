package com.lorlator.appl.sharedstate;

/**
 * The highest value recorded for a metric, and the name of the metric it was recorded for.
 */
public final class MaxValueRecord
{
    /**
     * Both fields are final and set once; a new maximum needs a new record.
     */
    private final int value;

    private final String name;

    public MaxValueRecord(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int value()
    {
        return value;
    }

    public String name()
    {
        return name;
    }
}
