package com.lorlator.transaction.manager;

/**
 * Context of a review; owner of the course id parser.
 */
public class ReviewContext {
}
