/*
 * Builds one SQL query on job_profiles from the matcher's criteria, then runs it on a connection
 * taken from the context and returns the id and title rows as hits. Each condition appends its
 * placeholders and pushes its values in the same order, so the parameter list lines up with the
 * "?" marks.
 */
package com.lorlator.core.index.field;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds job profiles (table job_profiles) by a search.
 */
public class IndexSearcher {

	private final ContextManager context;

	public IndexSearcher(ContextManager context) {
		this.context = context;
	}

	/** The job profiles the search finds, by title. */
	public Hits search(SessionMatcher matcher) {
		// "WHERE 1 = 1" lets every later condition start with " AND".
		StringBuilder sql = new StringBuilder("SELECT profile_id, title FROM job_profiles WHERE 1 = 1");
		List<Object> parameters = new ArrayList<>();
		String text = matcher.getSearchText();
		if (text != null && !text.trim().isEmpty()) {
			String value = text.trim();
			if (!matcher.isExact()) {
				// Backslash is escaped first, then % and _, so they match literally; the value is
				// then wrapped in %, e.g. "50%" becomes "%50\%%".
				value = "%" + value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			}
			sql.append(matcher.isExact() ? " AND (title = ? OR code = ?)" : " AND (title LIKE ? OR code LIKE ?)");
			// Bound twice: once for title, once for code.
			parameters.add(value);
			parameters.add(value);
		}
		if (!matcher.isIncludeHidden()) {
			sql.append(" AND hidden <> 'Y'");
		}
		if (matcher.getCatalogId() != null) {
			sql.append(" AND catalog_id = ?");
			parameters.add(matcher.getCatalogId());
		}
		if (!matcher.isUnrestricted()) {
			if (matcher.getCatalogIds() == null || matcher.getCatalogIds().isEmpty()) {
				// A restricted search with no catalog ids can find nothing, so it returns empty
				// hits without querying.
				return new Hits(Collections.<CourseResult>emptyList());
			}
			in(sql, parameters, "catalog_id", matcher.getCatalogIds());
		}
		if (!matcher.getIds().isEmpty()) {
			in(sql, parameters, "profile_id", matcher.getIds());
		}
		sql.append(" ORDER BY title LIMIT ?");
		// The scope limits the row count and is the last placeholder.
		parameters.add(matcher.getScope());
		List<CourseResult> hits = new ArrayList<>();
		Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					hits.add(new CourseResult(rs.getString(1), rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			// The connection is released whether the query succeeds or throws.
			context.releaseConnection(connection);
		}
		return new Hits(hits);
	}

	private static void in(StringBuilder sql, List<Object> parameters, String column, java.util.Collection<String> values) {
		// Three values give "IN (?, ?, ?)"; callers pass only non-empty collections.
		sql.append(" AND ").append(column).append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
		parameters.addAll(values);
	}

	/** The profiles a search found. */
	public static class Hits {

		private final List<CourseResult> hits;

		public Hits(List<CourseResult> hits) {
			this.hits = hits;
		}

		public List<CourseResult> getHits() {
			return hits;
		}
	}
}
