package com.lorlator.appl.enrollment3;

/**
 * A section of a course, as a course data source supplies it (CourseDataSource).
 */
public class Section {
}
