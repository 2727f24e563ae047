package com.lorlator.appl.organization;

/**
 * Owner of the organization parent match predicate (MatchingNamePredicate).
 */
public class ColumnMapperFactory
{
}
