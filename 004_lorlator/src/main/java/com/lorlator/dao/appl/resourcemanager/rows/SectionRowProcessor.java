/*
 * Turns each row of a section query into a ScheduleItem built by ResourceScheduleDao and groups
 * the items in the caller's map. The grouping key is a ScheduleKey made from session code, term,
 * type and three path columns, and rows with equal keys share one list in arrival order.
 * Instructors for each row are looked up by instructor email on the caller's connection. A row
 * whose item comes back null still creates its key's list but adds nothing to it.
 */
package com.lorlator.dao.appl.resourcemanager.rows;

import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.resource.display.ScheduleItem;
import com.lorlator.appl.resource.display.ScheduleKey;
import com.lorlator.graph.ResultSetUtil;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Processes Section rows as they are retrieved by the reader.  This allows us to group all of the
 * instructors for one Section into a list.
 */
final class SectionRowProcessor implements RowProcessor {

    /**
     * Caller-owned map from ScheduleKey to a raw List of ScheduleItem. The same instance must be
     * passed for every row of a read so that grouping spans all rows.
     */
    final HashMap rowsByKey;
    final Connection connection;
    /**
     * Passed to ViewContext.record when a new group is started while flags are non-null; its value
     * is computed once in the static block below.
     */
    private static final String contextKey;

    // Decodes the context key once at class load.
    static {
        // Each character is XORed with 182 combined with a mask chosen by index modulo 7. For
        // example, index 9 uses the mask for 2, which is 155, giving 182 ^ 155.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 169;
                    break;
                case 2:
                    mask = 155;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 148;
                    break;
                case 5:
                    mask = 85;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (182 ^ mask));
            i++;
        } while (i < chars.length);
        contextKey = new String(chars).intern();
    }

    SectionRowProcessor(HashMap rowsByKey, Connection connection) {
        this.rowsByKey = rowsByKey;
        this.connection = connection;
    }

    @Override
    public final void processRow(ResultSet resultSet) throws SQLException {

        // Columns are read by position from 1 to 24, so the query's select list must keep exactly
        // this order.
        String sessionCode = ResultSetUtil.getString(resultSet, 1);
        String sessionTerm = ResultSetUtil.getString(resultSet, 2);

        String sessionType = ResultSetUtil.getString(resultSet, 3);
        String sectionNumber = ResultSetUtil.getString(resultSet, 4);

        int[] flags = ResourceScheduleDao.getFlags();
        String locationTitle = ResultSetUtil.getString(resultSet, 5);
        String locationGuid = ResultSetUtil.getString(resultSet, 6);

        String roomTitle = ResultSetUtil.getString(resultSet, 7);
        // Numeric columns default to 0 and timestamps to null when absent.
        int creditValue = ResultSetUtil.getInt(resultSet, 8, 0);
        Timestamp sessionStart = ResultSetUtil.getTimestamp(resultSet, 9, null);
        Timestamp sessionEnd = ResultSetUtil.getTimestamp(resultSet, 10, null);
        Timestamp regisStartDate = ResultSetUtil.getTimestamp(resultSet, 11, null);
        Timestamp regisEndDate = ResultSetUtil.getTimestamp(resultSet, 12, null);

        String sessionComment = ResultSetUtil.getString(resultSet, 13);
        int maxSeats = ResultSetUtil.getInt(resultSet, 14, 0);

        String sessionInstructor = ResultSetUtil.getString(resultSet, 15);

        int waitListSeats = ResultSetUtil.getInt(resultSet, 16, 0);
        String instructorEmail = ResultSetUtil.getString(resultSet, 17);
        String instructorName = ResultSetUtil.getString(resultSet, 18);
        int examProctorGUID = ResultSetUtil.getInt(resultSet, 19, 0);
        // The status is derived from the integer in column 20, using 0 when that column is absent.
        SessionStatus sessionStatus = SessionStatus.fromValue(ResultSetUtil.getInt(resultSet, 20, 0));
        String sessionTitle = ResultSetUtil.getString(resultSet, 21);

        String resourcePath = ResultSetUtil.getString(resultSet, 22);
        String environmentPath = ResultSetUtil.getString(resultSet, 23);
        String scopePath = ResultSetUtil.getString(resultSet, 24);

        // The fourth key field is always null. Including the resource, environment and scope paths
        // means one session code, term and type can form several separate groups.
        ScheduleKey key = new ScheduleKey(sessionCode,
                sessionTerm,
                sessionType,
                null,
                resourcePath,
                environmentPath,
                scopePath
        );
        List sectionList;

        // The list is stored before the item is built, so a key whose only row yields a null item
        // still appears in the map with an empty list.
        if (rowsByKey.get(key) == null) {
            sectionList = new ArrayList();
            rowsByKey.put(key, sectionList);
            if (flags != null) {
                // Recording happens only when a group is first created and flags are non-null, so
                // at most once per key for a given map.
                ViewContext.record(contextKey);
                sectionList = (List) rowsByKey.get(key);
            }
        } else {
            sectionList = (List) rowsByKey.get(key);
        }
        // Instructors are looked up by the email column for every row, and the result is passed to
        // the factory along with the row's fields.
        ScheduleItem section = ResourceScheduleDao.createSectionItem(sectionNumber,
                locationTitle,

                locationGuid, roomTitle,
                creditValue, sessionStart, sessionEnd, regisStartDate, regisEndDate,

                sessionComment, maxSeats, sessionInstructor,

                waitListSeats,
                instructorEmail,
                instructorName,
                examProctorGUID, sessionStatus, sessionTitle,
                ResourceScheduleDao.findInstructors(connection,
                        instructorEmail));

        // Null items are dropped, so a group's list can be shorter than the number of rows that
        // share its key.
        if (section != null) {
            sectionList.add(section);
        }

    }

}
