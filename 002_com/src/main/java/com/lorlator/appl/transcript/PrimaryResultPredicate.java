package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

/**
 * Rejects groups whose first entry is provisional unless the group is primary.
 */
class PrimaryResultPredicate implements Predicate<EvaluatedRecord> {
    final TranscriptResolver2 context;

    PrimaryResultPredicate(final TranscriptResolver2 context) {
        this.context = context;
    }

    @Override
    public boolean apply(final EvaluatedRecord e) {
        // Assumes every group has at least one entry.
        return !CourseStatus.provisionalStatuses().contains(e.getAssignments().get(0).getStatus()) || e.isWaived();
    }
}
