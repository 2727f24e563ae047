package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

/**
 * Rejects records whose first assignment is provisional unless the record is waived.
 */
class PrimaryResultPredicate implements Predicate<EvaluatedRecord> {
    final TranscriptResolver2 context;

    PrimaryResultPredicate(final TranscriptResolver2 context) {
        this.context = context;
    }

    @Override
    public boolean apply(final EvaluatedRecord e) {
        // Assumes every record has at least one assignment.
        return !CourseStatus.provisionalStatuses().contains(e.getAssignments().get(0).getStatus()) || e.isWaived();
    }
}
