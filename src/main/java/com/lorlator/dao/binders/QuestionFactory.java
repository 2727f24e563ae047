package com.lorlator.dao.binders;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a question row: its id, the id of its question, its creator and its approver.
 */
public class QuestionFactory implements RowMapper<Question> {

	@Override
	public Question mapRow(ResultSet rs) throws SQLException {
		// Reads the columns by position, so the query's select list must give them in this order.
		return new Question(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
	}
}
