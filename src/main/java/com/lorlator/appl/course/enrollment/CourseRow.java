/*
 * Holds one course row of an enrollment in private fields, which callers reach through
 * package-private static accessors that take the row as their first argument. The accessors only
 * copy values in and out and check nothing, so passing a null row throws NullPointerException.
 */
package com.lorlator.appl.course.enrollment;

import java.sql.Timestamp;

/**
 * A course of an enrollment as stored in the database: its codes, texts and dates, its place in
 * the order of the courses, its state and owner. Its callers read and write it through the static
 * accessors.
 */
final class CourseRow {

    private String id;
    private String courseId;
    private String code;
    private String title;
    private String description;
    private String category;
    private String language;
    private Timestamp startDate;
    private Timestamp endDate;
    private Timestamp createdDate;
    private Timestamp modifiedDate;
    private Timestamp expiryDate;
    /**
     * An int, so an unset row reads as position 0 rather than null.
     */
    private int sequence;
    /**
     * A fresh row starts as PENDING, the same default EnrollmentEntry uses, so its status is not
     * null before anything else touches it.
     */
    private EnrollmentStatus status = EnrollmentStatus.PENDING;
    private String owner;
    private String notes;

    static String getId(final CourseRow r) {
        return r.id;
    }

    /**
     * The only setter shown; it overwrites any earlier id without checks, null included.
     */
    static void setId(final CourseRow r, final String id) {
        r.id = id;
    }

    static String getCourseId(final CourseRow r) {
        return r.courseId;
    }

    static String getCode(final CourseRow r) {
        return r.code;
    }

    static String getTitle(final CourseRow r) {
        return r.title;
    }

    static String getDescription(final CourseRow r) {
        return r.description;
    }

    static String getCategory(final CourseRow r) {
        return r.category;
    }

    static String getLanguage(final CourseRow r) {
        return r.language;
    }

    static Timestamp getStartDate(final CourseRow r) {
        return r.startDate;
    }

    static Timestamp getEndDate(final CourseRow r) {
        return r.endDate;
    }

    static Timestamp getCreatedDate(final CourseRow r) {
        return r.createdDate;
    }

    static Timestamp getModifiedDate(final CourseRow r) {
        return r.modifiedDate;
    }

    static Timestamp getExpiryDate(final CourseRow r) {
        return r.expiryDate;
    }

    static int getSequence(final CourseRow r) {
        return r.sequence;
    }

    /**
     * Returns the PENDING default unless the field was given another value.
     */
    static EnrollmentStatus getStatus(final CourseRow r) {
        return r.status;
    }

    static String getOwner(final CourseRow r) {
        return r.owner;
    }

    static String getNotes(final CourseRow r) {
        return r.notes;
    }
}
