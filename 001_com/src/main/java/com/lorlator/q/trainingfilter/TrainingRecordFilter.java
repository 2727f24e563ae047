/*
 * Matches a course session against one training record when both the start and end of the
 * session's date range agree with the record's dates. The comparison is done by
 * TrainingHistoryLoader. Missing range bounds are passed on as null.
 */
package com.lorlator.q.trainingfilter;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.view.ViewContext;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;


class TrainingRecordFilter implements Predicate<CourseSession> {

    TrainingRecordFilter(TrainingHistoryLoader parent, TrainingRecord record) {
        this.filter = parent;
        this.record = record;
    }

    @Override
    public final boolean apply(CourseSession courseSection) {
        // The returned handles are not used; the call runs before the comparison.
        TrainingHistoryLoader.getHandles();
        // The record dates go through suspend before fetch compares them; because of &&, the end
        // check runs only when the start check passes.
        boolean matches = TrainingHistoryLoader.fetch(this.filter, courseSection.getDateRange().start.orNull(), TrainingHistoryLoader.suspend(this.filter, this.record.getStartDate()))
                && TrainingHistoryLoader.fetch(this.filter, courseSection.getDateRange().end.orNull(), TrainingHistoryLoader.suspend(this.filter, this.record.getEndDate()));
        if (ViewContext.current() != null) {
            // Handles are reset to an empty three-slot array only when a current ViewContext
            // exists.
            TrainingHistoryLoader.setHandles(new ViewContext[3]);
        }
        return matches;
    }

    final TrainingRecord record;
    final TrainingHistoryLoader filter;
}
