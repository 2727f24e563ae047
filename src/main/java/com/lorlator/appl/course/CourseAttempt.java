package com.lorlator.appl.course;

/**
 * One attempt of a learner at a course: the enrollment the course's transcript entries are
 * written under. The course cache keeps them by course id and attempt number.
 */
public class CourseAttempt {
}
