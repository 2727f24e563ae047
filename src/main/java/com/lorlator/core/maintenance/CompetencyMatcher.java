package com.lorlator.core.maintenance;

import com.lorlator.dao.competency.CompetencyMatch;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.core.ContextScope;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Matches the competencies a course grants against a user's completion of the course (a transcript
 * group).
 */
public class CompetencyMatcher {

	private final EnrollmentService enrollmentService;
	private final TranscriptGroup group;

	public CompetencyMatcher(GrantQueryDao grantQueryDao, EnrollmentService enrollmentService, TranscriptGroup group,
			ContextScope site) {
		this.enrollmentService = enrollmentService;
		this.group = group;
	}

	/**
	 * Whether the group's completion grants the competency at the given time (the course grants it,
	 * completed by then, not expired then unless expired ones count), and the match where it grants
	 * anew: the competency is not held from the course, or was granted before this completion.
	 */
	public Pair<Boolean, CompetencyMatch> match(EnrollmentRecord record, Timestamp time, Map<String, Timestamp> courseTimes,
			boolean includeExpired) {
		TranscriptRecord completion = group.getRecord();
		// A null time drops both time checks. Otherwise the end must be no later than time and the
		// expiry strictly after it; an expiry equal to time does not count.
		boolean grants = enrollmentService.isActive(record.entries.get(group.getCourseId())) && completion.endTime != null
				&& (time == null || !completion.endTime.after(time))
				&& (includeExpired || completion.expiryDate == null || time == null || completion.expiryDate.after(time));
		if (!grants) {
			return Pair.of(Boolean.FALSE, null);
		}
		Timestamp grantTime = courseTimes.get(record.recordId);
		// A grant dated at or after this completion's end leaves nothing new to record, so the
		// match is null.
		if (group.getState().isGranted() && grantTime != null && !grantTime.before(completion.endTime)) {
			return Pair.of(Boolean.TRUE, null);
		}
		return Pair.of(Boolean.TRUE, new CompetencyMatch(record.recordId, group.getCourseId(), completion.endTime));
	}

	/**
	 * The competencies granted from the group's course by the given grant times that the completion
	 * grants again at the given time, leaving out the given ones; with includeAll, expired
	 * completions count too.
	 */
	public Set<String> matchAll(Timestamp time, Map<String, Map<String, Timestamp>> grantTimes, boolean includeAll,
			Set<String> granted) {
		Map<String, Timestamp> courseTimes = grantTimes.getOrDefault(group.getCourseId(), Collections.emptyMap());
		// Copied, so removing the given ones leaves the caller's map untouched.
		Set<String> candidates = new HashSet<>(courseTimes.keySet());
		candidates.removeAll(granted);
		Set<String> matched = new HashSet<>();
		for (EnrollmentRecord record : enrollmentService.loadRecords(candidates)) {
			// Every candidate is matched with the group state set to not granted.
			group.getState().setGranted(false);
			// An empty grant-time map leaves grantTime null, so only whether it grants matters
			// here.
			if (match(record, time, Collections.emptyMap(), includeAll).first.booleanValue()) {
				matched.add(record.recordId);
			}
		}
		return matched;
	}
}
