/*
 * Groups category strings by report id into the map the caller passes in. Each row adds its
 * category to the list for its id, so the caller's map fills up as rows are processed.
 */
package com.lorlator.dao.skillsoft;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GroupedRowHandler implements RowProcessor {

    final ReportDao owner;
    final Map groups;

    GroupedRowHandler(ReportDao _outer, Map groups) {
        owner = _outer;
        this.groups = groups;
    }

    @Override
    public final void processRow(ResultSet rs)
            throws SQLException {
        int columnReportId = rs.getInt(1);
        String columnCategory = rs.getString(2);
        List list;
        // The int key is autoboxed to an Integer. The first row for an id creates its list and
        // later rows append to it, so a category repeated across rows appears twice.
        if (groups.containsKey(columnReportId)) {
            List lst = (List) groups.get(columnReportId);
            list = lst;
        } else {
            list = new ArrayList();
            groups.put(columnReportId, list);
        }
        list.add(columnCategory);
    }
}
