package com.lorlator.appl.catalog.appraisal;

/**
 * Owner of the learning id set filter (LearningIdSetFilter).
 */
public class CatalogContext
{
}
