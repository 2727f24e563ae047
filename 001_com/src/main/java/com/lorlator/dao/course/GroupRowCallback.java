/*
 * Groups the string in column 2 of each row under the integer key in column 1, filling a map the
 * caller supplies.
 */
package com.lorlator.dao.course;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GroupRowCallback implements RowCallback {

    final CourseDao dao;
    final Map<Integer,List<String>> rowsByKey;

    GroupRowCallback(final CourseDao dao,
                     final Map<Integer,List<String>> rowsByKey) {
        this.dao = dao;
        this.rowsByKey = rowsByKey;
    }

    @Override
    public final void processRow(final ResultSet rs) throws SQLException {
        final String tag = CourseDao.nextTag();
        final int key = rs.getInt(1);
        List<String> rows;
        {
            final String value = rs.getString(2);
            // If the key is present and CourseDao.nextTag() returned non-null, the value is
            // appended to the existing list. Otherwise a fresh list holding only this value
            // replaces whatever was stored under the key.
            if (rowsByKey.containsKey(key)) {
                rows = rowsByKey.get(key);
                if (tag != null) {
                    rows.add(value);
                    return;
                }
            }
            rows = new ArrayList<>();
            rowsByKey.put(key, rows);
            rows.add(value);
        }
    }

}
