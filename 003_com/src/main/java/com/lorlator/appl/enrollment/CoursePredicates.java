/*
 * Holds one shared instance each of the pair and status predicates; itemFilter delegates to
 * statusFilter, so both apply the same acceptance rule.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CoursePair;
import com.lorlator.appl.course.CourseInfo;

public class CoursePredicates {
    public static final Predicate<CoursePair> itemFilter = new CourseItemPredicate();
    public static final Predicate<CourseInfo> statusFilter = new CourseStatusPredicate();
}
