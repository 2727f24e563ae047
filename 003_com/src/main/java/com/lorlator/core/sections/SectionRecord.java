/*
 * Immutable package-private holder for one section's twenty values, read back through static
 * accessors that take the record as an argument rather than through instance methods. Every field
 * is final and set once by the constructor, so a record never changes after construction apart
 * from the mutable Timestamp objects it references. The constructor stores each argument as given,
 * with no checks between related values such as start and end times or capacity and seat counts.
 */
package com.lorlator.core.sections;

import java.sql.Timestamp;

class SectionRecord {
    private final String title;
    private final String code;
    private final String description;
    private final Timestamp startTime;
    private final Timestamp endTime;
    private final String location;
    private final int capacity;
    private final String ownerName;
    private final String ownerEmail;
    private final int sortOrder;
    private final boolean active;
    private final boolean visible;
    private final boolean archived;
    private final String notes;
    private final int maxSeats;
    private final String room;
    private final String building;
    private final String campus;
    private final Timestamp createdAt;
    private final String label;

    /**
     * Arguments are positional and several neighbours share a type (three Timestamps, many
     * Strings, three ints, three booleans), so a swapped argument still compiles; callers must
     * follow this exact order.
     */
    SectionRecord(String title, String code, String description, Timestamp startTime, Timestamp endTime, String location, int capacity, String ownerName, String ownerEmail, int sortOrder, boolean active, boolean visible, boolean archived, String notes, int maxSeats, String room, String building, String campus, Timestamp createdAt, String label) {
        this.title = title;
        this.code = code;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.capacity = capacity;
        this.ownerName = ownerName;
        this.ownerEmail = ownerEmail;
        this.sortOrder = sortOrder;
        this.active = active;
        this.visible = visible;
        this.archived = archived;
        this.notes = notes;
        this.maxSeats = maxSeats;
        this.room = room;
        this.building = building;
        this.campus = campus;
        this.createdAt = createdAt;
        this.label = label;
    }

    /**
     * Each static accessor reads one field of the given record, so passing null throws
     * NullPointerException at the field access.
     */
    static String getTitle(SectionRecord record) {
        return record.title;
    }

    static String getCode(SectionRecord record) {
        return record.code;
    }

    static String getDescription(SectionRecord record) {
        return record.description;
    }

    /**
     * Returns the stored Timestamp object itself, not a copy, so a caller that calls setTime on it
     * changes this record's start time too; the same holds for getEndTime and getCreatedAt.
     */
    static Timestamp getStartTime(SectionRecord record) {
        return record.startTime;
    }

    static Timestamp getEndTime(SectionRecord record) {
        return record.endTime;
    }

    static String getLocation(SectionRecord record) {
        return record.location;
    }

    /**
     * Capacity and getMaxSeats read two independent fields, and nothing here ties one value to the
     * other.
     */
    static int getCapacity(SectionRecord record) {
        return record.capacity;
    }

    static String getOwnerName(SectionRecord record) {
        return record.ownerName;
    }

    static String getOwnerEmail(SectionRecord record) {
        return record.ownerEmail;
    }

    static int getSortOrder(SectionRecord record) {
        return record.sortOrder;
    }

    /**
     * The three flags are stored separately, so any combination, including active and archived
     * together, can be held.
     */
    static boolean getActive(SectionRecord record) {
        return record.active;
    }

    static boolean getVisible(SectionRecord record) {
        return record.visible;
    }

    static boolean getArchived(SectionRecord record) {
        return record.archived;
    }

    static String getNotes(SectionRecord record) {
        return record.notes;
    }

    static int getMaxSeats(SectionRecord record) {
        return record.maxSeats;
    }

    static String getRoom(SectionRecord record) {
        return record.room;
    }

    static String getBuilding(SectionRecord record) {
        return record.building;
    }

    static String getCampus(SectionRecord record) {
        return record.campus;
    }

    static Timestamp getCreatedAt(SectionRecord record) {
        return record.createdAt;
    }

    static String getLabel(SectionRecord record) {
        return record.label;
    }
}
