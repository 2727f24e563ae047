/*
 * Immutable holder of a section id, grade, code, pass and active flags, credits, status, position,
 * update time and grade settings, all set in one constructor call.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.course.GradeBook;
import com.lorlator.appl.course.Schedule;

import java.sql.Timestamp;

public final class EnrollmentSnapshot {
    public final boolean active;
    public final float credits;
    public final float grade;
    public final String code;
    public final boolean passed;
    public final int position;
    public final int sectionId;
    private final GradeBook settings;
    public final Schedule status;
    public final Timestamp updatedAt;

    /**
     * Short form: status and updatedAt are null, position is 0, and settings is a new GradeBook.
     */
    public EnrollmentSnapshot(int sectionId, float grade, String code, boolean passed, boolean active, float credits) {
        this(sectionId, grade, code, passed, active, null, credits, new GradeBook(), 0, null);
    }

    public EnrollmentSnapshot(int sectionId, float grade, String code, boolean passed, boolean active, Schedule status, float credits, GradeBook settings, int position, Timestamp updatedAt) {
        this.sectionId = sectionId;
        this.grade = grade;
        this.code = code;
        this.passed = passed;
        this.active = active;
        this.status = status;
        this.credits = credits;
        // Stores the given GradeBook reference as passed; unlike the public final fields, it is
        // private and read through getSettings.
        this.settings = settings;
        this.position = position;
        this.updatedAt = updatedAt;
    }

    public GradeBook getSettings() {
        return this.settings;
    }
}
