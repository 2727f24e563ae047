/*
 * Copies each row's first column as a key and its second column as an int value into a map the
 * caller owns.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ResultCountRowHandler implements RowProcessor {
    final Map counts;
    final ReviewContext context;

    ResultCountRowHandler(ReviewContext context, Map counts) {
        this.context = context;
        this.counts = counts;

    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {

        // A duplicate key keeps the count from the last row.
        counts.put(rs.getString(1), rs.getInt(2));

    }
}
