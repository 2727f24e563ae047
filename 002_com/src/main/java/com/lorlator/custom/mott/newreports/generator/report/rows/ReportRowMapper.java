/*
 * Turns one result-set row into a ReportRow, reading each column by its position. It converts a
 * status ordinal into a CourseStatus, picks a grade from one of two text columns, and gets two
 * extra values from a DynamicAttributeMapper that the RowContext resolves over the shared
 * connection.
 */
package com.lorlator.custom.mott.newreports.generator.report.rows;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ReportRowMapper implements RowMapper<ReportRow> {

    /**
     * Kept only to pass to context.lookup for each mapped row.
     */
    private Connection connection;
    private RowContext context;

    public ReportRowMapper(Connection connection, RowContext context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public final ReportRow mapRow(ResultSet rs) throws SQLException {

        String title = rs.getString(1);
        String firstName = rs.getString(2);
        String middleName = rs.getString(19);
        UserName userName = new UserName(middleName, title, firstName);
        String currentValue = DynamicAttributeMapper.currentValue();

        String teamName = rs.getString(4);
        String teamType = rs.getString(5);
        String courseId = rs.getString(6);
        String resourceId = rs.getString(8);
        String className = rs.getString(18);
        TitleAndId titleArgs = new TitleAndId(rs.getString(7), className);
        NavItem item = NavItem.fromKey(rs.getString(9));
        int statusIndex = rs.getInt(10);
        // Ordinals at or above the number of constants fall back to UNKNOWN, so if CourseStatus
        // had five constants, index 7 would map to UNKNOWN.
        CourseStatus status = statusIndex >= CourseStatus.values().length
                ? CourseStatus.UNKNOWN : CourseStatus.values()[statusIndex];
        Timestamp startDate = rs.getTimestamp(11);
        Timestamp endDate = rs.getTimestamp(12);
        String outcome = rs.getString(13);
        // Resolved per row from the resource id and column 14; its first and second values fill
        // two ReportRow fields.
        DynamicAttributeMapper attributeMapper = context.lookup(connection, resourceId, rs.getString(14));
        String netId = rs.getString(15);
        String gradeStr = rs.getString(16);
        String numericStr = rs.getString(17);
        // use the first column if it holds a number, otherwise try the second one
        BigDecimal grade = isDecimal(gradeStr)? new BigDecimal(gradeStr):parseDecimal(numericStr);
        ReportRow row = new ReportRow(userName, teamName, teamType, courseId, titleArgs,item, status, startDate, endDate, grade, outcome,attributeMapper.getFirst(),attributeMapper.getSecond(),netId);

        if (currentValue == null) {
            ViewContext.check(new String[3]);
        }
        return row;
    }

    /**
     * Yields null instead of throwing for null or non-numeric text.
     */
    private static final BigDecimal parseDecimal(String s) {
        return isDecimal(s) ? new BigDecimal(s) : null;
    }

    private static final boolean isDecimal(String s) {
        // Checked first because the BigDecimal constructor throws NullPointerException on null,
        // which the catch below would not handle.
        if (s == null) return false;
        try {
            new BigDecimal(s);
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

}
