package com.lorlator.custom.report.rows;

/**
 * Owner of the event rows of this report package.
 */
class EventReport {
}
