/*
 * Reads the report id from column 1 and the course code from column 2 and files each code under
 * its id in a caller-supplied map, which is changed in place.
 */
package com.lorlator.dao.enrollment;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Accumulates (ReportId, CourseCode) rows into a Map<ReportId, List<CourseCode>>.
class GroupingRowHandler implements RowProcessor {
    @Override
    public final void processRow(ResultSet rs) throws SQLException {
        int id = rs.getInt(1);
        String courseCode = rs.getString(2);
        int[] probe = EnrollmentQueries.probe();
        List<String> list;
        // An existing list is appended to only while EnrollmentQueries.probe() is non-null;
        // otherwise a new single-code list replaces it.
        if (groups.containsKey(id)) {
            list = (List<String>) groups.get(id);
            if (probe != null) {
                list.add(courseCode);
                return;
            }
        }
        list = new ArrayList<String>();
        groups.put(id, list);
        list.add(courseCode);
    }
    GroupingRowHandler(EnrollmentQueries outer, Map groups) {
        this.outer = outer;
        this.groups = groups;
    }
    final EnrollmentQueries outer;
    final Map groups;
}
