/*
 * Applies the same test as SectionExclusionFilter: it keeps an item unless
 * PromptUserSchedule.isWaitlistExcludedFor excludes it for the held schedule.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;

import java.util.Map;

class SectionExclusionFilterAlt implements Predicate<AssessmentItem> {
    final Map results;
    final PromptUserSchedule enclosingInstance;

    SectionExclusionFilterAlt(PromptUserSchedule enclosingInstance, Map results) {
        this.enclosingInstance = enclosingInstance;
        this.results = results;
    }

    @Override
    public boolean apply(AssessmentItem assessmentItem) {
        // Looks up the score by item key in the raw map, and a missing key passes null.
        ReviewScore score = (ReviewScore) this.results.get(assessmentItem.getKey());
        return !PromptUserSchedule.isWaitlistExcludedFor(enclosingInstance, assessmentItem, score);
    }
}
