/*
 * Guava function that maps a course row to the code of the course it wraps, for transforming row
 * collections.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Function;
import com.lorlator.custom.courselist.CourseRow;

class CourseCodeFunction implements Function<CourseRow, String> {

final CourseTableModel owner;

CourseCodeFunction(final CourseTableModel owner) {
    this.owner = owner;
}

@Override
public String apply(final CourseRow input) {
    return input.getCourse().code;
}
}
