/*
 * Extracts the course held by each course node; the stored renderer reference is never read by
 * apply.
 */
package com.lorlator.custom.course.rows;

import com.lorlator.appl.allocation.CourseNode;
import com.lorlator.appl.course.Course2;
import com.lorlator.util.Mapper;

class CourseUnwrapper implements Mapper<CourseNode, Course2> {

    final CourseTableRenderer outer;

    CourseUnwrapper(CourseTableRenderer outer) {
        this.outer = outer;
    }

    @Override
    public final Course2 apply(CourseNode o) {
        return o.course;
    }
}
