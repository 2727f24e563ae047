package com.lorlator.dao.appl.course;

/**
 * The assignment data access of this package; the statement parameters of its assignment rows
 * are built for it.
 */
class AssignmentDao {
}
