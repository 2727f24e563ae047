package com.lorlator.appl.courselist;

/**
 * Course list filter model; owner of the course predicates of this package.
 */
class CourseFilterModel {
}
