package com.lorlator.appl.progress;

/**
 * Owner of the active course predicate (ActiveCoursePredicate).
 */
public class ReportFlags
{
}
