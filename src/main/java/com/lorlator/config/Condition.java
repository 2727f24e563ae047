package com.lorlator.config;

/**
 * A restriction a listing applies to the objects it shows.
 */
public interface Condition {
}
