package com.lorlator.tx.exam.review;

/**
 * Owner of the result row handlers of this package.
 */
class ReviewContext {
}
