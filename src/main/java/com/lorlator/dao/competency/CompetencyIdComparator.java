/*
 * Sorts CompetencyStatus values by the natural string order of id, with null ids before all
 * others.
 */
package com.lorlator.dao.competency;

import com.lorlator.model.competency.CompetencyStatus;

import java.util.Comparator;

/**
 * Orders competencies by id.
 */
public class CompetencyIdComparator implements Comparator<CompetencyStatus> {

	@Override
	public int compare(CompetencyStatus a, CompetencyStatus b) {
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a.id, b.id);
	}
}
