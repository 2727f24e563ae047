/*
 * Reads learning module rows over JDBC, narrowed by the request's inclusion ids and display id,
 * and pages them in memory. The WHERE clause and the bind list are built together, so each
 * placeholder lines up with one parameter. The connection is not closed here; DefaultQuery hands
 * it in and releases it.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the learning modules of the request from the database, by their ids and display id, on the
 * connection given.
 */
class ConnectionQuery implements SearchProvider<LearningObjectSearchResult, LearningObjectSearchRequest> {

	private static final String SELECT = "SELECT module_id, display_id, title, description FROM learning_module";

	private final Connection connection;

	ConnectionQuery(final ContextManager context, final Connection connection) {
		this.connection = connection;
	}

	@Override
	public Pair<List<LearningObjectSearchResult>, Integer> search(final LearningObjectSearchRequest request) {
		// The set is copied so that appending the display id below leaves the request's own set
		// unchanged.
		final List<String> params = request.getInclusionSet() == null ? new ArrayList<>()
				: new ArrayList<>(request.getInclusionSet());
		final List<String> where = new ArrayList<>();
		if (!params.isEmpty()) {
			where.add("module_id IN (" + StringUtils.repeat("?", ",", params.size()) + ")");
		}
		if (request.getDisplayId() != null) {
			where.add("display_id = ?");
			// The display id follows the id placeholders, so with 3 ids it binds at position 4.
			params.add(request.getDisplayId());
		}
		// With no criteria, every row is read; ordering by module_id keeps in-memory paging
		// repeatable.
		final String sql = SELECT + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where)) + " ORDER BY module_id";
		final List<LearningObjectSearchResult> results = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameter positions start at 1.
				ps.setString(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final LearningObjectSearchResult result = new LearningObjectSearchResult();
					result.setLearningId(rs.getString(1));
					result.setDisplayId(rs.getString(2));
					result.setTitle(rs.getString(3));
					result.setDescription(rs.getString(4));
					results.add(result);
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		final int total = results.size();
		// For example, with 25 rows, start 20 and limit 10 give rows 20 to 25, and start 30 gives
		// an empty page; start must not be negative.
		final int from = Math.min(request.getStart(), total);
		// A limit of 0 or less returns every row from start on.
		final int to = request.getLimit() > 0 ? Math.min(from + request.getLimit(), total) : total;
		// The page is copied out of the full list rather than returned as a subList view.
		return Pair.of(new ArrayList<>(results.subList(from, to)), total);
	}
}
