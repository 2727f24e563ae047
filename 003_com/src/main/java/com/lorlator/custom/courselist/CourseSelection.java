/*
 * Immutable holder pairing a course with a second, paired course, its enrollment options and an
 * enabled flag. Every field is set once in the constructor and only read through the getters.
 */
package com.lorlator.custom.courselist;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course2;

class CourseSelection {
    private final Course2 pairedCourse;
    private final Course2 course;
    private final Enrollment options;
    private final boolean enabled;

    public CourseSelection(Course2 course, Course2 pairedCourse,
            Enrollment options, boolean enabled) {
        super();
        this.pairedCourse = pairedCourse;
        this.course = course;
        this.options = options;
        this.enabled = enabled;
    }

    public final Course2 getCourse() {
        return course;
    }

    public final Course2 getPairedCourse() {
        return pairedCourse;
    }

    public final Enrollment getOptions() {
        return options;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
