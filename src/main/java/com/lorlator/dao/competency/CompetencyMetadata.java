package com.lorlator.dao.competency;

/**
 * The description of the competency records.
 */
public class CompetencyMetadata {
}
