package com.lorlator.core.equivalency;

import com.google.common.collect.Multimap;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.dao.competency.CourseLookup;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds which users achieved a competency through their transcripts: by completing one of the
 * courses that grant it, or a course that an equivalency rule permitted to the user lets stand in
 * for one of them.
 */
public class CompetencyLookup {

	private final Map<String, TranscriptIndex> indexByTarget;
	private final Multimap<String, String> permittedRules;
	private final Map<String, Order> rules;

	/**
	 * @param indexByTarget the transcript index of each user (target)
	 * @param permittedRules the equivalency rules permitted to each target
	 * @param rules every equivalency rule by its id
	 */
	public CompetencyLookup(Map<String, TranscriptIndex> indexByTarget, Multimap<String, String> permittedRules, Map<String, Order> rules) {
		this.indexByTarget = indexByTarget;
		this.permittedRules = permittedRules;
		this.rules = rules;
	}

	/**
	 * The date each user not yet granted the competency of the record (by the grants, by user id)
	 * first completed a course that achieves it, under the user id followed by the competency id.
	 */
	public Map<String, Timestamp> resolve(EnrollmentRecord record, Map<String, CourseLookup> grants) {
		Map<String, Timestamp> achieved = new HashMap<>();
		for (Map.Entry<String, TranscriptIndex> target : indexByTarget.entrySet()) {
			CourseLookup granted = grants.get(target.getKey());
			// Users who already hold the competency are skipped.
			if (granted != null && granted.get(record.recordId) != null) {
				continue;
			}
			// The search covers the granting courses plus the equivalents from this user's
			// permitted rules.
			Timestamp date = firstCompletion(target.getValue(), courses(target.getKey(), record.entries.keySet()));
			if (date != null) {
				// The key is the plain concatenation of user id and record id, with no separator.
				achieved.put(target.getKey() + record.recordId, date);
			}
		}
		return achieved;
	}

	// The granting courses and the courses the target's rules let stand in for them.
	private Set<String> courses(String target, Set<String> grantingCourses) {
		Set<String> courses = new HashSet<>(grantingCourses);
		// Multimap.get gives an empty collection for a target with no rules, never null.
		for (String ruleId : permittedRules.get(target)) {
			Order rule = rules.get(ruleId);
			// Unknown rule ids are skipped. A rule applies only when its customer code is a
			// granting course, and then its line items count as well.
			if (rule != null && grantingCourses.contains(rule.getCustomerCode())) {
				courses.addAll(rule.getLineItems());
			}
		}
		return courses;
	}

	private static Timestamp firstCompletion(TranscriptIndex index, Set<String> courses) {
		Timestamp first = null;
		for (TranscriptRecord record : index.getAllRecords()) {
			Transcript entry = record.getEntry();
			// Entries without a completion date never count. The earliest wins, and on a tie the
			// first one found stays.
			if (entry != null && courses.contains(entry.getCourseId()) && entry.getCompletionDate() != null
					&& (first == null || entry.getCompletionDate().before(first))) {
				first = entry.getCompletionDate();
			}
		}
		return first;
	}
}
