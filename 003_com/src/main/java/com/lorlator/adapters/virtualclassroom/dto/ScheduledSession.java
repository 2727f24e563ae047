/*
 * Immutable snapshot of a scheduled session: id, title, status, start time, location, participant
 * limit and notes. Instances come from the package-private constructor that
 * ScheduledSessionBuilder calls, where the ConstructorMarker argument only selects that overload.
 * The start time is handed out as a fresh copy, so callers cannot change it through the getter.
 */
package com.lorlator.adapters.virtualclassroom.dto;

import com.lorlator.adapters.virtualclassroom.vitero.SessionStatus;

import java.sql.Timestamp;

public class ScheduledSession {

    private static int[] sharedBuffer;

    private final String id;
    private final String title;
    private final SessionStatus status;
    private final Timestamp startTime;
    private final String location;
    /**
     * Boxed so it can stay null when the builder never set a limit.
     */
    private final Integer maxParticipants;
    private final String notes;

    static {
        if (getSharedBuffer() != null) {
            setSharedBuffer(new int[3]);
        }
    }

    private ScheduledSession(String id, String title, SessionStatus status, Timestamp startTime, String location, Integer maxParticipants, String notes) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.startTime = startTime;
        this.location = location;
        this.maxParticipants = maxParticipants;
        this.notes = notes;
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

    public Timestamp getStartTime() {
        // A Timestamp rebuilt from getTime() keeps only millisecond precision, so nanoseconds
        // below a millisecond are dropped from the copy; a null start time stays null.
        return startTime != null ? new Timestamp( startTime.getTime() ) : null;
    }

    public String getLocation() {
        return location;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * {@link ScheduledSessionBuilder} 에서 사용하는 생성자
     */
    ScheduledSession(String id, String title, SessionStatus status, Timestamp startTime, String location,
                     Integer maxParticipants, String notes, ConstructorMarker marker) {
        // The marker is never read, which is why build can pass null for it.
        this(id, title, status, startTime, location, maxParticipants, notes);
    }

    public static void setSharedBuffer(int[] sharedBuffer) {
        ScheduledSession.sharedBuffer = sharedBuffer;
    }

    public static int[] getSharedBuffer() {
        return sharedBuffer;
    }
}
