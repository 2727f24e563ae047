package com.lorlator.appl.course;

/**
 * Loads the exams of courses, keyed by course; {@link ExamMapBuilderFunction} turns the exams it
 * gathers into an immutable map.
 */
class CourseExamLoader {
}
