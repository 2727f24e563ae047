package com.lorlator.appl.catalog.appraisal;

/**
 * Owner of the user comparator (UserComparator).
 */
public class SortContext
{
}
