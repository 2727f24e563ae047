package com.lorlator.appl.analyticssync;

/**
 * Owner of the end date filter (EndDateFilterPredicate).
 */
public class ReportStep
{
}
