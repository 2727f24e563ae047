/*
 * Maps a result row to a TextRange holding trimmed text from column 1 and two integers from
 * columns 2 and 3.
 */
package com.lorlator.exam.question;

import com.lorlator.db.RowMapper;
import com.lorlator.view.layout.TextRange;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ResultRowMapper implements RowMapper<TextRange> {
    ResultRowMapper() {
    }

    @Override
    public TextRange mapRow(ResultSet row) throws SQLException {
        // Column 1 must not be null, or trim throws NullPointerException.
        String text = row.getString(1).trim();
        // getInt returns 0 when the column is SQL NULL.
        int second = row.getInt(2);
        int third = row.getInt(3);
        // the third column comes before the second in the constructor
        return new TextRange(text, third, second);
    }
}
