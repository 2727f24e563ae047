package com.lorlator.appl.catalog.appraisal;

/**
 * Owner of the appraisal catalog filters (AppraiserVisibilityFilter, LearningIdFunction).
 */
public class AppraisalRules
{
}
