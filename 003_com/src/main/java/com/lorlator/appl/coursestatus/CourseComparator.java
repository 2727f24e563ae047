/*
 * Comparator for courses that delegates every comparison to the supplied course rules, passing the
 * transaction context's resource bundle so the rules can use it.
 */
package com.lorlator.appl.coursestatus;

import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseRules;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

class CourseComparator implements Comparator<Course2> {
final CourseSorter owner;

final CourseRules rules;

final TransactionContext context;

CourseComparator(final CourseSorter owner,
                        final CourseRules rules,
                        final TransactionContext context) {
    this.owner = owner;
    this.rules = rules;
    this.context = context;
}

@Override
public int compare(final Course2 c1, final Course2 c2) {
    // The bundle is read from the context on each call, so the comparator follows the context's
    // current bundle.
    return rules.compare(context.getBundle(),c1,c2);
}
}
