package com.lorlator.dao.appl.loader;

/**
 * Owner of the course name readers and user profile functions of this package.
 */
class CourseQuery {
}
