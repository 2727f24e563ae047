package com.lorlator.appl.coursestatus;

/**
 * Owner of the course comparator (CourseComparator).
 */
public class CourseSorter
{
}
