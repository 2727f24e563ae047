package com.lorlator.tx.report;

/**
 * The R317 report whose records the report's row handlers and sortable items belong to.
 */
public class ReportR317 {
}
