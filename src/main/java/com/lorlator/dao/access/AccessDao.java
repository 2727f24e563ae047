package com.lorlator.dao.access;

import com.lorlator.db.QueryParam;
import com.lorlator.hierarchy.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The criteria an exam version sets on the questions it draws: the question categories it admits.
 */
public class AccessDao {

	private final Connection connection;

	public AccessDao(final Connection connection) {
		this.connection = connection;
	}

	/** Whether the exam version has criteria. */
	public boolean hasCriteria(final String examId, final int examVersion) {
		// Only existence is checked: any criteria row for the exam id and version counts.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM test_criteria WHERE test_id = ? AND test_version = ?")) {
			ps.setString(1, examId);
			ps.setInt(2, examVersion);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The condition on questions (alias q) that the exam version's criteria make; its values are added to params. */
	public static String buildCriteria(final DatabaseType type, final String examId, final int examVersion, final List<QueryParam> params) {
		// The values are added in placeholder order, id then version. The caller binds params in
		// list order where the condition sits.
		params.add(QueryParam.of(examId));
		params.add(QueryParam.of(examVersion));
		// The enclosing query must give the questions the alias q.
		return "q.category IN (SELECT category FROM test_criteria WHERE test_id = ? AND test_version = ?)";
	}
}
