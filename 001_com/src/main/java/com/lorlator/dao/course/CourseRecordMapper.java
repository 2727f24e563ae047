/*
 * Builds a CourseRecord from one row of a thirteen-column course query, reading the columns in
 * sequence. Along the way it turns string and integer codes into booleans, a ContentFormat, a
 * Provider and a CourseType. The group names for the row's owner come from the map handed to the
 * constructor, looked up through CourseDao.ownerGroups. A trace label fixed at class load is
 * passed to CourseDao.trace only while a view context is present.
 */
package com.lorlator.dao.course;

import com.lorlator.external.skillsoft.olsa.CourseDetails;
import com.lorlator.external.skillsoft.olsa.ContentFormat;
import com.lorlator.external.skillsoft.olsa.CourseRecord;
import com.lorlator.external.skillsoft.olsa.CourseType;
import com.lorlator.external.skillsoft.olsa.Provider;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class CourseRecordMapper implements RowMapper<CourseRecord> {

    private static final String TRACE_LABEL;

    // Decodes the encoded label once at class load; the first character is decoded before the length is checked
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 181;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 2;
                    break;
                case 4:
                    key = 166;
                    break;
                case 5:
                    key = 121;
                    break;
                default:
                    key = 157;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (187 ^ key));
            i++;
        } while (i < chars.length);
        TRACE_LABEL = new String(chars).intern();
    }

    final CourseDao dao;

    /**
     * Group names keyed by owner id, the integer in column 1, and consulted once for each mapped
     * row.
     */
    final Map<Integer,List<String>> groupsByOwner;

    CourseRecordMapper(final CourseDao dao,
                       final Map<Integer,List<String>> groupsByOwner) {
        this.dao = dao;
        this.groupsByOwner = groupsByOwner;
    }

    @Override
    public final CourseRecord mapRow(final ResultSet rs)
        throws SQLException {
        // j is a 1-based column cursor that each read post-increments, so the reads must follow
        // the query's select list exactly. Inserting a column shifts every later one.
        int j = 1;
        final int owner = rs.getInt(j++);
        final String code = ResultSetReader.getString(rs, j++);
        final String id = ResultSetReader.getString(rs, j++);
        final String type = ResultSetReader.getString(rs, j++);
        final String title = ResultSetReader.getString(rs, j++);
        final boolean active =
            BooleanStrings.parse(ResultSetReader.getString(rs, j++));
        final String tag = CourseDao.nextTag();
        final ContentFormat format =
            ContentFormat.fromCode(ResultSetReader.getString(rs, j++));
        final boolean offeredToPublic =
            BooleanStrings.parse(ResultSetReader.getString(rs, j++));
        final String vendor = ResultSetReader.getString(rs, j++);
        // An empty vendor falls back to Skillsoft. Any other value must match a Provider constant
        // name exactly, or valueOf throws IllegalArgumentException.
        final Provider provider = vendor.isEmpty() ?
            Provider.Skillsoft : Provider.valueOf(vendor);
        // A null notes column becomes an empty string.
        final String notes =StringUtils.defaultString(
            ResultSetReader.getString(rs, j++), "") ;
        final Timestamp date = rs.getTimestamp(j++);
        final int assigner = rs.getInt(j++);
        // Column 13 holds a CourseType ordinal, so 0 picks the first declared constant. The cursor
        // is not advanced because nothing follows. An out-of-range number throws
        // ArrayIndexOutOfBoundsException, and reordering the enum changes what stored numbers
        // mean.
        final CourseType courseType = CourseType.values()[rs.getInt(j)];
        final CourseRecord result = new CourseRecord(owner,
            new CourseDetails(code, id, type, title,
                CourseDao.ownerGroups(groupsByOwner, owner),
                active, format, offeredToPublic, provider, notes),
            date, assigner, courseType);
        if (ViewContext.current() != null) {
            CourseDao.trace(TRACE_LABEL);
        }
        return result;
    }

}
