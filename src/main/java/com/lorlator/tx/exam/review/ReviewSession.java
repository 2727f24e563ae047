package com.lorlator.tx.exam.review;

/**
 * Owner of the review items read by this package.
 */
class ReviewSession {
}
