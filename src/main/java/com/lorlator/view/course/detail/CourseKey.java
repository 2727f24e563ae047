package com.lorlator.view.course.detail;

/**
 * The key of a course's details, kept in the cache as a set (CourseDetailSetTypeToken).
 */
public class CourseKey {
}
