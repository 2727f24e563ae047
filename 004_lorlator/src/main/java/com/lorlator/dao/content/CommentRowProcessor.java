/*
 * Builds a Comment from each result row, reading the same five columns in the same order as
 * CommentRowMapper, and files it in the multimap the caller passed in, keyed by the parsed first
 * column.
 */
package com.lorlator.dao.content;

import com.google.common.collect.ListMultimap;
import com.lorlator.editor.Comment;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class CommentRowProcessor implements RowProcessor {

	CommentRowProcessor(final ListMultimap map) {
		this.multimap = map;
	}

	/**
	 * Holds the caller's own map, so every comment added here shows up in the map the caller kept.
	 */
	final ListMultimap multimap;

	@Override
public void processRow(final ResultSet resultSet) throws SQLException {
		int col = 1;
		final int val = Integer.parseInt(resultSet.getString(col++));
		final String owner = resultSet.getString(col++);
		final String author = resultSet.getString(col++);
		final String text = resultSet.getString(col++);
		final Timestamp date = resultSet.getTimestamp(col++);

        final Comment value = new Comment(val, owner, author, text, date);
        // The key is the boxed int, so rows sharing a first-column value collect under one key, in
        // the order the rows were processed.
        multimap.put(val, value);
    }
}
