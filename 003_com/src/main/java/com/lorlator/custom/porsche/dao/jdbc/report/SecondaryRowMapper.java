/*
 * Maps one result row into a ReportRecord from five columns read in order: two strings, a
 * timestamp in column 3, then two more strings.
 */
package com.lorlator.custom.porsche.dao.jdbc.report;

import com.lorlator.custom.porsche.award.report.ReportRecord;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class SecondaryRowMapper implements RowMapper<ReportRecord> {
    SecondaryRowMapper() {
    }

    @Override // com.lorlator.db.RowMapper
    public ReportRecord mapRow(ResultSet resultSet) throws SQLException {
        int i = 1 + 1;
        String string = resultSet.getString(1);
        int i2 = i + 1;
        String string2 = resultSet.getString(i);
        int i3 = i2 + 1;
        Timestamp timestamp = resultSet.getTimestamp(i2);
        int i4 = i3 + 1;
        String string3 = resultSet.getString(i3);
        // Column 5 is read inline as the last constructor argument, so the counter i4, holding 5,
        // is the final index used.
        return new ReportRecord(string, string2, timestamp, string3, resultSet.getString(i4));
    }
}
