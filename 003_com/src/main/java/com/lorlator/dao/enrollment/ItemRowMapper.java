/*
 * Maps one five-column row, read by position, into a ReportEntry; the started-at column is read as
 * a timestamp, while updated-at is kept as text.
 */
package com.lorlator.dao.enrollment;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.external.skillsoft.olsa.ReportEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class ItemRowMapper implements RowMapper<ReportEntry> {

    @Override
    public final ReportEntry mapRow(ResultSet rs) throws SQLException {
        int col = 1;
        String colInPgd = ResultSetReader.readString(rs, col++);
        String colTag = rs.getString(col++);
        // getTimestamp yields null for a SQL NULL.
        Timestamp colStartedAt = rs.getTimestamp(col++);
        String colUpdatedBy = ResultSetReader.readString(rs, col++);
        // Last column, so col is not advanced further.
        String colUpdatedAt = ResultSetReader.readString(rs, col);
        return new ReportEntry(colInPgd, colTag, colStartedAt, colUpdatedBy, colUpdatedAt);
    }

    private ItemRowMapper() {}
}
