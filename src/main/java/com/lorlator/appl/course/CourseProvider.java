package com.lorlator.appl.course;

/**
 * The source of the courses that a change to a course's sessions or transcripts refers to; a
 * change carries it in its context.
 */
public interface CourseProvider {
}
