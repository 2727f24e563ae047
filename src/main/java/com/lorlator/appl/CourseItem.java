package com.lorlator.appl;

/**
 * An item of a course.
 */
public class CourseItem {
}
