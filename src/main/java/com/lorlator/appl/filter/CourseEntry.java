package com.lorlator.appl.filter;

/**
 * A course linked to a course of a reminder, as a reminder source finds it.
 */
public class CourseEntry {
}
