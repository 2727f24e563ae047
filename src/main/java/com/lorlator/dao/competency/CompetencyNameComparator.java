package com.lorlator.dao.competency;

import com.lorlator.model.competency.CompetencyStatus;

import java.util.Comparator;

/**
 * Orders competencies by title, ignoring case; untitled ones first.
 */
public class CompetencyNameComparator implements Comparator<CompetencyStatus> {

	@Override
	public int compare(CompetencyStatus a, CompetencyStatus b) {
		// Null titles sort first. "abc" and "ABC" compare equal.
		return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a.title, b.title);
	}
}
