/*
 * Maps one result-set row to an Assessment by fixed column positions, not by column names. It also
 * loads the assessment's questions through SectionDao on the connection it was built with, so each
 * mapRow runs one more query. Several constructor arguments are fixed nulls, false values or empty
 * lists rather than columns.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.quiz.ExamMode;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.binding.Test2;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Converter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Reads an assessment from a row whose columns come in the order Assessment's insert writes them,
 * with its questions.
 */
class AssessmentMapper implements RowMapper<Assessment> {

	private final Connection connection;

	AssessmentMapper(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Assessment mapRow(ResultSet rs) throws SQLException {
		final String id = rs.getString(1);
		// A NULL time limit becomes -1, which is then clamped to 0 by Math.max for the later
		// argument. So NULL passes -1 and 0, while 90000 passes 90000 both times.
		long timeLimitMillis = rs.getLong(14);
		if (rs.wasNull()) {
			timeLimitMillis = -1L;
		}
		// The wasNull check must come right after getInt, which returns 0 for NULL. This keeps "no
		// limit" (null) apart from a stored 0.
		Integer maxAttempts = rs.getInt(28);
		if (rs.wasNull()) {
			maxAttempts = null;
		}
		return new Assessment(id, isFlag(rs, 21), ReviewPolicy.fromCode(rs.getString(6)),
				AssessmentType.fromId(rs.getInt(13)), rs.getInt(32), null, SectionDao.loadQuestions(connection, id),
				timeLimitMillis, isFlag(rs, 40), isFlag(rs, 22), null, rs.getFloat(9),
				rs.getString(12), rs.getFloat(5), rs.getBoolean(7), rs.getTimestamp(17), rs.getTimestamp(18),
				new Converter(rs.getInt(19), rs.getInt(20)), false, rs.getBoolean(15), isFlag(rs, 23), false,
				isFlag(rs, 24), rs.getString(29), null, rs.getBoolean(16),
				isFlag(rs, 26), null, null,
				null, rs.getString(25), GradingMode.fromCode(rs.getString(27)), maxAttempts, rs.getBoolean(30),
				rs.getString(11), (int) Math.max(timeLimitMillis, 0L), rs.getInt(31), rs.getString(10),
				rs.getTimestamp(8), null, rs.getTimestamp(35),
				isFlag(rs, 39), Collections.<PageConfig>emptyList(),
				Collections.<Test2>emptyList(), ExamMode.fromCode(rs.getString(41)), isFlag(rs, 38), isFlag(rs, 42));
	}

	/** A flag column holds the text BooleanStrings gives a true boolean. */
	private static boolean isFlag(ResultSet rs, int column) throws SQLException {
		// Any other text, including a NULL column, reads as false.
		return BooleanStrings.TRUE_FLAG.equals(rs.getString(column));
	}
}
