package com.lorlator.appl.enrollment3;

/**
 * When a rate-limited task last ran, in milliseconds since the epoch.
 */
class RunRecord {
    /**
     * Zero (the epoch) until first set; the field is not synchronized.
     */
    long lastRun;
}
