package com.lorlator.dao.competency;

/**
 * Maps competency records.
 */
public class CompetencyMapper {
}
