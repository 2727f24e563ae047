package com.lorlator.dao.appl.course;

/**
 * The course offering data access of this package; its class keys the course cache among the
 * store dependencies.
 */
class CourseAttemptDao {
}
