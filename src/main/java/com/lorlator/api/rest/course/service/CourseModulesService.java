/*
 * Answers a course module search with plain JDBC on the transaction's connection. The steps run in
 * order: check that a named course exists, count the matches to set the pagination total, then
 * read one page. The keyword becomes a LIKE pattern with its wildcard characters escaped. bind
 * gives the count query and the page query the same parameter numbering, so both filter alike.
 */
package com.lorlator.api.rest.course.service;

import com.lorlator.api.rest.core.dto.PaginatedResult;
import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.dto.CourseModule;
import com.lorlator.api.rest.course.dto.CourseModuleRequestBody;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds the learning modules whose title or code holds the keyword, of one course where the body
 * names it, in order of title, a page at a time.
 */
@Service
public class CourseModulesService {

	/**
	 * The pagination passed in gets its total set and is returned inside the result.
	 */
	@Transactional(readOnly = true)
	public PaginatedResult<CourseModule> findModules(TransactionContext context, Pagination pagination, String keyword,
			CourseModuleRequestBody requestBody) throws ResourceNotFoundException {
		Connection connection = context.getConnection();
		String courseId = requestBody == null ? null : requestBody.getCourseId();
		// The count query and the page query share this clause, so the total counts the same rows
		// that are paged over. The course condition is added only when a course id is given.
		String where = " FROM learning_module WHERE (title LIKE ? OR code LIKE ?)" + (courseId != null ? " AND course_id = ?" : "");
		// Backslash is escaped first so the escapes added for % and _ are not doubled; for
		// example, keyword 50%_a becomes %50\%\_a%. A null keyword throws a NullPointerException
		// here.
		String pattern = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		// A null limit falls back to the default page size of 20.
		int limit = pagination.getLimit() == null ? Pagination.DEFAULT_LIMIT : pagination.getLimit().intValue();
		try {
			if (courseId != null) {
				try (PreparedStatement course = connection.prepareStatement("SELECT 1 FROM courses WHERE course_id = ?")) {
					course.setString(1, courseId);
					try (ResultSet rows = course.executeQuery()) {
						if (!rows.next()) {
							// An unknown course gets a 404 before any counting, rather than an
							// empty page.
							throw new ResourceNotFoundException("course", courseId);
						}
					}
				}
			}
			try (PreparedStatement count = connection.prepareStatement("SELECT COUNT(*)" + where)) {
				bind(count, pattern, courseId);
				try (ResultSet rows = count.executeQuery()) {
					// COUNT(*) returns one row, so the result of next() is not checked.
					rows.next();
					pagination.setTotalResults(rows.getInt(1));
				}
			}
			List<CourseModule> modules = new ArrayList<>();
			// Ordering by title, then code, then module id gives a stable order, so consecutive
			// pages neither repeat nor skip modules that share a title.
			try (PreparedStatement select = connection.prepareStatement("SELECT module_id, code, title, description, course_id" + where
					+ " ORDER BY title, code, module_id LIMIT ? OFFSET ?")) {
				// LIMIT and OFFSET follow the filter parameters: they are parameters 3 and 4
				// without a course, or 4 and 5 with one.
				int next = bind(select, pattern, courseId);
				select.setInt(next, limit);
				select.setInt(next + 1, pagination.getDBStartIndex());
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						modules.add(new CourseModule(rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4), rows.getString(5)));
					}
				}
			}
			return new PaginatedResult<>(modules, pagination);
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked with the driver's message.
			throw new IllegalStateException("The course modules can't be read: " + e.getMessage(), e);
		}
	}

	/** Sets the keyword and course parameters of the query; the index of the next parameter. */
	private static int bind(PreparedStatement statement, String pattern, String courseId) throws SQLException {
		// Both LIKE placeholders, title and code, take the same pattern.
		statement.setString(1, pattern);
		statement.setString(2, pattern);
		if (courseId == null) {
			return 3;
		}
		statement.setString(3, courseId);
		return 4;
	}
}
