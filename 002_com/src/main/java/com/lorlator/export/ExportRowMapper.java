package com.lorlator.export;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.db.ResultSets;
import com.lorlator.db.RowMapper;
import com.lorlator.util.DateRange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class ExportRowMapper implements RowMapper<TaskSource> {
    @Override
    public TaskSource mapRow(ResultSet rs) throws SQLException {
        String taskId = ResultSets.getString(rs, 1);
        String course = ResultSets.getString(rs, 2);
        String description = ResultSets.getString(rs, 3);
        NavItem category = NavItem.fromKey(ResultSets.getString(rs, 4));
        String username = ResultSets.getString(rs, 5);
        String fullname = ResultSets.getString(rs, 6);
        String title = ResultSets.getString(rs, 7);
        Timestamp assignedDate = ResultSets.getTimestamp(rs, 8, (Timestamp) null);
        Timestamp completionDate = ResultSets.getTimestamp(rs, 9, (Timestamp) null);
        DateRange dateRange = new DateRange(assignedDate, completionDate);
        return new TaskSource(taskId, course, category, description, fullname, title, dateRange, username);
    }
}
