/*
 * Guava function that maps a course entry to its item's code field, for transforming or sorting
 * lists of entries.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Function;
import com.lorlator.custom.course.section.table.CourseEntry;

class CourseCodeFunction implements Function<CourseEntry, String> {
    CourseCodeFunction(TableModel owner) {
        this.owner = owner;
    }

    @Override
    public String apply(CourseEntry input) {
        return input.getItem().code;
    }

    final TableModel owner;
}
