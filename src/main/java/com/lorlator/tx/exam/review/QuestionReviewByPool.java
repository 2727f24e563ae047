package com.lorlator.tx.exam.review;

/**
 * Owner of the per-pool question statistics of this package.
 */
class QuestionReviewByPool {
}
