/*
 * Maps one JDBC result row into a ProjectRecord by reading sixteen columns strictly in order,
 * turning columns 8 and 16 into flags through Values.isEmpty. Each column index comes from a
 * counter that is read and then incremented, so the counters stay one ahead of the column being
 * read. A configuration flag is checked during the read, and when it is off an error is shown
 * through ViewContext, though the record is still returned.
 */
package com.lorlator.custom.porsche.dao.jdbc.project;

import com.lorlator.custom.porsche.award.project.ProjectRecord;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class PrimaryRowMapper implements RowMapper<ProjectRecord> {
    private static final String errorMessage = "";

    PrimaryRowMapper() {
    }

    @Override // com.lorlator.db.RowMapper
    public ProjectRecord mapRow(ResultSet resultSet) throws SQLException {
        try {
            // The counter starts at 2 because column 1 is read directly; each later counter names
            // the next column, ending with column 16.
            int i = 1 + 1;
            String string = resultSet.getString(1);
            int i3 = i + 1;
            String string2 = resultSet.getString(i);
            int i4 = i3 + 1;
            String string3 = resultSet.getString(i3);
            // Read once per row, before the record exists; its result only decides whether the
            // error after construction is shown.
            boolean isEnabled = ConfigFlags.isEnabled();
            int i5 = i4 + 1;
            String string4 = resultSet.getString(i4);
            int i6 = i5 + 1;
            String string5 = resultSet.getString(i5);
            int i7 = i6 + 1;
            String string6 = resultSet.getString(i6);
            int i8 = i7 + 1;
            String string7 = resultSet.getString(i7);
            int i9 = i8 + 1;
            boolean isEmpty = Values.isEmpty(resultSet.getString(i8));
            int i10 = i9 + 1;
            String string8 = resultSet.getString(i9);
            int i11 = i10 + 1;
            Timestamp timestamp = resultSet.getTimestamp(i10);
            int i12 = i11 + 1;
            Timestamp timestamp2 = resultSet.getTimestamp(i11);
            int i13 = i12 + 1;
            String string9 = resultSet.getString(i12);
            int i14 = i13 + 1;
            String string10 = resultSet.getString(i13);
            int i15 = i14 + 1;
            String string11 = resultSet.getString(i14);
            int i16 = i15 + 1;
            String string12 = resultSet.getString(i15);
            boolean isEmpty2 = Values.isEmpty(resultSet.getString(i16));
            // Argument order follows column order, with the two flags at positions 8 and 16,
            // matching columns 8 and 16.
            ProjectRecord projectRecord = new ProjectRecord(string, string2, string3, string4, string5, string6, string7, isEmpty, string8, timestamp, timestamp2, string9, string10, string11, string12, isEmpty2);
            if (!isEnabled) {
                ViewContext.showError(errorMessage);
            }
            return projectRecord;
        } catch (SQLException e) {
            // Any SQLException from a column read is passed on unchanged, so callers see the
            // driver's own exception.
            throw unwrap(e);
        }
    }

    private static SQLException unwrap(SQLException th) {
        return th;
    }
}
