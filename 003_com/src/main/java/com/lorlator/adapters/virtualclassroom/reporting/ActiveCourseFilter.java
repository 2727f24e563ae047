/*
 * Selects learner records still open for reporting: the state must be NOT_STARTED or IN_PROCESS,
 * and the record must either already be flagged reported or the filter must have been built with a
 * present Optional.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.lorlator.adapters.virtualclassroom.tracking.model.LearnerRecord;
import com.lorlator.appl.course.CourseStatus;

class ActiveCourseFilter implements Predicate<LearnerRecord> {
    final Optional optionalFilter;
    final PatchStep parent;

    ActiveCourseFilter(PatchStep parent, Optional optionalFilter) {
        this.parent = parent;
        this.optionalFilter = optionalFilter;
    }

    @Override
    public boolean apply(LearnerRecord input) {
        // Only the Optional's presence counts, never its value; an IN_PROCESS record not yet
        // reported passes only when the Optional is present, while any other state fails whatever
        // both flags say.
        return (CourseStatus.NOT_STARTED == input.getState() || CourseStatus.IN_PROCESS == input.getState()) && (input.isReported() || optionalFilter.isPresent());
    }
}
