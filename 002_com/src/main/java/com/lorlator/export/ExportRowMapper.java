/*
 * Turns each result-set row into a TaskSource by reading nine columns by position, so the query's
 * column order must match. The two timestamps become a DateRange, and column 4 is turned into a
 * NavItem through its key.
 */
package com.lorlator.export;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.DateRange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class ExportRowMapper implements RowMapper<TaskSource> {
    @Override
    public TaskSource mapRow(ResultSet rs) throws SQLException {
        String taskId = ResultSetReader.getString(rs, 1);
        String course = ResultSetReader.getString(rs, 2);
        String description = ResultSetReader.getString(rs, 3);
        NavItem category = NavItem.fromKey(ResultSetReader.getString(rs, 4));
        String username = ResultSetReader.getString(rs, 5);
        String fullname = ResultSetReader.getString(rs, 6);
        String title = ResultSetReader.getString(rs, 7);
        // Null is the default for a missing timestamp, so either end of the range may be null.
        Timestamp assignedDate = ResultSetReader.getTimestamp(rs, 8, (Timestamp) null);
        Timestamp completionDate = ResultSetReader.getTimestamp(rs, 9, (Timestamp) null);
        DateRange dateRange = new DateRange(assignedDate, completionDate);
        // The constructor's order differs from the column order: category comes before
        // description, and username, read from column 5, goes last.
        return new TaskSource(taskId, course, category, description, fullname, title, dateRange, username);
    }
}
