/*
 * Guava predicate that accepts a course when CourseViewHelper judges its item tree visible in the
 * current transaction context.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseViewHelper;

import java.sql.Connection;

class QualifiesPredicate implements Predicate<Course> {
    QualifiesPredicate(CourseFilterModel owner, TransactionContext context, Connection connection, CourseItemTree itemTree) {
        this.owner = owner;
        this.context = context;
        this.connection = connection;
        this.filter = itemTree;
    }

    @Override
    public boolean apply(Course course) {
        // Each test calls loadItemTree once for the course being checked, passing the stored
        // connection, filter tree and the context's bundle. Filtering n courses therefore makes n
        // such calls.
        return CourseViewHelper.isVisible(this.context, null, course.loadItemTree(this.connection, this.filter, this.context.getBundle()));
    }

    final TransactionContext context;
    final Connection connection;
    final CourseItemTree filter;
    final CourseFilterModel owner;
}
