/*
 * Pairs a course status with its enrollment section; the predicates in this package read both
 * through the getters to decide whether an entry passes.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.course.CourseStatus;

final class CourseEntry {

    private final CourseStatus status;
    private final CourseSection record;

    public CourseEntry(CourseStatus status, CourseSection record) {
        this.status = status;
        this.record = record;
    }

    public CourseStatus getStatus() {
        return status;
    }

    public CourseSection getRecord() {
        return record;
    }
}
