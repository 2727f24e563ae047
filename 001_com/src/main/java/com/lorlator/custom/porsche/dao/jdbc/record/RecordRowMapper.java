/*
 * Maps one JDBC result-set row to a TranscriptRecord by reading columns strictly by position, from
 * 1 to 16, in constructor-argument order. After building the record it reports through ViewContext
 * if TextHelper yields null, and returns the record either way.
 */
package com.lorlator.custom.porsche.dao.jdbc.record;

import com.lorlator.custom.porsche.transcript.domain.TranscriptRecord;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

final class RecordRowMapper implements RowMapper<TranscriptRecord> {
    @Override
    public TranscriptRecord mapRow(final ResultSet rs) throws SQLException {
        // getAndIncrement returns the current index and then advances it, and Java evaluates
        // arguments left to right, so each argument reads the next column.
        final AtomicInteger index = new AtomicInteger(1);
        // Column 1 is read first, so the constructor's arguments start at column 2.
        final String firstColumn = rs.getString(index.getAndIncrement());
        final String text = TextHelper.value();
        // Columns 8 and 16 go through BooleanStrings.parse, 10 and 11 are timestamps, and the rest
        // are strings; inserting a column shifts every later argument.
        final TranscriptRecord record = new TranscriptRecord(
            firstColumn,
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            BooleanStrings.parse(rs.getString(index.getAndIncrement())),
            rs.getString(index.getAndIncrement()),
            rs.getTimestamp(index.getAndIncrement()),
            rs.getTimestamp(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            BooleanStrings.parse(rs.getString(index.getAndIncrement()))
        );
        // Reports when the helper yields no value.
        if (text == null)
        {
            ViewContext.report(errorMessage);
        }
        return record;
    }
    private static final String errorMessage = "";
}
