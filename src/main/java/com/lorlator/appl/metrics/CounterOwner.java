package com.lorlator.appl.metrics;

/**
 * Owner of the counter value functions of this package.
 */
class CounterOwner {
}
