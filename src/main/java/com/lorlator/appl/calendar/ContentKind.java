package com.lorlator.appl.calendar;

/**
 * The kind of content a schedule entry belongs to; facility schedules are ordered before
 * training resource schedules.
 */
public enum ContentKind
{
   /**
    * Declaration order sets ordinal() and compareTo; reordering the constants changes the schedule
    * order.
    */
   FACILITY_SCHEDULE,
   RESOURCES_SCHEDULE
}
