/*
 * Builds a map from session id to that session's grade books, keyed by label, using two queries
 * that share one where clause and one set of bound keys. The first query creates the books, and
 * the second fills their cell tables, so the book query has to run first. getSessions limits both
 * queries to a list of session ids, and loadAll reads every row. A database error ends the whole
 * load, and nothing partial is returned.
 */
package com.lorlator.dao.session;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Maps;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.dao.Placeholders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Loads the grade books of course sessions straight from the database (session_grade_books and
 * their cells in session_grade_book_cells): a map from the session ID to its books by label.
 */
public class SessionLoader {

	private static final String SELECT_BOOKS = "SELECT session_id, label, name, weighted, drop_lowest, enrollment_policy,"
			+ " hidden, locked, archived, extra_credit, weight, score_precision, threshold, scale_id FROM session_grade_books";

	private static final String SELECT_CELLS = "SELECT session_id, label, row_key, column_key, section_id, section_name,"
			+ " subject_code, course_number FROM session_grade_book_cells";

	protected final Connection conn;

	public SessionLoader(Connection conn) {
		this.conn = conn;
	}

	/**
	 * The grade books of the given sessions; a session without books has no entry.
	 */
	public Map<String, Map<String, GradeBook>> getSessions(List<String> keys) {
		// The clause is built for keys.size() values, and bind sets them in list order for both
		// queries.
		return load(" WHERE " + Placeholders.inClause("session_id", keys.size()), keys);
	}

	/** The grade books of every session. */
	public Map<String, Map<String, GradeBook>> loadAll() {
		// With no key list, bind sets nothing, which matches the empty where clause.
		return load("", null);
	}

	private Map<String, Map<String, GradeBook>> load(String where, List<String> keys) {
		Map<String, Map<String, GradeBook>> sessions = Maps.newHashMap();
		try {
			try (PreparedStatement ps = conn.prepareStatement(SELECT_BOOKS + where)) {
				bind(ps, keys);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// A null policy falls back to DO_NOTHING and a null scale gives no
						// attachment. A policy text that names no CompletionAction constant makes
						// valueOf throw IllegalArgumentException.
						String policy = rs.getString(6);
						String scaleId = rs.getString(14);
						GradeBook book = new GradeBook(rs.getString(3), rs.getString(2), rs.getBoolean(4), rs.getBoolean(5),
								policy == null ? CompletionAction.DO_NOTHING : CompletionAction.valueOf(policy),
								rs.getBoolean(7), rs.getBoolean(8), rs.getBoolean(9), rs.getBoolean(10), rs.getFloat(11),
								rs.getInt(12), rs.getFloat(13), scaleId == null ? null : Attachment.of(scaleId));
						// Each book starts with an empty table, so the cell loop can put into it
						// without a null check.
						book.setGrades(HashBasedTable.<String, String, CourseSection> create());
						// Books of one session share one inner map, so a second row with the same
						// session and label replaces the first.
						sessions.computeIfAbsent(rs.getString(1), k -> Maps.newHashMap()).put(book.getLabel(), book);
					}
				}
			}
			try (PreparedStatement ps = conn.prepareStatement(SELECT_CELLS + where)) {
				bind(ps, keys);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Map<String, GradeBook> books = sessions.get(rs.getString(1));
						// A cell whose session or label has no loaded book is skipped.
						GradeBook book = books == null ? null : books.get(rs.getString(2));
						if (book != null) {
							// Cells are keyed by row and column key, so a repeated pair keeps the
							// section read last.
							book.getGrades().put(rs.getString(3), rs.getString(4),
									new CourseSection(rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), null));
						}
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures from either query surface as IllegalStateException, with the cause
			// wrapped.
			throw new IllegalStateException(e);
		}
		return sessions;
	}

	private static void bind(PreparedStatement ps, List<String> keys) throws SQLException {
		if (keys != null) {
			for (int i = 0; i < keys.size(); i++) {
				ps.setString(i + 1, keys.get(i));
			}
		}
	}
}
