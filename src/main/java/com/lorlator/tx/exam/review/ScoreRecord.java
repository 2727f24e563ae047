package com.lorlator.tx.exam.review;

/**
 * A score of the review statistics, kept under the two ids it was read with.
 */
class ScoreRecord {

    final int firstId;
    final int secondId;
    final float score;

    /**
     * The two ids are kept in the order they were read.
     */
    ScoreRecord(int firstId, int secondId, float score) {
        this.firstId = firstId;
        this.secondId = secondId;
        this.score = score;
    }
}
