package com.lorlator.appl.course.delivery;

/**
 * Owner of the catalog entry functions (NotBlankFunction, MatchesAttributeFunction).
 */
public class CatalogEntryFilter
{
}
