/*
 * Mapper that accepts a course unless its status is ADMINISTRATIVE_ENTRY, so administrative
 * entries are filtered out.
 */
package com.lorlator.progress;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course2;
import com.lorlator.util.Mapper;

class NotAdministrativeFilter implements Mapper<Course2,Boolean> {
    @Override
    public Boolean apply(Course2 course) {
        return course.getCourseStatus() != CourseStatus.ADMINISTRATIVE_ENTRY;
    }
}
