package com.lorlator.selection.report;

/**
 * A result of a selection report, kept in the cache as a list (ResultListTypeToken).
 */
public class ReportStrings {
}
