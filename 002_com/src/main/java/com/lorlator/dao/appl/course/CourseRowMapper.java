/*
 * Builds an OfferingDetail from one result-set row, reading columns 1 to 15 through
 * ResultSetReader plus one column found by a label computed in the static initializer. Columns 1
 * to 7 and 14 feed an OfferingInfo, and columns 12, 8 and 9 feed a UserName. Columns 10, 11, 13
 * and 15 go straight into the detail's eleven-argument constructor, with five null slots between
 * them. The static initializer runs when the class is initialized, before any mapRow call, so
 * columnLabel is set by the time it is read.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.OfferingDetail;
import com.lorlator.appl.course.OfferingInfo;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanStrings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseRowMapper implements RowMapper<OfferingDetail> {
    private static final String columnLabel;

    CourseRowMapper(CourseOfferingDao owner) {
        this.owner = owner;
    }

    @Override
    public OfferingDetail mapRow(ResultSet rs) throws SQLException {
        String imageUrl = ResultSetReader.getString(rs, 1);
        String label = rs.getString(columnLabel);
        String subtitle = ResultSetReader.getString(rs, 2);

        Timestamp ts1 = ResultSetReader.getTimestamp(rs, 3, (Timestamp) null);
        Timestamp ts2 = ResultSetReader.getTimestamp(rs, 4, (Timestamp) null);
        Timestamp ts3 = ResultSetReader.getTimestamp(rs, 5, (Timestamp) null);
        Timestamp ts4 = ResultSetReader.getTimestamp(rs, 6, (Timestamp) null);

        String name = ResultSetReader.getString(rs, 7);
        String courseCode = ResultSetReader.getString(rs, 8);
        String username = ResultSetReader.getString(rs, 9);

        String externalId = ResultSetReader.getString(rs, 10);
        String role = ResultSetReader.getString(rs, 11);
        String userCode = ResultSetReader.getString(rs, 12);

        String imagePath = ResultSetReader.getString(rs, 13);
        boolean published = BooleanStrings.parse(ResultSetReader.getString(rs, 14));
        String category = ResultSetReader.getString(rs, 15);

        // The string from column 7 goes into the seventh slot, between ts3 and ts4, rather than
        // next to the other strings.
        OfferingInfo offering = new OfferingInfo(label, imageUrl, subtitle, ts1, ts2, ts3, name, ts4, published);
        // Arguments are passed in the order of columns 12, 8 and 9, which differs from the order
        // they are read.
        UserName userName = new UserName(userCode, courseCode, username);

        return new OfferingDetail(
                externalId,
                offering,
                userName,
                role,
                null,
                null,
                null,
                null,
                null,
                imagePath,
                category);
    }
    static {
        String encoded = "";
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 224;
        // Each character is XORed with the key and a position-dependent mask.
        do {
            // The mask cycles through seven values, chosen by index % 7, and is XORed with key 224
            // before being applied to each character.
            chars[index] = (char) (chars[index] ^ (key ^ switch (index % 7) {
                case 0 -> 212;
                case 1 -> 253;
                case 2 -> 120;
                case 3 -> 145;
                case 4 -> 164;
                case 5 -> 155;
                default -> 254;
            }));
            index++;
        } while (index < length);
        columnLabel = new String(chars).intern();
    }
    final CourseOfferingDao owner;
}
