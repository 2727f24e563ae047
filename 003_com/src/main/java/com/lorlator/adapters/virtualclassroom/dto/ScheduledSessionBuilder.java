/*
 * Gathers the fields of a ScheduledSession, with id and title fixed at construction and the rest
 * changeable through chained setters, then creates the session with build. The shorter
 * constructors fill defaults: status IN_PROGRESS and a start time taken from Clock.now(). The copy
 * constructor loads an existing session so that some fields can be changed and a new session
 * built, leaving the original as it was.
 */
package com.lorlator.adapters.virtualclassroom.dto;

import com.lorlator.adapters.virtualclassroom.vitero.SessionStatus;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;

public class ScheduledSessionBuilder {

    private final String id;
    private final String title;
    private SessionStatus status;
    private Timestamp startTime;
    private String location;
    private Integer maxParticipants;
    private String notes;

    public ScheduledSessionBuilder(String id, String title) {
        // Passes a null location, so it gets the same defaults as the three-argument form.
        this(id, title, null);
    }

    public ScheduledSessionBuilder(String id, String title, String location) {
        // Participant limit and notes start as null here.
        this(id, title, SessionStatus.IN_PROGRESS, Clock.now(), location, null, null);
    }

    public ScheduledSessionBuilder(String id, String title, SessionStatus status,
                                   Timestamp startTime, String location, Integer maxParticipants, String notes) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.startTime = startTime;
        this.location = location;
        this.maxParticipants = maxParticipants;
        this.notes = notes;
    }

    /**
     * 복사 생성자
     */
    public  ScheduledSessionBuilder(ScheduledSession s) {
        // Reads through the session's getters, so the start time here is a millisecond-precision
        // copy, not the session's own object.
        this(s.getId(), s.getTitle(), s.getStatus(), s.getStartTime(), s.getLocation(), s.getMaxParticipants(), s.getNotes());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public SessionStatus getStatus() {
        return status;
    }

    /**
     * Returns this so calls chain, e.g. new ScheduledSessionBuilder(id,
     * title).setStatus(s).setNotes(n).build().
     */
    public ScheduledSessionBuilder setStatus(SessionStatus status) {
        this.status = status;
        return this;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public ScheduledSessionBuilder setStartTime(Timestamp startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public ScheduledSessionBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public ScheduledSessionBuilder setMaxParticipants(Integer maxParticipants) {
        this.maxParticipants = maxParticipants;
        return this;
    }

    public String getNotes() {
        return notes;
    }

    public ScheduledSessionBuilder setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public ScheduledSession build() {
        // Each call makes a new session from the current values. The builder's Timestamp is passed
        // as is, so the built session holds that same object.
        return new ScheduledSession(id, title, status, startTime, location, maxParticipants, notes, null);
    }
}
