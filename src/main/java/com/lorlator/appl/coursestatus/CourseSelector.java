package com.lorlator.appl.coursestatus;

/**
 * Selects the courses of a course status listing; the predicates of this package (course set,
 * course filter, requirement met) take it as their owner.
 */
public class CourseSelector {
}
