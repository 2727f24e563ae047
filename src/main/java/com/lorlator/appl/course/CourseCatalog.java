package com.lorlator.appl.course;

/**
 * Owner of the course pair functions (CourseCodeFunction and its neighbours).
 */
public class CourseCatalog
{
}
