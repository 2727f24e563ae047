/*
 * Guava function that turns each course entry into an HTML list item, built from a heading and a
 * details element that CourseListBuilder produces.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Function;
import com.lorlator.appl.manager.CourseEntry;
import com.lorlator.transaction.TransactionContext;

import org.apache.ecs.html.LI;

class CourseListItemFunction implements Function<CourseEntry, LI> {

final CourseListBuilder owner;

final TransactionContext context;

CourseListItemFunction(final CourseListBuilder owner,
                              final TransactionContext context) {
    this.owner = owner;
    this.context = context;
}

@Override
public final LI apply(final CourseEntry input) {
    // The heading is added before the details, and this order fixes their order inside the
    // generated item.
    return new LI().addElement(CourseListBuilder.entryHeading(owner,context,input)).addElement(CourseListBuilder.entryDetails(owner,context,input));
}
}
