package com.lorlator.appl.user.search;

/**
 * Owner of the parameter name comparator (ParamNameComparator).
 */
public class RecordSet
{
}
