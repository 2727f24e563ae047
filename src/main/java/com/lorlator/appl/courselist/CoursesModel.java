package com.lorlator.appl.courselist;

/**
 * Owner of the course comparator (CourseComparator).
 */
class CoursesModel {
}
