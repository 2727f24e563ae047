package com.lorlator.appl.enrollment3;

/**
 * A hold placed on enrollment in a course, as a course data source supplies it (CourseDataSource).
 */
public class Hold {
}
