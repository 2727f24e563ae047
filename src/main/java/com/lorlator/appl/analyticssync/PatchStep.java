package com.lorlator.appl.analyticssync;

/**
 * Owner of the start date filter (StartDateFilterPredicate).
 */
public class PatchStep
{
}
