package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * The completion of a series request by learners (series_completions): the value of a learner's
 * completion (the sections that made it, with the date of the latest) and its recording.
 */
public class ValueResolver {
	private final ContextManager context;
	private final Connection connection;

	public ValueResolver(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** The sections (course ids, comma separated) that complete the learner's request, and the date of the latest. */
	public Pair<String, Timestamp> resolve(CourseSummary summary, EnrollmentRequest request) {
		// Ids follow the summary's HashMap order, which is unspecified, so the same sections can
		// be joined differently.
		return Pair.of(String.join(",", summary.sections.keySet()), summary.latestDate);
	}

	/**
	 * Records the request as completed by the selected learners (as displayed only when toolbarOnly),
	 * replacing what was recorded for them before.
	 */
	public void apply(EnrollmentRequest request, Map<String, CourseSummary> summaries, boolean toolbarOnly, Set<String> selected) {
		// Both statements are reused for every learner, with their parameters set anew each time.
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM series_completions WHERE request_id = ? AND user_id = ?");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO series_completions (request_id, user_id, section_ids, completion_date, display_only, recorded_by) VALUES (?, ?, ?, ?, ?, ?)")) {
			for (String userId : selected) {
				// Every selected learner needs a summary; a missing one makes resolve throw
				// NullPointerException.
				final Pair<String, Timestamp> value = resolve(summaries.get(userId), request);
				// Delete, then insert, so one row per request and learner remains after a repeat.
				delete.setString(1, request.id);
				delete.setString(2, userId);
				delete.executeUpdate();
				insert.setString(1, request.id);
				insert.setString(2, userId);
				insert.setString(3, value.first);
				insert.setTimestamp(4, value.second);
				insert.setBoolean(5, toolbarOnly);
				insert.setString(6, context.getActorId());
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The completions of series request " + request.id + " can't be recorded", e);
		}
	}
}
