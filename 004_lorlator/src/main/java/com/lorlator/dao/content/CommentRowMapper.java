/*
 * Turns the current row of a query result into a Comment by reading five columns in a fixed order:
 * a number stored as text, then owner, author, text and a timestamp.
 */
package com.lorlator.dao.content;

import com.lorlator.editor.Comment;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class CommentRowMapper implements RowMapper<Comment> {
	@Override
public final Comment mapRow(final ResultSet resultSet) throws SQLException {

		int col = 1;
		// The first column is read as a string and parsed, so a null or non-numeric value throws
		// NumberFormatException instead of becoming zero.
		final int val = Integer.parseInt(resultSet.getString(col++));
		final String owner = resultSet.getString(col++);
		final String author = resultSet.getString(col++);
		final String text = resultSet.getString(col++);
		final Timestamp date = resultSet.getTimestamp(col++);

        return new Comment(val, owner, author, text, date);
    }
}
