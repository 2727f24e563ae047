package com.lorlator.dao.competency;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The completions assigned to one learner's series request, in the order they were assigned. */
public class CompetencyIndex {
	private final List<CompetencyEntry> entries = new ArrayList<CompetencyEntry>();

	public void add(CompetencyEntry entry) {
		entries.add(entry);
	}

	/** The latest completion assigned for the course, or null. */
	public CompetencyEntry find(String courseId) {
		CompetencyEntry found = null;
		for (CompetencyEntry entry : entries) {
			// A later match overwrites an earlier one, so the entry added last wins. The list
			// order is taken as the order of assignment.
			if (entry.getCourseId().equals(courseId)) {
				found = entry;
			}
		}
		return found;
	}

	/** The latest completion assigned for the course on or before the given date, or null. */
	public CompetencyEntry findAt(String courseId, Timestamp date) {
		CompetencyEntry found = null;
		for (CompetencyEntry entry : entries) {
			// A null date, or an entry without an assigned date, matches any time. An entry
			// assigned exactly at the date counts.
			if (entry.getCourseId().equals(courseId) && (date == null || entry.getAssignedDate() == null || !entry.getAssignedDate().after(date))) {
				found = entry;
			}
		}
		return found;
	}
}
