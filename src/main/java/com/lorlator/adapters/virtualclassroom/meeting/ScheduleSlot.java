package com.lorlator.adapters.virtualclassroom.meeting;

/**
 * The schedule slot a meeting record is held in.
 */
public final class ScheduleSlot {
}
