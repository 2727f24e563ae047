/*
 * Turns one result-set row into an OfferingDetail. An OfferingInfo and a UserName are built from
 * the row's columns and passed into the detail, along with the course code, user code and role,
 * and the detail's five other slots are null. One column is read by a label computed once in the
 * static initializer. When withExtras is set, columns 14 to 16 also fill remarks, reference and
 * details.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.OfferingDetail;
import com.lorlator.appl.course.OfferingInfo;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSets;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BoolStrings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseDetailRowMapper implements RowMapper<OfferingDetail> {
    /**
     * Set once when the class is initialized, and used in mapRow to read a column by name instead
     * of by index.
     */
    private static final String columnLabel;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 23;
        // Each character is XORed with the key and a position-dependent mask.
        do {
            // The mask cycles through seven values, chosen by index % 7, and is combined with key
            // 23 before the XOR.
            chars[index] = (char) (chars[index] ^ (key ^ switch (index % 7) {
                case 0 -> 63;
                case 1 -> 14;
                case 2 -> 180;
                case 3 -> 178;
                case 4 -> 54;
                case 5 -> 2;
                default -> 34;
            }));
            index++;
        } while (index < length);
        columnLabel = new String(chars).intern();
    }

    CourseDetailRowMapper(CourseOfferingDao owner, boolean withExtras) {
        this.owner = owner;
        this.withExtras = withExtras;
    }

    @Override
    public OfferingDetail mapRow(ResultSet rs) throws SQLException {
        String imageUrl = rs.getString(1);
        String label = rs.getString(columnLabel);
        String subtitle = rs.getString(2);

        Timestamp ts1 = rs.getTimestamp(3);
        Timestamp ts2 = rs.getTimestamp(4);
        Timestamp ts3 = rs.getTimestamp(5);
        Timestamp ts4 = rs.getTimestamp(6);

        String status = rs.getString(7);
        String name = rs.getString(8);
        String externalId = rs.getString(9);
        String courseCode = rs.getString(10);
        String userCode = rs.getString(11);

        String username = rs.getString(12);
        String role = rs.getString(13);
        boolean published = BoolStrings.a(ResultSets.c(rs, 14));

        // Argument order differs from column order here: status (column 7) comes before ts4
        // (column 6).
        OfferingInfo offering = new OfferingInfo(label, imageUrl, subtitle, ts1, ts2, ts3, status, ts4, published);
        UserName userName = new UserName(username, name, externalId);

        OfferingDetail detail = new OfferingDetail(
                courseCode, offering, userName, userCode, null, null, null, null, null, role);

        try {
            // These fields are read only when withExtras is set; otherwise they keep what the
            // constructor gave them.
            if (withExtras) {
                detail.remarks = rs.getString(14);
                detail.reference = rs.getString(15);
                detail.details = rs.getString(16);
            }
            return detail;
        } catch (SQLException e) {
            throw toSqlException(e);
        }
    }

    /**
     * Returns the same exception, so the catch in mapRow rethrows it unchanged.
     */
    private static SQLException toSqlException(SQLException cause) {
        return cause;
    }

    final boolean withExtras;
    final CourseOfferingDao owner;
}
