/*
 * Pairs a course enrollment with whether it is completed; it can be created only within this
 * package and is read-only afterwards.
 */
package com.lorlator.appl.course;

public class ProgressResult {

    private final CourseEnrollment attempt;
    private final boolean completed;

    ProgressResult(CourseEnrollment courseEnrollment, boolean completed) {
        this.attempt = courseEnrollment;
        this.completed = completed;
    }

    public CourseEnrollment getAttempt() {
        return this.attempt;
    }

    public boolean isCompleted() {
        return this.completed;
    }
}
