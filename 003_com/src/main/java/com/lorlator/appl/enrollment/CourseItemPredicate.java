/*
 * Guava predicate that accepts a CoursePair only when its first element passes the shared status
 * filter held in CoursePredicates.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CoursePair;

final class CourseItemPredicate implements Predicate<CoursePair>{
    @Override
    public boolean apply(final CoursePair input) {
        return CoursePredicates.statusFilter.apply(input.getFirst());
    }
}
