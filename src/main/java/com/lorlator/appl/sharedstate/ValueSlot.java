package com.lorlator.appl.sharedstate;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A named place for one value that the metrics share between their stores. Until a value is set,
 * or after it is cleared, {@link #get()} answers the slot's initial value; {@link #peek()} answers
 * only a value that was set.
 */
public class ValueSlot
{
    /**
     * Null here means nothing is set, so set(null) behaves like clear().
     */
    private final AtomicReference<Object> value = new AtomicReference<Object>();

    /**
     * Volatile so that a value given to initialize is seen by threads calling get afterwards.
     */
    private volatile Object initial;

    public ValueSlot(Object initial)
    {
        this.initial = initial;
    }

    /** The value set, or the initial value when none is set. */
    public Object get()
    {
        Object current = value.get();
        // Even a null initial value is answered as is: get() can return null.
        return current != null ? current : initial;
    }

    /** The value set, or null when none is set. */
    public Object peek()
    {
        return value.get();
    }

    public void set(Object newValue)
    {
        // Replaces any earlier value without looking at it; the last call wins.
        value.set(newValue);
    }

    /** Makes the given value the one the slot falls back to. */
    public void initialize(Object newInitial)
    {
        this.initial = newInitial;
    }

    /** Drops the value set, so the slot answers its initial value again. */
    public void clear()
    {
        value.set(null);
    }
}
