/*
 * Checked exception that carries the FutureTracker it concerns.
 */
package com.lorlator.util.cache.factory;

class TaskTrackerException extends Exception {
    final FutureTracker tracker;
    TaskTrackerException(FutureTracker tracker) {
        this.tracker = tracker;
    }
}
