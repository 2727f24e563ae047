/*
 * Builds a ReportItem from one enrollment report row: thirteen positional columns become
 * ReportSettings plus the item's id, last activity, total activity and mode, while each row's
 * course codes are looked up by report id in a map grouped beforehand.
 */
package com.lorlator.dao.enrollment;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.external.skillsoft.olsa.AccessLevel;
import com.lorlator.external.skillsoft.olsa.ReportItem;
import com.lorlator.external.skillsoft.olsa.ReportMode;
import com.lorlator.external.skillsoft.olsa.ReportSettings;
import com.lorlator.external.skillsoft.olsa.ReportSource;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class CourseEnrollmentRowMapper implements RowMapper<ReportItem> {
    @Override
    public final ReportItem mapRow(ResultSet rs) throws SQLException {
        int col = 1;
        int id = rs.getInt(col++);
        EnrollmentQueries.probe();
        String settName = ResultSetReader.readString(rs, col++);
        String settUrl = ResultSetReader.readString(rs, col++);
        String settUser = ResultSetReader.readString(rs, col++);
        String settPwd = ResultSetReader.readString(rs, col++);
        boolean settUseAll = Values.isEmpty(ResultSetReader.readString(rs, col++));
        String accessLevel = ResultSetReader.readString(rs, col++);
        AccessLevel settAccessLevel = AccessLevel.of(accessLevel);
        boolean settPgdSaved = Values.isEmpty(ResultSetReader.readString(rs, col++));
        String settSource = ResultSetReader.readString(rs, col++);
        // An empty source column falls back to Skillsoft; any other text must match a ReportSource
        // constant name exactly, or Enum.valueOf throws IllegalArgumentException.
        ReportSource source = settSource.isEmpty() ? ReportSource.Skillsoft : ReportSource.valueOf(settSource);
        // A NULL roster is stored as an empty string.
        String settRoster = StringUtils.defaultString(ResultSetReader.readString(rs, col++), "");
        Timestamp lastActivity = rs.getTimestamp(col++);
        int totalActivity = rs.getInt(col++);
        // The last column holds a ReportMode ordinal, so col is not advanced; 0 picks the first
        // declared constant, and an out-of-range number throws ArrayIndexOutOfBoundsException.
        ReportMode mode = ReportMode.values()[rs.getInt(col)];

        ReportSettings settings = new ReportSettings(settName, settUrl, settUser, settPwd, EnrollmentQueries.courseCodesFor(group, id), settUseAll, settAccessLevel, settPgdSaved, source, settRoster);
        ReportItem item = new ReportItem(id, settings, lastActivity, totalActivity, mode);
        if (ViewContext.current() != null) {
            EnrollmentQueries.setProbe(new int[3]);
        }
        return item;
    }

    /**
     * The grouped map is kept by reference, so codes added to it after construction are still seen
     * by later rows.
     */
    CourseEnrollmentRowMapper(EnrollmentQueries outer, Map groupedCourseCodes) {
        this.outer = outer;
        this.group = groupedCourseCodes;
    }
    final EnrollmentQueries outer;

    final Map group;
}
