/*
 * Builds one WHERE clause and, in step with it, the list of values for its ? marks, so the n-th
 * value always belongs to the n-th placeholder. The same clause and values then run twice on the
 * context's connection inside a read-only transaction: first a count that sets the pagination's
 * total, then the page query with limit and offset. The rows become CourseSession objects,
 * returned with the pagination as one paginated result.
 */
package com.lorlator.api.rest.coursesession.result;

import com.lorlator.api.rest.core.dto.PaginatedResult;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.coursesession.dto.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds the course sessions whose name or code, or whose course's title, holds the keyword, in order
 * of start date and name, a page at a time. Sessions are taken active only unless their status is
 * ignored, not yet started unless started ones are included, in the user's language (or none) where
 * the session language is set beforehand, and of the learning types, start dates, location and
 * time zones asked for.
 */
@Service
public class CourseSessionSearchService {

	@Transactional(readOnly = true)
	public PaginatedResult<CourseSession> search(TransactionContext context, boolean predetermineSessionLanguage,
			boolean ignoreCourseSessionStatus, boolean includeStartedSessions, Set<Module> learningTypes,
			Timestamp startDateAfter, Timestamp startDateBefore, String location, Set<String> timezones, String keyword,
			Pagination pagination) {
		final List<Object> values = new ArrayList<>();
		// WHERE 1 = 1 lets every filter below start with AND, whether or not one came before it.
		final StringBuilder where = new StringBuilder(" FROM course_sessions s JOIN courses c ON c.course_id = s.course_id WHERE 1 = 1");
		if (keyword != null && !keyword.isEmpty()) {
			// Backslash is escaped first so the escapes added for % and _ are not doubled; for the
			// keyword a_b% the pattern is %a\_b\%%.
			final String pattern = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			where.append(" AND (s.name LIKE ? OR s.code LIKE ? OR c.title LIKE ?)");
			// The pattern is added three times, once for each LIKE placeholder, since values are
			// bound strictly in order.
			values.add(pattern);
			values.add(pattern);
			values.add(pattern);
		}
		if (!ignoreCourseSessionStatus) {
			where.append(" AND s.status = 1");
		}
		if (!includeStartedSessions) {
			where.append(" AND (s.start_date IS NULL OR s.start_date > ?)");
			// The time is taken once per call; a session starting exactly at this instant counts
			// as started.
			values.add(new Timestamp(System.currentTimeMillis()));
		}
		if (predetermineSessionLanguage) {
			where.append(" AND (s.language_id IS NULL OR s.language_id = ?)");
			// Only the language code of the context's locale is compared, so a locale such as
			// en_GB matches language_id en.
			values.add(context.getLocale().getLanguage());
		}
		if (learningTypes != null && !learningTypes.isEmpty()) {
			where.append(" AND c.learning_type IN (").append(placeholders(learningTypes.size())).append(")");
			for (Module type : learningTypes) {
				values.add(type.getKey());
			}
		}
		if (startDateAfter != null) {
			where.append(" AND s.start_date >= ?");
			values.add(startDateAfter);
		}
		if (startDateBefore != null) {
			where.append(" AND s.start_date <= ?");
			values.add(startDateBefore);
		}
		if (location != null) {
			where.append(" AND s.location = ?");
			values.add(location);
		}
		if (timezones != null && !timezones.isEmpty()) {
			where.append(" AND s.time_zone IN (").append(placeholders(timezones.size())).append(")");
			values.addAll(timezones);
		}
		// A null limit falls back to the pagination default; the offset comes from the
		// pagination's start index.
		final int limit = pagination.getLimit() == null ? Pagination.DEFAULT_LIMIT : pagination.getLimit().intValue();
		try {
			// The count runs with the same clause and values as the page query, so the total
			// covers every match, not just this page.
			try (PreparedStatement count = context.getConnection().prepareStatement("SELECT COUNT(*)" + where)) {
				bind(count, values);
				try (ResultSet rows = count.executeQuery()) {
					// COUNT(*) always returns one row, so the result of next() is not checked.
					rows.next();
					pagination.setTotalResults(rows.getInt(1));
				}
			}
			final List<CourseSession> sessions = new ArrayList<>();
			try (PreparedStatement select = context.getConnection().prepareStatement("SELECT s.session_id, s.course_id, s.code, s.name, c.title,"
					+ " s.start_date, s.location, s.time_zone, s.language_id" + where + " ORDER BY s.start_date, s.name, s.session_id LIMIT ? OFFSET ?")) {
				// bind returns the index after the last filter value; limit and offset take that
				// index and the one after it.
				final int next = bind(select, values);
				select.setInt(next, limit);
				select.setInt(next + 1, pagination.getDBStartIndex());
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						sessions.add(new CourseSession(rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4), rows.getString(5),
								rows.getTimestamp(6), rows.getString(7), rows.getString(8), rows.getString(9)));
					}
				}
			}
			return new PaginatedResult<>(sessions, pagination);
		} catch (SQLException e) {
			// SQL failures become unchecked, keeping the driver's message and the cause.
			throw new IllegalStateException("The course sessions can't be read: " + e.getMessage(), e);
		}
	}

	private static String placeholders(int count) {
		// One ? per value, comma separated: 3 gives ?, ?, ?. Both callers only pass a count of at
		// least one.
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/** Sets the values as the statement's parameters; the index of the next parameter. */
	private static int bind(PreparedStatement statement, List<Object> values) throws SQLException {
		// JDBC parameter indexes start at 1.
		int index = 1;
		for (Object value : values) {
			statement.setObject(index++, value);
		}
		return index;
	}
}
