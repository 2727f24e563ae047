package com.lorlator.custom.course.rows;

/**
 * Owner of the course row helpers of this package.
 */
class CourseTableRenderer {
}
