/*
 * Turns each row of a teaching-schedule query into a ScheduleItem and appends it to a list in the
 * caller's map. The map is keyed by a ScheduleKey built from the event type and an event id, so
 * rows sharing a key collect in one list in read order. The caller owns both the map and the
 * connection. The processor only fills the map, and it looks up instructors for every row through
 * ResourceScheduleDao on that same connection.
 */
package com.lorlator.dao.appl.resourcemanager.rows;

import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.resource.display.ScheduleItem;
import com.lorlator.appl.resource.display.ScheduleKey;
import com.lorlator.appl.resource.display.ScheduleType;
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
import java.util.TreeMap;

/**
 * Processes schedule rows as they are retrieved by the reader.  This allows us to group all of the
 * instructors for one event into a list.
 */
final class ScheduleRowProcessor implements RowProcessor {

    /**
     * The caller supplies this map of ScheduleKey to a raw List of ScheduleItem. The same map must
     * be passed for all rows so grouping works, and it depends on ScheduleKey's equals and
     * hashCode.
     */
    final HashMap rowsByKey;
    final Connection connection;

    ScheduleRowProcessor(HashMap rowsByKey, Connection connection) {
        this.rowsByKey = rowsByKey;
        this.connection = connection;
    }

    @Override
    public final void processRow(ResultSet resultSet) throws SQLException {
        String eventCode = ResultSetUtil.getString(resultSet, 1);
        String eventTerm = ResultSetUtil.getString(resultSet, 2);
        // Integer columns fall back to 0 when absent, and the timestamps below fall back to null.
        int eventVersion = ResultSetUtil.getInt(resultSet, 3, 0);

        String eventType = ResultSetUtil.getString(resultSet, 4);

        String eventTitle = ResultSetUtil.getString(resultSet, 5);

        String locationTitle = ResultSetUtil.getString(resultSet, 6);
        int[] flags = ResourceScheduleDao.getFlags();
        String roomTitle = ResultSetUtil.getString(resultSet, 7);

        Timestamp startTime = ResultSetUtil.getTimestamp(resultSet, 8, null);
        Timestamp endTime = ResultSetUtil.getTimestamp(resultSet, 9, null);

        String eventInstructor = ResultSetUtil.getString(resultSet, 10);
        String instructorEmail = ResultSetUtil.getString(resultSet, 11);
        int creditValue = ResultSetUtil.getInt(resultSet, 12, 0);
        SessionStatus sessionStatus = SessionStatus.fromValue(ResultSetUtil.getInt(resultSet, 13, 0));

        String eventComment = ResultSetUtil.getString(resultSet, 14);

        // Only the event type, used twice, and the id built from code, term and version vary in
        // the key. The remaining fields are fixed empty strings or null, so rows with the same
        // type and event id share one list.
        ScheduleKey key = new ScheduleKey(eventType,
                ResourceScheduleDao.buildEventId(eventCode, eventTerm, eventVersion),
                "",
                null,
                eventType, "", ""
        );
        List scheduleList;

        // The first row for a key creates and stores the list, and later rows with that key append
        // to the stored one.
        if (rowsByKey.get(key) == null) {
            scheduleList = new ArrayList();
            rowsByKey.put(key, scheduleList);
            if (flags != null) {
                scheduleList = (List) rowsByKey.get(key);
            }
        } else {
            scheduleList = (List) rowsByKey.get(key);
        }
        // Instructors are looked up once per row by the instructor column, so an event spread over
        // several rows triggers one lookup for each row.
        List instructor = ResourceScheduleDao.findInstructors(connection,
                eventInstructor);
        // Each item is marked as a teaching schedule. Fields this query does not supply are passed
        // as empty strings, false, or a fresh empty TreeMap.
        ScheduleItem schedule = new ScheduleItem(eventComment,
                eventInstructor,
                instructorEmail, "", eventTitle, locationTitle, roomTitle, startTime, endTime,
                eventCode, "", eventVersion, creditValue,
                ResourceScheduleDao.toStatusValue(sessionStatus),
                instructor,
                ScheduleType.TEACHING_SCHEDULE, false, false, "", new TreeMap(), "", sessionStatus
        );
        scheduleList.add(schedule);
        // With no current view context, the flags are replaced through setFlags with a new
        // zero-filled three-element array after each row.
        if (ViewContext.current() == null) {
            ResourceScheduleDao.setFlags(new int[3]);
        }

    }

}
