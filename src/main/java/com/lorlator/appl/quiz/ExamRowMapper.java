/*
 * Maps one exam row to an Exam by column position, loading the exam's questions through SectionDao
 * on the held connection and filling the remaining constructor arguments with fixed defaults.
 * Nullable numeric columns are checked with wasNull before use.
 */
package com.lorlator.appl.quiz;

import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.binding.Test2;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Converter;
import com.lorlator.util.Values;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Reads an exam from a row whose columns come in the order Exam's insert writes them, with its
 * questions.
 */
class ExamRowMapper implements RowMapper<Exam> {

	/**
	 * Used inside mapRow to load each exam's questions, so it must stay open while rows are
	 * mapped.
	 */
	private final Connection connection;

	ExamRowMapper(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Exam mapRow(ResultSet rs) throws SQLException {
		final String code = rs.getString(1);
		// A NULL timeout becomes -1 here, and the Math.max below turns it into 0; for example,
		// 90000 stays 90000.
		long timeoutMillis = rs.getLong(14);
		if (rs.wasNull()) {
			timeoutMillis = -1L;
		}
		// getInt returns 0 for SQL NULL, so wasNull keeps a missing limit as null, distinct from a
		// stored 0.
		Integer maxAttempts = rs.getInt(28);
		if (rs.wasNull()) {
			maxAttempts = null;
		}
		return new Exam(code, rs.getBoolean(4), ReviewPolicy.fromCode(rs.getString(6)),
				ExamType.fromId(rs.getInt(13)), rs.getInt(32), null, SectionDao.loadQuestions(connection, code),
				-1L, isFlag(rs, 24), false, null, 0.0F,
				rs.getString(10), rs.getFloat(9), rs.getBoolean(15), rs.getTimestamp(17), rs.getTimestamp(18),
				new Converter(rs.getInt(19), rs.getInt(20)), isFlag(rs, 21), isFlag(rs, 22),
				isFlag(rs, 23), isFlag(rs, 39), false,
				null, null, false, rs.getBoolean(16),
				null, null, null,
				rs.getString(29), GradingMode.fromCode(rs.getString(27)), maxAttempts, isFlag(rs, 26), rs.getString(12),
				(int) Math.max(timeoutMillis, 0L), rs.getInt(31), null, rs.getTimestamp(8),
				rs.getString(2), null, rs.getBoolean(30), Collections.<PageConfig>emptyList(),
				Collections.<Test2>emptyList(), ExamMode.fromCode(rs.getString(41)), isFlag(rs, 40), isFlag(rs, 38));
	}

	/** A flag column holds the text Values gives a true boolean. */
	private static boolean isFlag(ResultSet rs, int column) throws SQLException {
		// A NULL column or any other text reads as false.
		return Values.booleanToText(true).equals(rs.getString(column));
	}
}
