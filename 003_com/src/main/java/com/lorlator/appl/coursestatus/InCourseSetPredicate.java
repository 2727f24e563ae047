/*
 * Guava predicate that keeps only courses whose id is in the given immutable set.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.course.Course2;

class InCourseSetPredicate implements Predicate<Course2> {

final CourseSelector owner;

final ImmutableSet courses;

InCourseSetPredicate(final CourseSelector owner,
                          final ImmutableSet courses) {
    this.owner = owner;
    this.courses = courses;
}

@Override
public boolean apply(final Course2 input) {
    // The set is checked against the course's id, not the course object, so it must hold ids of
    // the same type as Course2.id.
    return courses.contains(input.id);
}
}
