package com.lorlator.view.catalog.timeline;

/**
 * The slice of a booking's schedule a timeline item stands for: the lead-in before the event, the
 * event period itself, or the wind-down after it. The lead-in and wind-down are enabled: they are
 * the slices that carry counts of their own.
 */
enum Phase
{
    PRE_PROCESSING(true),
    EVENT_PERIOD(false),
    POST_PROCESSING(true);

    /**
     * True for the lead-in and wind-down slices; false only for EVENT_PERIOD.
     */
    final boolean enabled;

    Phase(boolean enabled)
    {
        this.enabled = enabled;
    }
}
