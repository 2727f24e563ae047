/*
 * Guava predicate that keeps only courses whose isActive check returns true.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course2;

class CourseFilterPredicate implements Predicate<Course2> {

final CourseSelector owner;

CourseFilterPredicate(final CourseSelector owner) {
    this.owner = owner;
}

@Override
public boolean apply(final Course2 input) {
    return input.isActive();
}
}
