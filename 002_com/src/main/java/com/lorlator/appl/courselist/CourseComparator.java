/*
 * Adapts a CourseSorter, which needs a resource bundle, to a plain Comparator. It passes the
 * stored TransactionContext's bundle on each comparison, so courses can be sorted with standard
 * collection methods.
 */
package com.lorlator.appl.courselist;

import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseSorter;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

class CourseComparator implements Comparator<Course> {
    CourseComparator(CoursesModel owner, CourseSorter comparator, TransactionContext context) {
        this.owner = owner;
        this.comparator = comparator;
        this.context = context;
    }

    @Override
    public int compare(Course o1, Course o2) {
        return this.comparator.compare(this.context.getBundle(), o1, o2);
    }

    final CourseSorter comparator;
    final TransactionContext context;
    final CoursesModel owner;
}
