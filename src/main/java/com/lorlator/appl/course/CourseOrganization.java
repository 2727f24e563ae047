package com.lorlator.appl.course;

/**
 * The details of a course an enrollment is made in, beside its content organization.
 */
public class CourseOrganization {
}
