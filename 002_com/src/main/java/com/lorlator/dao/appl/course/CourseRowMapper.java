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

class CourseRowMapper implements RowMapper<OfferingDetail> {
    private static final String columnLabel;

    CourseRowMapper(CourseOfferingDao owner) {
        this.owner = owner;
    }

    @Override
    public OfferingDetail mapRow(ResultSet rs) throws SQLException {
        String imageUrl = ResultSets.c(rs, 1);
        String label = rs.getString(columnLabel);
        String subtitle = ResultSets.c(rs, 2);

        Timestamp ts1 = ResultSets.a(rs, 3, (Timestamp) null);
        Timestamp ts2 = ResultSets.a(rs, 4, (Timestamp) null);
        Timestamp ts3 = ResultSets.a(rs, 5, (Timestamp) null);
        Timestamp ts4 = ResultSets.a(rs, 6, (Timestamp) null);

        String name = ResultSets.c(rs, 7);
        String courseCode = ResultSets.c(rs, 8);
        String username = ResultSets.c(rs, 9);

        String externalId = ResultSets.c(rs, 10);
        String role = ResultSets.c(rs, 11);
        String userCode = ResultSets.c(rs, 12);

        String imagePath = ResultSets.c(rs, 13);
        boolean published = BoolStrings.a(ResultSets.c(rs, 14));
        String category = ResultSets.c(rs, 15);

        OfferingInfo offering = new OfferingInfo(label, imageUrl, subtitle, ts1, ts2, ts3, name, ts4, published);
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
