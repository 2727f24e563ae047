/*
 * Guava predicate that keeps only courses whose requirement the current transaction context meets.
 * The requirement is built for each course from a database connection and a course transcript
 * cache.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseListHtml;

import java.sql.Connection;

class MeetsRequirementPredicate implements Predicate<Course2> {
    final CourseSelector owner;

    final TransactionContext context;

    final Connection connection;

    final CourseTranscriptCache courseOptions;

    MeetsRequirementPredicate(final CourseSelector owner,
                                   final TransactionContext context,
                                   final Connection connection,
                                   final CourseTranscriptCache courseOptions) {

        this.owner = owner;
        this.context = context;
        this.connection = connection;
        this.courseOptions = courseOptions;
    }

    @Override
    public boolean apply(final Course2 input) {
        // Every call builds the course's requirement from the connection, the cache and the
        // context's bundle, then has CourseListHtml check it against the context. The connection
        // therefore has to stay usable for as long as the predicate is applied.
        return CourseListHtml.meetsRequirement(context, null, input.getRequirement(connection, courseOptions, context.getBundle()));
    }
}
