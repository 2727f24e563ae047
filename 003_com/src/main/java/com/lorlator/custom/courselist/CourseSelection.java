package com.lorlator.custom.courselist;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CatalogCourse;

class CourseSelection {
    private final CatalogCourse pairedCourse;
    private final CatalogCourse course;
    private final Enrollment options;
    private final boolean enabled;

    public CourseSelection(CatalogCourse course, CatalogCourse pairedCourse,
            Enrollment options, boolean enabled) {
        super();
        this.pairedCourse = pairedCourse;
        this.course = course;
        this.options = options;
        this.enabled = enabled;
    }

    public final CatalogCourse getCourse() {
        return course;
    }

    public final CatalogCourse getPairedCourse() {
        return pairedCourse;
    }

    public final Enrollment getOptions() {
        return options;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
