package com.lorlator.core.dbtasks;

import com.google.common.collect.Multimap;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates the completion rules of courses: whether a user completed a course (transcripts),
 * finished its prerequisites (course_prerequisites), and whether a course counts for another by
 * an equivalency rule (equivalency_rules, equivalency_rule_courses) among the courses prepared.
 */
public class RuleEvaluator {

	private final Connection connection;
	/**
	 * Empty until prepare, so evaluate enables no rule before it; close empties it again.
	 */
	private Set<String> preparedCourseIds = new HashSet<>();
	private Multimap<String, String> allowed;

	public RuleEvaluator(ContextManager context, Connection connection, RequestContext request, BaseLogger logger) {
		this.connection = connection;
	}

	/** Whether the user completed the course: matched and enabled, with the completion date as value. */
	public Binding checkCompletion(String userId, String courseId, Set<String> visited, Map<String, Binding> cache, boolean strict) {
		// The cache is keyed by course id alone, so one map must serve a single user; a hit skips
		// the query.
		Binding cached = cache.get(courseId);
		if (cached != null) {
			return cached;
		}
		// With no completion, MAX still gives one NULL row, which queryStrings drops, so completed
		// is null.
		String completed = queryString("SELECT MAX(completion_date) FROM transcripts WHERE user_id = ? AND course_id = ?", userId, courseId);
		Binding binding = new Binding(completed != null, completed != null, completed);
		cache.put(courseId, binding);
		return binding;
	}

	/** Whether the user completed every prerequisite of the course, and theirs in turn. */
	public Binding checkPrerequisites(String userId, String courseId, Set<String> visited, Map<String, Binding> cache, boolean strict) {
		// A course already visited counts as passed, which ends cycles: A requiring B requiring A
		// stops at the second A.
		if (!visited.add(courseId)) {
			return new Binding(true, true, null);
		}
		// Prerequisites are checked in query order; the first one that fails becomes the value.
		for (String required : queryStrings("SELECT required_code FROM course_prerequisites WHERE course_code = ?", courseId)) {
			// Completion is checked first, so a missing completion fails without reading that
			// course's own prerequisites.
			if (!checkCompletion(userId, required, visited, cache, strict).passed
					|| !checkPrerequisites(userId, required, visited, cache, strict).passed) {
				return new Binding(false, false, required);
			}
		}
		return new Binding(true, true, null);
	}

	/** Sets the courses the next evaluations are about and, where given, the rules allowed for each. */
	public void prepare(Set<String> courseIds, boolean onlyTransferable, Multimap<String, String> allowed) {
		// Copied, so later changes to the caller's set do not reach the prepared courses; allowed
		// is kept as given.
		this.preparedCourseIds = new HashSet<>(courseIds);
		this.allowed = allowed;
	}

	/** Whether the course counts for the target course by an equivalency rule; the rule is the value. */
	public Binding evaluate(String courseId, String targetId, Set<String> visited, Map<String, Binding> cache, boolean onlyTransferable) {
		// MIN picks the lowest rule id where several rules link the course to the target, so the
		// choice is repeatable.
		String ruleId = queryString("SELECT MIN(r.rule_id) FROM equivalency_rules r JOIN equivalency_rule_courses c ON c.rule_id = r.rule_id"
				+ " WHERE c.course_id = ? AND r.target_course_id = ?", courseId, targetId);
		// The course must be prepared; then with onlyTransferable or no allowed map any rule found
		// is enabled, otherwise it must be listed for the course.
		boolean enabled = ruleId != null && preparedCourseIds.contains(courseId)
				&& (onlyTransferable || allowed == null || allowed.containsEntry(courseId, ruleId));
		return new Binding(ruleId != null, enabled, ruleId);
	}

	/** As evaluate, for a rule that any completion of the course meets. */
	public Binding evaluateAny(String courseId, String targetId, Set<String> visited, Map<String, Binding> cache, boolean onlyTransferable) {
		return evaluate(courseId, targetId, visited, cache, onlyTransferable);
	}

	/** Forgets the prepared courses. */
	public void close() {
		preparedCourseIds = new HashSet<>();
		allowed = null;
	}

	private String queryString(String sql, String... params) {
		List<String> values = queryStrings(sql, params);
		// The first non-null value, or null where the query gives none.
		return values.isEmpty() ? null : values.get(0);
	}

	private List<String> queryStrings(String sql, String... params) {
		List<String> values = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Null values are skipped, so a single NULL row counts as no value.
					if (rs.getString(1) != null) {
						values.add(rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked to the caller of the evaluation.
			throw new IllegalStateException(e);
		}
		return values;
	}
}
