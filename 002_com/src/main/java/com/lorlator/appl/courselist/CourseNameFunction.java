/*
 * Guava function that maps a course entry to its item's name, the counterpart of
 * CourseCodeFunction.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Function;
import com.lorlator.custom.course.section.table.CourseEntry;

class CourseNameFunction implements Function<CourseEntry, String> {
    CourseNameFunction(TableModel owner) {
        this.owner = owner;
    }

    @Override
    public String apply(CourseEntry input) {
        return input.getItem().getName();
    }

    final TableModel owner;
}
