/*
 * Keeps one MeetingScheduleBuilder and one MeetingMetaDataBuilder together as a mutable pair;
 * either may be null, and both are stored by plain assignment.
 */
package com.lorlator.adapters.virtualclassroom.request;

public class ParticipantPair {
    private MeetingScheduleBuilder first;
    private MeetingMetaDataBuilder second;

    public ParticipantPair(MeetingScheduleBuilder first, MeetingMetaDataBuilder second) {
        this.first = first;
        this.second = second;
    }

    public MeetingScheduleBuilder getFirst() {
        return this.first;
    }

    public void setFirst(MeetingScheduleBuilder value) {
        this.first = value;
    }

    public MeetingMetaDataBuilder getSecond() {
        return this.second;
    }

    public void setSecond(MeetingMetaDataBuilder value) {
        this.second = value;
    }
}
