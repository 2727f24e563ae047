/*
 * Turns a query result into a single ExamResult from the first row's title, metadata and score
 * columns, or into a fallback result when there is no row.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.tx.exam.ExamResult;

import java.sql.ResultSet;
import java.sql.SQLException;

class ExamResultExtractor implements ResultSetExtractor<ExamResult> {
    final String fallbackValue;
    final ReviewContext context;

    ExamResultExtractor(ReviewContext context, String fallbackValue) {
        this.context = context;
        this.fallbackValue = fallbackValue;
    }

    @Override
    public final ExamResult extractData(ResultSet rs) throws SQLException {
        if (rs.next()) {
            String title = rs.getString(1);
            String metadataJson = rs.getString(2);
            int score = rs.getInt(3);
            // wasNull must be checked right after getInt(3), which returns 0 for SQL NULL, so a
            // null score stays null instead of becoming 0. The catch rethrows the same exception
            // unchanged.
            Integer normalizedScore = null;
            try {
                if (!rs.wasNull()) {
                    normalizedScore = score;
                }
            } catch (SQLException e) {
                throw unwrap(e);
            }
            return new ExamResult(title, metadataJson, normalizedScore);
        }
        // With no rows, the fallback value becomes the title, the metadata is empty and there is
        // no score.
        return new ExamResult(this.fallbackValue, "", null);
    }

    private static SQLException unwrap(SQLException e) {
        return e;
    }
}
