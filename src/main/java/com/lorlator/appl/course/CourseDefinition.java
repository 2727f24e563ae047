package com.lorlator.appl.course;

/**
 * The definition of a course whose result a result processor turns into an enrollment status.
 */
public class CourseDefinition {
}
