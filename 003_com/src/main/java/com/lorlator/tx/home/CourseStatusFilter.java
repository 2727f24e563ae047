/*
 * Passes only courses that have no module, meaning the DEFAULT module or a blank module code, and
 * are either in process or not started. Finished courses pass too when the constructor flag is
 * true.
 */
package com.lorlator.tx.home;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.Schedule;
import com.lorlator.util.Validate;

/**
 * Filter of courses by course status.
 */
final class CourseStatusFilter implements Schedule<Course2> {

    final boolean includeFinished;

    /**
     * Constructs the filter; <code>includeFinished</code> tells whether
     * finished courses pass too.
     */
    CourseStatusFilter(boolean includeFinished) {
        this.includeFinished = includeFinished;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Boolean apply(final Course2 p) {
        // Because && binds tighter than ||, includeFinished only gates finished statuses. A
        // finished course with the flag false is rejected, while a not-started one still passes.
        return (p.getModule() == Module.DEFAULT || Validate.isBlank(p.moduleCode))
                && (p.getStatus() == CourseStatus.IN_PROCESS
                        || p.getStatus() == CourseStatus.NOT_STARTED
                        || CourseStatus.isFinished(p.getStatus()) && includeFinished);
    }

}
