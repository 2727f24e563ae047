package com.lorlator.dao.reference;

/**
 * A reference to an entity of the database, such as a course (CourseDataSource).
 */
public interface EntityRef {
}
