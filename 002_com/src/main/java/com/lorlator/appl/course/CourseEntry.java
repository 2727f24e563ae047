/*
 * Course entry value holder that pairs a code and title with a date window and a replaceable owner
 * context; the start time, sequence, access level and the active, locked and hidden flags are all
 * read from that window.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.ContextInfo;

import java.sql.Timestamp;

public class CourseEntry {
    private final String code;
    private final String title;
    /**
     * Built once in a constructor and never replaced; every schedule and access getter delegates
     * to it.
     */
    private final DateWindow window;

    /**
     * The only mutable field; setOwner replaces it after construction.
     */
    private ContextInfo owner;

    public CourseEntry(final String code, final String title, final Timestamp startTime, final Integer sequence, final ContextInfo owner) {
        this.code = code;
        this.title = title;
        this.window = new DateWindow(startTime, sequence);
        this.owner = owner;
    }

    /**
     * Same as the five-argument constructor, but the access level is passed into the date window.
     */
    public CourseEntry(final String code, final String title, final Timestamp startTime, final Integer sequence, final AccessLevel accessLevel, final ContextInfo owner) {
        this.code = code;
        this.title = title;
        this.window = new DateWindow(startTime, sequence, accessLevel);
        this.owner = owner;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Timestamp getStartTime() {
        return window.getStartTime();
    }

    public Integer getSequence() {
        return window.getSequence();
    }

    public AccessLevel getAccessLevel() {
        return window.getAccessLevel();
    }

    public boolean isActive() {
        return window.isActive();
    }

    public boolean isLocked() {
        return window.isLocked();
    }

    public boolean isHidden() {
        return window.isHidden();
    }

    public ContextInfo getOwner() {
        return owner;
    }

    public DateWindow getWindow() {
        return window;
    }

    public void setOwner(final ContextInfo owner) {
        this.owner = owner;
    }
}
