/*
 * Holds timing for one session: name, CourseStatus, optional linked CourseStatus, zone string,
 * start Timestamp and capacity, with plain getters and setters. A static int array shared with
 * MeetingSchedule starts as null, and MeetingSchedule's constructor may replace it with a
 * five-element array. From then on every SessionTiming constructor passes errorMessage to
 * ViewContext.showError. Only whether the reference is null is tested, never the array's contents.
 */
package com.lorlator.adapters.virtualclassroom.session.schedule;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class SessionTiming {

    private static int[] weekDays;
    private static final String errorMessage;

    static {
        // The cast only gives the null literal its type; starting at null keeps the error branch
        // off until MeetingSchedule sets an array.
        setWeekDays((int[]) null);
        char[] value = "".toCharArray();
        int length = value.length;
        int index = 0;

        // XOR-decode the message text; the first character is decoded before the length is checked
        do {
            int key;
            // Each character is XORed with 24 combined with the key for its position modulo seven,
            // so characters 0 and 7 share key 205.
            switch (index % 7) {
                case 0:
                    key = 205;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 145;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 37;
                    break;
                case 5:
                    key = 30;
                    break;
                default:
                    key = 192;
                    break;
            }

            value[index] = (char) (value[index] ^ (24 ^ key));
            index++;
        } while (index < length);

        errorMessage = new String(value).intern();
    }

    private Timestamp startTime;
    private CourseStatus course;
    /**
     * This Optional is Guava's rather than java.util's, so absence is expressed with
     * Optional.absent() and checked with isPresent().
     */
    private Optional<CourseStatus> linkedCourse;
    private String name;
    private int capacity;

    private String zone;

    public SessionTiming(
            String name,
            CourseStatus course,
            Optional<CourseStatus> linkedCourse,
            String zone,
            Timestamp startTime,
            int capacity) {

        // Reading here sees whatever array MeetingSchedule last set, or null if no schedule has
        // replaced the initial value.
        int[] days = getWeekDays();
        this.name = name;
        this.course = course;
        this.linkedCourse = linkedCourse;
        this.zone = zone;
        int[] currentDays = days;
        this.startTime = startTime;
        this.capacity = capacity;
        // Unlike the sibling checks, a non-null array rather than a null or zero value triggers
        // the message; all fields are assigned before it either way.
        if (currentDays != null) {
            ViewContext.showError(errorMessage);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CourseStatus getCourse() {
        return course;
    }

    public String getZone() {
        return zone;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setCourse(CourseStatus course) {
        this.course = course;
    }

    public Optional<CourseStatus> getLinkedCourse() {
        return linkedCourse;
    }

    public void setLinkedCourse(Optional<CourseStatus> linkedCourse) {
        this.linkedCourse = linkedCourse;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public static void setWeekDays(int[] days) {
        weekDays = days;
    }
    public static int[] getWeekDays() {
        return weekDays;
    }
}
