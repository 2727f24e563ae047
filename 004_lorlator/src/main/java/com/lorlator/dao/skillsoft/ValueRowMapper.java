/*
 * Maps a five-column row into a ReportLink: report id, application, creation time, value and
 * direct attribute name. The columns are read in order with a running index.
 */
package com.lorlator.dao.skillsoft;

import com.lorlator.external.skillsoft.olsa.ReportLink;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class ValueRowMapper implements RowMapper<ReportLink> {
    @Override
    public final ReportLink mapRow(final ResultSet rs)
            throws SQLException {
        int column = 1;
        String columnReportId = ResultSetReader.getString(rs, column++);
        // The application column is read with plain getString instead of ResultSetReader, so an
        // SQL NULL yields null as JDBC defines.
        String columnApplication = rs.getString(column++);
        Timestamp columnCreated = rs.getTimestamp(column++);
        String columnValue = ResultSetReader.getString(rs, column++);
        String columnDirectAttributeName = ResultSetReader.getString(rs, column);

        return new ReportLink(columnReportId, columnApplication, columnCreated,
                columnValue, columnDirectAttributeName);
    }
}
