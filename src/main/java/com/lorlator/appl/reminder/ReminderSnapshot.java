package com.lorlator.appl.reminder;

/**
 * The cache profile the metrics registry keeps with its counters.
 */
public class ReminderSnapshot {
}
