package com.lorlator.tx.util;

/**
 * Owner of the selection results (SelectionResult).
 */
public class ScheduleSelector {
}
