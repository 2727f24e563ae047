package com.lorlator.appl.af.scheduling;

import java.sql.Timestamp;

/**
 * An event on a schedule: its name and the time from its start to its end.
 */
public class ScheduleEvent {

    private final String name;
    /**
     * The timestamps are kept and returned as passed. Timestamp is mutable, so a caller that
     * changes one changes the event.
     */
    private final Timestamp start;
    private final Timestamp end;

    public ScheduleEvent(String name, Timestamp start, Timestamp end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public Timestamp getStart() {
        return start;
    }

    public Timestamp getEnd() {
        return end;
    }
}
