package com.lorlator.appl.course;

/**
 * Owner of the course name ordering (NameOrdering).
 */
public class CourseCache
{
}
