package com.lorlator.appl.reminder;

/**
 * The cache statistics the metrics registry keeps with its counters.
 */
public class ReminderBuffer {
}
