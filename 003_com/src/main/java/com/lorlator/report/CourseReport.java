/*
 * A report over learning-group items restricted to one course code. For each section, the base
 * class asks the section for that course's items through itemsForCourse, passing this report.
 */
package com.lorlator.report;

import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;

import java.sql.Connection;
import java.util.Collection;

public final class CourseReport extends LearningGroupReport {

    public CourseReport( ContextManager appContext, Connection connection, String query, String courseCode, Formatter settings ) {
        super( settings, appContext, connection, query );

        this.courseCode = courseCode;
    }

    /**
     * The section receives the report itself, so it can read courseCode along with the inherited
     * connection, query and context.
     */
    final Collection<Item2> collect( ReportSection section ) {
        return section.itemsForCourse( CourseReport.this );
    }

    protected final String courseCode;
}
