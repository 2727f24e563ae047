package com.lorlator.appl.course;

/**
 * Owner of the course row mapper (CourseRowMapper).
 */
public class KeyedBean {
}
