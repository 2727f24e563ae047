/*
 * Decides whether a wrapped course entry resolves to an available course, returning a Boolean
 * through Guava's Function interface. The constructor captures a connection, course item tree,
 * bundle and transaction context. Every apply call reuses them to look up the course and then
 * check its availability.
 */
package com.lorlator.custom.fresenius.filters;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseWrapper;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseViewHelper;

import java.sql.Connection;
import java.util.ResourceBundle;

class CourseTxFilter implements Function<CourseWrapper, Boolean> {
    final Connection connection;
    final CourseItemTree course;
    final ResourceBundle bundle;
    final TransactionContext transactionContext;

    CourseTxFilter(final Connection connection,
                   final CourseItemTree course,
                   final ResourceBundle bundle,
                   final TransactionContext tx) {
        this.connection = connection;
        this.course = course;
        this.bundle = bundle;
        this.transactionContext = tx;
    }

    @Override
    public final Boolean apply(final CourseWrapper item) {
        // Find course from course item tree.
        Course candidate = item.entry.findCourse(connection, course, bundle);
        // An entry whose course cannot be found yields false, so the availability check never
        // receives a null course.
        if (candidate == null) { return false; }
        
        // Check availability based on transaction context.
        return CourseViewHelper.isAvailableOn(transactionContext, null, candidate);
    }
}
