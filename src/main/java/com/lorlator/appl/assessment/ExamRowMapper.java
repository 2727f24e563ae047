/*
 * Builds an Exam from one row of the exam query. Scalar values are read by column position. Three
 * further loads on the held connection are keyed by the exam code in column 1: questions from
 * SectionDao, the QuestionRepository, and ExportBundle's items. Flag columns are compared against
 * BooleanText's text for true, and many constructor slots are filled with fixed nulls or defaults.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.language.ExportBundle;
import com.lorlator.appl.quiz.ExamMode;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.appl.signoff.QuestionRepository;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Converter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads an exam from a row whose columns come in the order Exam's saveRow writes them, with its questions, its
 * sections and its language bundles.
 */
class ExamRowMapper implements RowMapper<Exam> {

	private final Connection connection;

	ExamRowMapper(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Exam mapRow(ResultSet rs) throws SQLException {
		final String code = rs.getString(1);
		long deadline = rs.getLong(14);
		// getLong gives 0 for SQL NULL, so wasNull is checked right after it to tell an absent
		// deadline from a real zero. An absent deadline becomes -1.
		if (rs.wasNull()) {
			deadline = -1L;
		}
		Integer weight = rs.getInt(28);
		// Same check for column 28: a NULL yields a null Integer rather than the 0 getInt
		// returned.
		if (rs.wasNull()) {
			weight = null;
		}
		// The code from column 1 is passed both as the exam's key and to each loader.
		// ExamAccessMarker.ROW selects the package constructor that takes the values in this
		// order.
		return new Exam(null, rs.getBoolean(4), ReviewPolicy.fromCode(rs.getString(6)), ExamType.fromId(rs.getInt(13)),
				rs.getInt(5), code, SectionDao.loadQuestions(connection, code), deadline, rs.getBoolean(15),
				rs.getBoolean(16), false, null, rs.getFloat(9), null, 0.0F, false, rs.getTimestamp(17),
				rs.getTimestamp(18), new Converter(rs.getInt(19), rs.getInt(20)), isFlag(rs, 21), isFlag(rs, 22),
				isFlag(rs, 23), isFlag(rs, 24), isFlag(rs, 39), null, null, isFlag(rs, 26), isFlag(rs, 40), null, null,
				null, code, ScoreUnit.valueOf(rs.getString(27)), weight, rs.getBoolean(30), rs.getString(29),
				rs.getInt(31), rs.getInt(32), rs.getString(2), rs.getTimestamp(8), rs.getString(34), rs.getTimestamp(35),
				false, QuestionRepository.load(connection, code), new ExportBundle(connection, null, null).loadItems(code),
				ExamMode.fromCode(rs.getString(41)), isFlag(rs, 38), isFlag(rs, 42), isFlag(rs, 43), isFlag(rs, 44),
				rs.getString(46), null, null, null, rs.getString(10), rs.getString(11), rs.getString(12),
				ExamAccessMarker.ROW);
	}

	/** A flag column holds the text BooleanText gives a true boolean. */
	private static boolean isFlag(ResultSet rs, int column) throws SQLException {
		// Any other text, NULL included, reads as false.
		return BooleanText.toFlag(true).equals(rs.getString(column));
	}
}
