/*
 * Immutable holder for two counts; computeCounts fills them with a user's enrolled and completed
 * totals.
 */
package com.lorlator.external.training;

public final class TrainingCounts {

    public final int firstCount;
    public final int secondCount;

    public TrainingCounts(final int firstCount, final int secondCount) {
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }
}
