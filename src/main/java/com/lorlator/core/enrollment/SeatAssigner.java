package com.lorlator.core.enrollment;

import com.lorlator.dao.competency.BatchWriter;
import com.lorlator.dao.competency.CompetencyEntry;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

/**
 * Assigns a candidate's course record to the section of a series request it fills: the completion
 * assigned on the date the course was acquired, expiring when the section's validity ends (or at the
 * due date already set for the request).
 */
public class SeatAssigner {
	private final SectionCandidate candidate;

	public SeatAssigner(BatchWriter writer, EnrollmentBuilder builder, SectionCandidate candidate, Locale locale) {
		this.candidate = candidate;
	}

	/** The request and the completion assigned, or null as second when the record fills none of its sections. */
	public Pair<EnrollmentRequest, CompetencyEntry> assign(EnrollmentRequest request, Timestamp acquired, Map<String, Timestamp> dueMap, boolean allow) {
		final CourseRecord record = candidate.getCourseRecord();
		final SectionRequest section = request.sections.get(record.courseId);
		// With no acquisition date, or no section for the record's course, nothing is assigned.
		if (acquired == null || section == null) {
			return Pair.of(request, null);
		}
		// A due date already set for the request takes precedence over the section's validity.
		Timestamp expiry = dueMap.get(request.id);
		// When neither gives a date, expiry stays null and the completion never expires.
		if (expiry == null && section.expiry != null && section.expiry.isActive()) {
			expiry = section.expiry.from(acquired);
		}
		return Pair.of(request, new CompetencyEntry(candidate.getUserId(), request.id, record.courseId, record.sectionId, acquired, expiry));
	}
}
