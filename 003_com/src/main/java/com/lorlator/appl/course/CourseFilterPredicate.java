/*
 * Guava predicate that decides whether a course is listed. It applies the optional matcher, then
 * an open-only rule when that is requested and the system course setting is enabled, and otherwise
 * a visibility check on the course's screen.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.lorlator.transcript.course.CourseListHtml;
import com.lorlator.view.ViewContext;
import com.lorlator.view.util.CourseMatcher;

import java.sql.Connection;
import java.util.ResourceBundle;

class CourseFilterPredicate implements Predicate<Course2> {
    final CourseCatalog owner;
    final CourseMatcher filter;
    final boolean openOnly;
    final ViewContext context;
    final Connection connection;
    final CourseTranscriptCache cache;
    final ResourceBundle bundle;

    CourseFilterPredicate(final CourseCatalog outer, final CourseMatcher filter, final boolean openOnly, final ViewContext context, final Connection connection, final CourseTranscriptCache cache, final ResourceBundle bundle) {
        this.owner = outer;
        this.filter = filter;
        this.openOnly = openOnly;
        this.context = context;
        this.connection = connection;
        this.cache = cache;
        this.bundle = bundle;
    }

    @Override
    public boolean apply(final Course2 input) {
        // A null matcher lets every course through this step.
        if (filter != null && !filter.matches(input)) {
            return false;
        }

        // The open rule applies only when both the flag and the system course setting are on;
        // otherwise courses go straight to the visibility check.
        if (openOnly && context.getContextManager().getSystemSettings().getCourseSettings().isEnabled()) {
            if (!input.isOpened()) {
                // Accept only if an opened entry exists that is not an administrative one
                final Course2 full = input.resolve(connection, cache, EntryFilter.ALL_OPENED);

                // A course with no opened entry is rejected.
                if (full == null) {
                    return false;
                }

                // This return skips the visibility check below for unopened courses that pass the
                // open rule.
                return full.getStatus() != CourseStatus.ADMINISTRATIVE_ENTRY;
            }
        }

        final CourseScreen screen = input.getScreen(connection, cache, bundle);

        // Already-opened courses, and all courses when the open rule is off, are decided by their
        // screen's visibility.
        return CourseListHtml.isVisible(context, null, screen);
    }
}
