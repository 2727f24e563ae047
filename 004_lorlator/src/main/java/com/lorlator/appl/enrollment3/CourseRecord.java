/*
 * Holds one course section's catalog details, capacity, meeting schedule, term and last-update
 * time as public mutable fields.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.course.MeetingSchedule;

import java.sql.Timestamp;

public class CourseRecord {
    public String courseTitle;
    public String courseCode;
    public int capacity;
    public MeetingSchedule course;
    public String sectionNumber;
    public String term;
    public Timestamp lastUpdated;

    public String getCourseTitle() { return courseTitle; }
}
