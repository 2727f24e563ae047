/*
 * Guava function that finishes an ImmutableMap builder, turning the exam entries gathered so far
 * into an immutable map keyed by string.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.lorlator.dao.appl.course.CourseExam;

class CourseExamMapFunction implements Function<ImmutableMap.Builder<String, CourseExam>, ImmutableMap<String, CourseExam>> {
    final CourseCatalog owner;

    CourseExamMapFunction(final CourseCatalog outer) {
        owner = outer;
    }

    @Override
    public ImmutableMap<String, CourseExam> apply(final ImmutableMap.Builder<String, CourseExam> input) {
        // Guava's build() throws IllegalArgumentException if the same key was added twice.
        return input.build();
    }
}
