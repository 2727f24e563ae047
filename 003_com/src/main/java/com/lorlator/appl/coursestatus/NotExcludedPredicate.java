/*
 * Guava predicate that keeps a course row unless its course's module is the EXCLUDED constant,
 * compared by reference.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.Module;
import com.lorlator.custom.courselist.CourseRow;

final class NotExcludedPredicate implements Predicate<CourseRow> {

@Override
public boolean apply(final CourseRow input) {
    return Module.EXCLUDED != input.getCourse().module;
}
}
