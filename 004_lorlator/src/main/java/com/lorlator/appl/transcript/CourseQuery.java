/*
 * Bundles the inputs of a transcript course lookup: connection, context, student identity,
 * optional department, date range and course ids, an entry filter and a cutoff timestamp. The
 * other two constructors chain into the thirteen-argument one, which alone assigns fields and
 * derives the cutoff from a day count. The factories forStudent and forActive build queries with
 * no day limit and differ only in filter: statusFilter wraps a set of completion statuses in a
 * StatusPredicate, while forActive uses ActivePredicate.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.field2.IndexNode;
import com.lorlator.tracking.data.status.CompletionStatus;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;

public final class CourseQuery {
    public final ContextManager context;
    public final Connection connection;
    /**
     * The only field that is not final, so it can be replaced after construction.
     */
    public IndexNode lookup;
    public final String source;
    public final String studentId;
    public final String studentName;
    public final String department;
    public final Timestamp startDate;
    public final Timestamp endDate;
    /**
     * Null unless a list is passed to the public full constructor.
     */
    private final Iterable<String> courseIds;
    final Predicate<? super CourseEntry> filter;
    /**
     * Null when daysOld is zero or negative, or when the TranscriptEntry3 mode is nonzero;
     * otherwise a point daysOld days before construction.
     */
    public final Timestamp cutoffDate;

    public CourseQuery(Connection connection,
                       ContextManager context,
                       String studentName,
                       String studentId,
                       int daysOld,
                       Predicate<? super CourseEntry> filter,
                       boolean isStudent,
                       String source,
                       IndexNode lookup) {
        this(connection, context, studentName, studentId, daysOld, filter, null, null, null, isStudent, source, lookup);
    }

    public CourseQuery(Connection connection,
                       ContextManager context,
                       String studentName,
                       String studentId,
                       int daysOld,
                       Predicate<? super CourseEntry> filter,
                       String department,
                       Timestamp startDate,
                       Timestamp endDate,
                       Iterable<String> courseIds,
                       boolean isStudent,
                       String source,
                       IndexNode lookup) {

        // Read before any field is set; its only use is deciding whether the computed cutoff is
        // kept.
        int i = TranscriptEntry3.getMode();

        this.connection = connection;
        this.context = context;
        this.studentId = studentId;
        this.filter = filter;

        // A positive day count sets the cutoff that many days before now.
        if (daysOld > 0) {
            Calendar calendar = Calendar.getInstance();

            // Example: daysOld 7 on the 10th gives the 3rd at the same time of day; add also
            // crosses month boundaries, so 5 days back from the 2nd lands in the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -daysOld);

            Timestamp cutoff = new Timestamp(calendar.getTime().getTime());

            // Any nonzero mode discards the computed cutoff, so no age limit applies.
            if (i != 0) {
                cutoff = null;
            }

            this.cutoffDate = cutoff;
        } else {
            cutoffDate = null;
        }

        this.department = department;
        this.startDate = startDate;
        this.endDate = endDate;
        this.courseIds = courseIds;
        this.studentName = studentName;
        this.source = source;
        this.lookup = lookup;
    }

    private CourseQuery(Connection connection,
                        ContextManager context,
                        String studentName,
                        String studentId,
                        int daysOld,
                        Predicate<? super CourseEntry> filter,
                        String department,
                        Timestamp startDate,
                        Timestamp endDate,
                        boolean isStudent,
                        String source,
                        IndexNode lookup) {
        // Same as the public full constructor, with no course id list.
        this(connection, context, studentName, studentId, daysOld, filter, department, startDate, endDate, null, isStudent, source, lookup);
    }

    public Iterable<String> getCourseIds() {
        return courseIds;
    }

    /**
     * A day count of 0 leaves cutoffDate null, and the filter hides completed entries; student
     * name, source and lookup stay null.
     */
    public static CourseQuery forStudent(Connection connection, ContextManager context, String studentId) {
        Predicate<CourseEntry> statusFilter = statusFilter(false);
        return new CourseQuery(connection, context, null, studentId, 0, statusFilter, true, null, null);
    }

    /**
     * With showCompleted true, COMPLETED joins NOT_ATTEMPTED and INCOMPLETE as passing statuses;
     * StatusPredicate still rejects FAILED either way.
     */
    static Predicate<CourseEntry> statusFilter(boolean showCompleted) {
        ImmutableSet<CompletionStatus> passingStatuses = showCompleted
                ? ImmutableSet.of(CompletionStatus.NOT_ATTEMPTED, CompletionStatus.INCOMPLETE, CompletionStatus.COMPLETED)
                : ImmutableSet.of(CompletionStatus.NOT_ATTEMPTED, CompletionStatus.INCOMPLETE);
        return new StatusPredicate(passingStatuses);
    }

    public static CourseQuery forActive(Connection connection, ContextManager context, String studentId) {

        // Built like forStudent, but keeps the entries ActivePredicate accepts instead of
        // filtering by completion status.
        return new CourseQuery(connection, context, null, studentId, 0, new ActivePredicate(), true, null, null);
    }
}
