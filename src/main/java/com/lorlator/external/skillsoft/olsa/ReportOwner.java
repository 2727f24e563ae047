package com.lorlator.external.skillsoft.olsa;

/**
 * The owner a report item is kept for.
 */
public class ReportOwner {
}
