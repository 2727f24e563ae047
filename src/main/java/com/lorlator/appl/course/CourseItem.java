package com.lorlator.appl.course;

/**
 * An item of a user's course list.
 */
public class CourseItem {
}
