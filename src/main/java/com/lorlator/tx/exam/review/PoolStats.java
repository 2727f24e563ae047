package com.lorlator.tx.exam.review;

/**
 * The answer counts of one question pool: how many answers passed, how many failed, and their
 * total.
 */
class PoolStats {
    final QuestionReviewByPool owner;

    PoolStats(QuestionReviewByPool owner) {
        this.owner = owner;
    }

    String name;
    int tid;
    int weight;
    String poolCode;
    int type;
    /**
     * Meant to equal passedCount plus failedCount; nothing in this class enforces that.
     */
    int totalCount;
    int passedCount;
    int failedCount;
}
